// Stand-in for Google Analytics v4's HitBuilders, called d_2 by the project (not served by any
// registry here): f_2 builds a screen view, b_2 an event (r category, q action, s label, t value);
// i sets a custom dimension and d builds the hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d_2 {

    private d_2() {
    }

    public static class HitBuilder {
        private final Map<String, String> fields = new HashMap<>();

        HitBuilder(String hitType) {
            fields.put("&t", hitType);
        }

        void set(String key, String value) {
            fields.put(key, value);
        }

        public HitBuilder i(int index, String dimension) {
            set("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> d() {
            return new HashMap<>(fields);
        }
    }

    public static class f_2 extends HitBuilder {
        public f_2() {
            super("screenview");
        }
    }

    public static class b_2 extends HitBuilder {
        public b_2() {
            super("event");
        }

        public b_2 r(String category) {
            set("&ec", category);
            return this;
        }

        public b_2 q(String action) {
            set("&ea", action);
            return this;
        }

        public b_2 s(String label) {
            set("&el", label);
            return this;
        }

        public b_2 t(long value) {
            set("&ev", Long.toString(value));
            return this;
        }
    }
}
