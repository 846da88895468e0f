/*
 * Wraps a public String-keyed Hashtable and returns values cast to whatever type the caller asks
 * for. The two-argument get returns the default when the key has no entry, since a Hashtable
 * cannot store null values.
 */
package com.koushikdutta.async_obbetia.util;

import java.util.Hashtable;

public class UntypedHashtable {
    public UntypedHashtable() {
        hash = new Hashtable<String, Object>();
    }

    public Hashtable<String, Object> hash;

    public <T> T get(String name, T def) {
        Object ret = get(name);
        if (ret == null)
            return def;

        return (T)ret;
    }

    public void put(String name, Object value) {
        hash.put(name, value);
    }

    public void remove(String name) {
        hash.remove(name);
    }

    public <T> T get(String name) {
        return (T)hash.get(name);
    }
}
