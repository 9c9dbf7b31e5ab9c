/*
 * Collects SKU details and purchases in two maps keyed by SKU. The package-private adders fill
 * them and the public getters read them. Adding a second entry with the same SKU replaces the
 * first.
 */
package com.zalvivan.nmlearningcore.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inventory {
    private Map<String, SkuDetails> skuDetails = new HashMap();
    private Map<String, Purchase> purchases = new HashMap();

    Inventory() {
    }

    public Purchase getPurchase(String sku) {
        return (Purchase) this.purchases.get(sku);
    }

    public List<String> getAllOwnedSkus() {
        // Returns a new list, so callers may change it without touching the map; the order follows
        // HashMap iteration and is not fixed.
        return new ArrayList(this.purchases.keySet());
    }

    /**
     * Compares each purchase's item type by exact string equality; the result is an empty list
     * when nothing matches.
     */
    List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList();
        Iterator iterator = this.purchases.values().iterator();

        while (iterator.hasNext()) {
            Purchase p = (Purchase) iterator.next();
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }

        return result;
    }

    void addSkuDetails(SkuDetails d) {
        this.skuDetails.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        this.purchases.put(p.getSku(), p);
    }
}
