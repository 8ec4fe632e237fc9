// Stand-in for the mParticle SDK (not served by any registry): only the members this app calls.
package com.mparticle.commerce;

/** A product action (e.g. "purchase") with its product, currency and transaction. */
public class CommerceEvent {
    private final String productAction;
    private final Product product;
    private final String currency;
    private final TransactionAttributes transactionAttributes;

    private CommerceEvent(Builder b) {
        productAction = b.productAction;
        product = b.product;
        currency = b.currency;
        transactionAttributes = b.transactionAttributes;
    }

    @Override
    public String toString() {
        return productAction + " " + product + " " + currency + " " + transactionAttributes;
    }

    public static class Builder {
        private final String productAction;
        private final Product product;
        private String currency;
        private TransactionAttributes transactionAttributes;

        public Builder(String productAction, Product product) {
            this.productAction = productAction;
            this.product = product;
        }

        public Builder currency(String currency) {
            this.currency = currency;
            return this;
        }

        public Builder transactionAttributes(TransactionAttributes attributes) {
            transactionAttributes = attributes;
            return this;
        }

        public CommerceEvent build() {
            return new CommerceEvent(this);
        }
    }
}
