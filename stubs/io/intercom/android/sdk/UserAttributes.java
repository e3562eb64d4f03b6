/*
 * Stand-in for the Intercom support-chat SDK (a hosted service, not rebuilt): a user's attributes.
 */
package io.intercom.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder collects custom attributes in insertion order; build shares that same map.
 */
public class UserAttributes {
    public final Map<String, Object> customAttributes;

    private UserAttributes(Map<String, Object> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public static class Builder {
        private final Map<String, Object> customAttributes = new LinkedHashMap<>();

        public Builder withCustomAttribute(String key, Object value) {
            customAttributes.put(key, value);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(customAttributes);
        }
    }
}
