package com.torlelor.bbwa.dataobjects;

import java.util.ArrayList;

public class ProductsListResponse {
    
    public Result result = new Result();
    
    public class Result {
        public ArrayList<ProductsRegion> region;
    }
    
    public class ProductsRegion {
        public String region;
        public String message;
        public ArrayList<Product> products;
    }
    
    public class Product {
        public String id;
        public String referencename;
        public String duration;
        public String message;
        public Boolean expires;

        public String getId() { return id; }

        /**
         * A null expires flag counts as a one-time purchase, not a subscription.
         */
        public boolean isSubscription() { return expires != null && expires; }

        // Type is either "inapp" or "subs"
        public String getType() { return isSubscription() ? "subs" : "inapp"; }
    }

    /**
     * Tells if we have a non-empty "result.region" whose first region has products.
     * @return true if everything is OK.
     */
    public boolean isValid() {
        // Only the first region is used; every other accessor relies on this check before reading
        // region 0.
        return result.region != null && result.region.size() > 0
            && result.region.get(0) != null
            && result.region.get(0).products != null;
    }

    /**
     * @return 0 if response is invalid.
     */
    public int getProductCount() {
        int count = 0;
        if (isValid()) {
            ProductsRegion curRegion = result.region.get(0);
            count = curRegion.products.size();
        }
        return count;
    }

    /**
     * @throws IndexOutOfBoundsException if response is invalid or idx is bigger than collections's size
     * @throws IllegalArgumentException if idx is negative
     */
    public Product getProductAt(int idx) throws IndexOutOfBoundsException,
        IllegalArgumentException {
        // An invalid response is reported as IndexOutOfBounds, not IllegalArgument, so callers
        // catching only bounds errors also cover it.
        if (!isValid()) {
            throw new IndexOutOfBoundsException("Product List response is invalid!");
        }
        else if (idx < 0) {
            throw new IllegalArgumentException("Index can not be negative!");
        }
        else if (idx >= getProductCount()) {
            throw new IndexOutOfBoundsException("Product List size is: " +
                getProductCount() + ", idx=" + idx);
        }
        return result.region.get(0).products.get(idx);
    }
}
