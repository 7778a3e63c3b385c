/*
 * Resolves methods by name through reflection and caches the results, invokes them while
 * unwrapping reflective exceptions, and hands out Android Handlers for the main thread, the
 * calling thread or a shared background thread. The method() lookup and invokeMethod() work as a
 * pair: method() returns an accessible Method, and invokeMethod() calls it. Invocation's runnable
 * uses the same two steps later on a queue. Static state is shared by all callers: the method
 * cache, the invocations list under its own monitor, and lazily created handlers, each guarded by
 * its own lock.
 */
package com.altero.pugpig.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class Dispatch {

    //
    // MARK: - Helper Dispatch
    //
    private static class Invocation {
        public final Object target;
        public final Method selector;
        public final Object object;

        public final Runnable runnable;

        /**
         * The runnable reads the parameter count when it runs. With zero parameters it calls the
         * method with no arguments, and with one it passes object. With two or more, neither
         * branch runs and nothing is called. The finally block removes this Invocation from the
         * shared list even when the call throws.
         */
        Invocation(Object target, Method selector, Object object) {
            this.target = target;
            this.selector = selector;
            this.object = object;
            runnable = (new Runnable() {
                @Override
                public void run() {
                    try {
                        int count = selector.getParameterTypes().length;

                        if (count == 0) {
                            Dispatch.invokeMethod(Invocation.this.selector, Invocation.this.target);
                        } else if (count == 1) {
                            Dispatch.invokeMethod(Invocation.this.selector, Invocation.this.target, Invocation.this.object);
                        }
                    } finally {
                        // ArrayList is not thread-safe, so every access goes through the list's
                        // own monitor.
                        synchronized (invocations){
                            invocations.remove(Invocation.this);
                        }
                    }
                }
            });
        }
    }

    private static final ArrayList<Invocation> invocations = new ArrayList<>();

    //
    // MARK: - Reflection with Manual Dispatch
    //

    // Concurrent, since lookups may come from the main thread and from workers at once.
    private static final ConcurrentHashMap<String, Method> cachedMethods = new ConcurrentHashMap<>();

    public static Method method(final Class target, final String name, final Class type, final boolean forced) {
        Method selector = null;
        // The key joins the class name, the method name, the parameter type (or "#" when type is
        // null) and forced. For example, Foo, "bar", null, false gives "<Foo's canonical
        // name>bar#false". Forced is part of the key because it can change which method is picked.
        final String key = target.getCanonicalName() + name + (type == null ? "#" : type.getCanonicalName()) + forced;

        if ((selector = cachedMethods.get(key)) != null) {
            return selector;
        }

        // Set once a single-parameter method accepting the type (but not matching it exactly) was found
        boolean foundAssignable = false;

        // Walks from target up through its superclasses, and stops after the first class in which
        // any candidate was selected.
        for (Class type_ = target; selector == null && type_ != null; type_ = type_.getSuperclass()) {
            for (final Method method : type_.getDeclaredMethods()) {
                if (method.getName().equals(name)) {
                    final Class[] params = method.getParameterTypes();
                    final int count = params.length;

                    if (count == 0) {
                        // With no type, a zero-parameter method ends the search at once, even over
                        // an earlier assignable single-parameter one.
                        if (type == null) {
                            selector = method;
                            break;
                        }
                        // When forced, a zero-parameter method is only a tentative pick. A later
                        // assignable single-parameter method in the same class replaces it, but
                        // one found earlier blocks it.
                        if (forced && !foundAssignable) {
                            selector = method;
                        }
                    }

                    if (count == 1) {
                        // An exact parameter match wins at once and ends the scan of this class.
                        if (params[0] == type) {
                            selector = method;
                            break;
                        }
                        if (type == null || params[0].isAssignableFrom(type)) {
                            // A second assignable but inexact candidate, met before any exact
                            // match, makes the lookup ambiguous and throws. When type is null, any
                            // two single-parameter overloads count as ambiguous.
                            if (foundAssignable) {
                                throw new NoSuchMethodError(describeMethod(target, name, type));
                            }
                            foundAssignable = true;
                            selector = method;
                        }
                    }
                }
            }
        }

        if (selector == null) {
            throw new NoSuchMethodError(describeMethod(target, name, type));
        }

        // Lets private and protected methods be invoked through invokeMethod.
        selector.setAccessible(true);

        // Keeps the cache bounded by dropping every entry at once after it grows past 256. The
        // current result is still stored afterwards.
        if (cachedMethods.size() > 256) {
            Helper.Log("Dispatch cache size exceeded");
            cachedMethods.clear();
        }

        cachedMethods.put(key, selector);

        return selector;
    }

    /**
     * IllegalAccessException becomes an Error. For an exception thrown by the called method, a
     * RuntimeException is rethrown unchanged, and anything else, Errors included, is wrapped in
     * UndeclaredThrowableException.
     */
    public static Object invokeMethod(Method method, Object target, Object ... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (IllegalAccessException e) {
            throw new Error(e);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException)targetException;
            } else {
                throw new UndeclaredThrowableException(targetException);
            }
        }
    }

    public static String describeMethod(final Class target, final String name, final Class ... type) {
        StringBuilder applyParam = new StringBuilder();

        if (type != null) {
            for (int i = 0; i < type.length; ++i) {
                if (i != 0) {
                    applyParam.append(", ");
                }
                applyParam.append(type[i] == null ? "null" : type[i].getName());
            }
        }

        // Produces text such as "pkg.Foo.bar(java.lang.String)". A null entry prints as "null", so
        // method() reports an untyped lookup as "pkg.Foo.bar(null)".
        return String.format("%s.%s(%s)", target.getName(), name, applyParam);
    }

    //
    // MARK: - Dispatch Queue
    //
    private static Handler mainQueue = null;
    private static final Object mainQueueLock = new Object();

    /**
     * Creates the main-looper Handler on first use under mainQueueLock, then returns the same
     * instance on every call.
     */
    public static Handler mainQueue() {
        synchronized (mainQueueLock) {
            if (mainQueue == null) {
                mainQueue = new Handler(Looper.getMainLooper());
            }

            return mainQueue;
        }
    }

    private static Handler globalQueue = null;
    private static final Object globalQueueLock = new Object();

    /**
     * Returns the shared handler on the main thread, a new Handler on the calling thread's looper
     * when it has one, and otherwise one shared handler on a background thread.
     */
    public static Handler currentQueue() {
        final Looper current = Looper.myLooper();

        if (current == Looper.getMainLooper()) {
            return mainQueue();
        } else if (current == null) {
            synchronized (globalQueueLock) {
                if (globalQueue == null) {
                    // The background thread is started once and is never quit, so globalQueue
                    // stays valid for the life of the process.
                    final HandlerThread thread = new HandlerThread("Dispatch");
                    thread.start();
                    globalQueue = new Handler(thread.getLooper());
                }

                return globalQueue;
            }
        } else {
            // A new Handler is made on every call for threads that have their own looper, so these
            // handlers are not shared.
            return new Handler(current);
        }
    }
}
