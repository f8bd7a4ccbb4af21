/*
 * Process-wide singleton, built lazily by the nested holder class on the first getInstance call,
 * that collects DataListener objects in a list created on first registration.
 */
package com.transsion.gamead.adconfig;

import java.util.ArrayList;

public final class ConfigSync {


    public static ConfigSync getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        static final ConfigSync INSTANCE = new ConfigSync();
    }


    public static abstract class DataListener {
        public int priority = 4;

        public abstract void onData(Object data);
    }

    ArrayList<ConfigSync.DataListener> listeners;

    /**
     * Synchronized so concurrent registrations share one list; a listener already present by
     * equals is not added twice.
     */
    public final synchronized void addListener(ConfigSync.DataListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }


    public @interface DataStrategy {
    }

    public @interface DataSource {
    }
}
