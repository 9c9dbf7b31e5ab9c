/*
 * Holds only an item's SKU, set once by code within this package.
 */
package com.zalvivan.nmlearningcore.iab;

/**
 * The store's details of an item, keyed by its SKU in the Inventory.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
