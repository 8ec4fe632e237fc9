// Stand-in for the mParticle SDK (not served by any registry): only the members this app calls.
package com.mparticle.commerce;

/** The transaction of a purchase: its id and revenue. */
public class TransactionAttributes {
    private Double revenue;
    private String id;

    public TransactionAttributes setRevenue(Double revenue) {
        this.revenue = revenue;
        return this;
    }

    public TransactionAttributes setId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public String toString() {
        return "transaction " + id + " revenue=" + revenue;
    }
}
