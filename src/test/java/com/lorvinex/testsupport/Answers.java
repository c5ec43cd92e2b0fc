package com.lorvinex.testsupport;

import com.android.volley.RequestQueue;
import com.lorvinex.http.XyHttpManage;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Test support: whether an answer the app asked for is still to come. The app's screens apply each answer as it
 * comes, so a test that taps on while an earlier request is unanswered may see that late answer replace the state
 * its tap produced; the tests' waits therefore also wait until no request is outstanding. The app's request queue
 * outlives a test (its managers are singletons), and an answer that an earlier test left on the main looper is
 * dropped with it: forgetEarlier(), called as a test starts, sets those requests aside.
 */
public final class Answers {
    private static final Set<Object> EARLIER = Collections.newSetFromMap(new IdentityHashMap<>());

    private Answers() {
    }

    /** True while a request on the app's queue is unanswered or its answer is not yet handed to the main thread. */
    public static boolean outstanding() {
        Set<?> current = current();
        synchronized (current) {
            for (Object r : current) if (!EARLIER.contains(r)) return true;
        }
        return false;
    }

    /** Sets aside the requests that earlier tests left on the queue. */
    public static void forgetEarlier() {
        Set<?> current = current();
        synchronized (current) {
            EARLIER.addAll(current);
        }
    }

    private static Set<?> current() {
        RequestQueue queue = XyHttpManage.getRequestQueue();
        if (queue == null) return Collections.emptySet();
        try {
            Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            return (Set<?>) f.get(queue);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
