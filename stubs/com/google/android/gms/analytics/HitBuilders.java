// Stand-in for Google Analytics (play-services-analytics; its implementation is not served): only the members this app calls. Nothing leaves the process.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

/** Builders whose build() returns the hit's fields (Measurement Protocol names). */
public class HitBuilders {

    public static class ScreenViewBuilder {

        private final Map<String, String> fields = new HashMap<String, String>();
        private int products = 0;

        public ScreenViewBuilder() {
            fields.put("&t", "screenview");
        }

        public ScreenViewBuilder addProduct(Product product) {
            products++;
            fields.putAll(product.build("&pr" + products));
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            fields.putAll(action.build());
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    public static class EventBuilder {

        private final Map<String, String> fields = new HashMap<String, String>();

        public EventBuilder() {
            fields.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }
}
