/*
 * Helpers the Robolectric tests share: starting the local server, pointing it at a JSON catalogue
 * through a system property, pumping the main looper until a condition set by network threads
 * holds, and launching the activity another one started. waitUntil is needed whenever a result
 * comes from another thread, because Robolectric runs posted work only when the looper is idled.
 */
package com.lorvirel.wu.chongyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.ChongyinServer;

/**
 * Shared by the tests: the server replacement, waiting for replies that arrive on real threads,
 * and following the screens an activity opens, as Android would.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        ChongyinServer.start();
    }

    /** Makes the server answer from this catalogue until {@link #defaultCatalogue()}. */
    public static void serveCatalogue(String json) throws IOException {
        // Each call makes a fresh temp file, so every test's catalogue stays separate;
        // deleteOnExit removes it when the JVM ends.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("chongyin.catalogue", file.getPath());
    }

    public static void defaultCatalogue() {
        System.clearProperty("chongyin.catalogue");
    }

    /** Runs the main looper until the condition holds (network replies come from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // Ten seconds of real time; after that the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs whatever the last step posted; with a condition that is already true,
        // as in waitUntil(() -> true), this single idle is all that happens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} started last, checking that it is of type {@code cls}. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class is checked before building, so a wrong screen fails with both class names
        // instead of a cast error.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
