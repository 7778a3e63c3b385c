/*
 * Tests for Dispatch's reflective method lookup and call, and for its choice of queue by thread.
 * Target's overloads set up each lookup rule: an exact parameter type wins, two applicable
 * overloads with no exact one are rejected with NoSuchMethodError, a null type finds the method of
 * that name, and a method with no parameters matches only when the boolean flag is true. Calls
 * rethrow unchecked exceptions and wrap checked ones in UndeclaredThrowableException. Queues
 * follow the calling thread's looper, and a thread without one gets a shared background looper.
 */
package com.altero.pugpig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {
    /**
     * Never called directly; only reached by name through Dispatch.
     */
    @SuppressWarnings("unused")
    static class Target {
        String exact(Object value) { return "object"; }
        String exact(String value) { return "string"; }
        String ambiguous(Object value) { return "object"; }
        String ambiguous(CharSequence value) { return "chars"; }
        String single(Number value) { return "number " + value; }
        String none() { return "none"; }
        void fails() { throw new IllegalStateException("runtime"); }
        void failsChecked() throws IOException { throw new IOException("checked"); }
    }

    private final Target target = new Target();

    @Test
    public void findsAndInvokesTheMatchingMethod() {
        Method method = Dispatch.method(Target.class, "exact", String.class, false);
        assertEquals("string", Dispatch.invokeMethod(method, target, "x"));
        // A second lookup returns the very same Method instance.
        assertSame(method, Dispatch.method(Target.class, "exact", String.class, false));
    }

    @Test
    public void lookupRules() {
        try {
            // String fits both ambiguous(Object) and ambiguous(CharSequence) and neither takes
            // String exactly, so the lookup fails instead of picking the more specific one as
            // Java's overload rules would.
            Dispatch.method(Target.class, "ambiguous", String.class, false);
            fail();
        } catch (NoSuchMethodError e) {
            assertTrue(e.getMessage().endsWith("Target.ambiguous(java.lang.String)"));
        }
        // A null parameter type finds single(Number), and the Integer 3 is passed through to it.
        assertEquals("number 3", Dispatch.invokeMethod(Dispatch.method(Target.class, "single", null, false), target, 3));
        assertEquals("none", Dispatch.invokeMethod(Dispatch.method(Target.class, "none", String.class, true), target));
        try {
            Dispatch.method(Target.class, "none", String.class, false);
            fail();
        } catch (NoSuchMethodError expected) {
        }
    }

    @Test
    public void invokeRethrowsRuntimeAndWrapsChecked() {
        try {
            Dispatch.invokeMethod(Dispatch.method(Target.class, "fails", null, false), target);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("runtime", e.getMessage());
        }
        try {
            // IOException is checked, so it comes back wrapped, with the original as the cause.
            Dispatch.invokeMethod(Dispatch.method(Target.class, "failsChecked", null, false), target);
            fail();
        } catch (UndeclaredThrowableException e) {
            assertEquals("checked", e.getCause().getMessage());
        }
    }

    @Test
    public void queuesPostToTheRightLooper() throws Exception {
        assertSame(Looper.getMainLooper(), Dispatch.mainQueue().getLooper());
        // Robolectric runs tests on the main looper's thread, so the current queue is the main
        // one.
        assertSame(Looper.getMainLooper(), Dispatch.currentQueue().getLooper());
        HandlerThread thread = new HandlerThread("worker");
        thread.start();
        CompletableFuture<Looper> posted = new CompletableFuture<>();
        new Handler(thread.getLooper()).post(() -> Dispatch.currentQueue().post(() -> posted.complete(Looper.myLooper())));
        // Robolectric does not run the HandlerThread's tasks on its own here, so its looper is
        // idled to run the post and the nested post.
        shadowOf(thread.getLooper()).idle();
        assertSame(thread.getLooper(), posted.get(5, TimeUnit.SECONDS));
        thread.quit();

        // A thread without a looper gets the shared background queue.
        CompletableFuture<Looper> background = new CompletableFuture<>();
        // A plain Thread has no looper, so the nested post must run on some other thread's looper
        // for the future to complete.
        new Thread(() -> Dispatch.currentQueue().post(() -> background.complete(Looper.myLooper()))).start();
        Looper looper = background.get(5, TimeUnit.SECONDS);
        assertTrue(looper != null && looper != Looper.getMainLooper());
    }
}
