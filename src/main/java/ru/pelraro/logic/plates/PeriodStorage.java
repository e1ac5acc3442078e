/*
 * Key-value storage for period counters and plate markers, with one backend over Android
 * SharedPreferences and one over a static map in process memory. Each instance joins a namespace,
 * which picks the backing file or map, with a prefix that sets keys apart inside it; missing long
 * keys read as 0 and missing string keys as an empty string.
 */
package ru.pelraro.logic.plates;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public interface PeriodStorage {

    long getLong(String key);

    void putLong(String key, long value);

    String getString(String key);

    void putString(String key, String value);


    abstract class BaseStorage implements PeriodStorage {
        private String prefix = "";

        public BaseStorage() {
        }

        public BaseStorage(String prefix) {
            this.prefix = prefix;

        }

        public String getPrefix() {
            return prefix;
        }

        @NonNull
        protected String withPrefix(String key) {
            return getPrefix() + key;
        }
    }

    class PreferenceStorage extends BaseStorage {

        private SharedPreferences preferences;

        public PreferenceStorage(String namespace, String prefix, Context context) {
            // Prefix and namespace are lowercased with the ENGLISH locale so key names do not
            // change with the device locale, as the Turkish dotless i would.
            super(prefix.toLowerCase(Locale.ENGLISH));

            String prefName = namespace.toLowerCase(Locale.ENGLISH) + "_storage";
            // Each namespace gets its own preferences file named after it; MODE_PRIVATE keeps the
            // file to this app.
            preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }


        @Override
        public long getLong(String key) {
            return preferences.getLong(withPrefix(key), 0);
        }

        @Override
        public void putLong(String key, long value) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following getLong already sees the value.
            preferences.edit().putLong(withPrefix(key), value).apply();
        }

        @Override
        public String getString(String key) {
            return preferences.getString(key, "");
        }

        @Override
        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }
    }


    class InMemoryStorage extends BaseStorage {
        /**
         * Static, so every InMemoryStorage with the same lowercased namespace shares one map for
         * the life of the process, and only prefixes set their keys apart.
         */
        private static Map<String, Map<String, Object>> storages = new HashMap<>();
        private final String namespace;

        public InMemoryStorage() {
            namespace = "";
        }

        public InMemoryStorage(String namespace, String prefix) {
            super(prefix.toLowerCase(Locale.ENGLISH));
            this.namespace = namespace.toLowerCase(Locale.ENGLISH);
            // Creates the namespace map up front; later calls find and reuse it.
            getNamespaceMap();
        }

        @NonNull
        private Map<String, Object> getNamespaceMap() {
            Map<String, Object> namespaceMap = storages.get(namespace);
            if (namespaceMap == null) {
                namespaceMap = new HashMap<>();
                storages.put(namespace, namespaceMap);
            }
            return namespaceMap;
        }

        @Override
        public long getLong(String key) {
            // The cast expects a boxed Long, so a key must only be written with putLong when it is
            // read here.
            return getNamespaceMap().containsKey(withPrefix(key)) ? (long) getNamespaceMap().get(withPrefix(key)) : 0;
        }

        @Override
        public void putLong(String key, long value) {
            getNamespaceMap().put(withPrefix(key), value);
        }

        @Override
        public String getString(String key) {
            return getNamespaceMap().containsKey(withPrefix(key))
                    ? (String) getNamespaceMap().get(withPrefix(key)) : "";
        }

        @Override
        public void putString(String key, String value) {
            getNamespaceMap().put(withPrefix(key), value);
        }

    }

}
