/*
 * Checks that ConfigSync's listener list ignores a repeat add of the same listener and keeps the
 * order of first addition.
 */
package com.transsion.gamead.adconfig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** Each config listener is kept once, in the order added. */
public class ConfigSyncTest {

    static class Listener extends ConfigSync.DataListener {
        @Override
        public void onData(Object data) {
        }
    }

    @Test
    public void keepsEachListenerOnceInOrder() {
        ConfigSync sync = new ConfigSync();
        ConfigSync.DataListener first = new Listener();
        ConfigSync.DataListener second = new Listener();
        sync.addListener(first);
        sync.addListener(second);
        // Adding first again leaves two entries, with first still ahead of second.
        sync.addListener(first);
        assertEquals(Arrays.asList(first, second), sync.listeners);
    }
}
