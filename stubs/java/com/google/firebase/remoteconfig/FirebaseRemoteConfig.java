package com.google.firebase.remoteconfig;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.FileReader;
import java.io.Reader;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for Firebase Remote Config (not served here). Its values come from the JSON object in
 * the file that the system property "remoteconfig.file" names, read on each getInstance; a value is
 * a string or a number, and an object stands for its JSON text. A missing key gives "" and 0.
 */
public class FirebaseRemoteConfig {
    private final JSONObject values;

    private FirebaseRemoteConfig(JSONObject values) {
        this.values = values;
    }

    public static FirebaseRemoteConfig getInstance() {
        String file = System.getProperty("remoteconfig.file");
        if (file == null) {
            return new FirebaseRemoteConfig(new JSONObject());
        }
        try (Reader reader = new FileReader(file)) {
            return new FirebaseRemoteConfig((JSONObject) new JSONParser().parse(reader));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read remote config " + file, e);
        }
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : value.toString();
    }

    public long getLong(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (Object key : values.keySet()) {
            if (((String) key).startsWith(prefix)) {
                keys.add((String) key);
            }
        }
        return keys;
    }
}
