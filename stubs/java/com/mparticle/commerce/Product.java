// Stand-in for the mParticle SDK (not served by any registry): only the members this app calls.
package com.mparticle.commerce;

/** A product in a commerce event. */
public class Product {
    private final String name;
    private final String sku;
    private final double unitPrice;

    private Product(Builder b) {
        name = b.name;
        sku = b.sku;
        unitPrice = b.unitPrice;
    }

    @Override
    public String toString() {
        return name + " (" + sku + ") " + unitPrice;
    }

    public static class Builder {
        private final String name;
        private final String sku;
        private final double unitPrice;

        public Builder(String name, String sku, double unitPrice) {
            this.name = name;
            this.sku = sku;
            this.unitPrice = unitPrice;
        }

        public Product build() {
            return new Product(this);
        }
    }
}
