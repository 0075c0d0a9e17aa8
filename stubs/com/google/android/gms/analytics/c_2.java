package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the analytics event builder: d category, c action, e label, a() the hit's fields. */
public class c_2 {
    private final Map<String, String> fields = new LinkedHashMap<>();

    public c_2 d(String category) {
        // Plain keys and no event hit type, unlike the library's builder.
        fields.put("category", category);
        return this;
    }

    public c_2 c(String action) {
        fields.put("action", action);
        return this;
    }

    public c_2 e(String label) {
        fields.put("label", label);
        return this;
    }

    public Map<String, String> a() {
        return fields;
    }
}
