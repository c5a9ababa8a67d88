package com.gartefen.testsupport;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.shadows.ShadowLooper;

import stubserver.ApiStubServer;

public class TestEnv {

    /**
     * Starts the server stand-in on the port of gartefen.api.host, once per JVM: Robolectric loads
     * this class anew in each sandbox, so the marker is a system property, not a static field.
     */
    public static synchronized void server() {
        if (System.getProperty("gartefen.stub.port") != null) return;
        String host = System.getProperty("gartefen.api.host");
        int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        try {
            ApiStubServer.start(port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("gartefen.stub.port", String.valueOf(port));
    }

    /** Runs the main looper 20 ms on (Volley's image replies are posted delayed) and sleeps a little, until cond holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("condition not met within 15 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Drops the broadcast manager that a finished test's screens registered with (it outlives the
     * test's Application); the next test's Application makes its own. For classes that leave screens open.
     */
    public static void forgetBroadcasts() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
