/*
 * Stand-in for the copy of Gson that ships inside the Intercom SDK: handed on to the served
 * com.google.code.gson:gson.
 */
package io.intercom.com.google.gson;

import java.lang.reflect.Type;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
