package scheduling;

import d.f.c_2;
import d.f.f;
import d.f.g;
import d.g_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages references to the computation, io and new-thread schedulers.
 * <p>
 * Implemented as a lazily created singleton.
 * </p>
 */
public final class SchedulerRegistry {

    /**
     * Holds the one shared registry. It stays null until the first getInstance call, and only
     * compareAndSet ever sets it.
     */
    private static final AtomicReference<SchedulerRegistry> instance = new AtomicReference<>();

    private final g_2 computation, io, newThread;

    private SchedulerRegistry() {
        g schedulers = f.a().f();

        g_2 main = schedulers.d();
        // Each slot takes the scheduler that schedulers supplies, and falls back to the matching
        // factory on g when that returns null.
        computation = main != null ? main : g.a();

        g_2 io = schedulers.e();
        this.io = io != null ? io : g.b();

        g_2 newThread = schedulers.f();
        this.newThread = newThread != null ? newThread : g.c();
    }

    public static g_2 getIoScheduler() {
        return c_2.a(getInstance().io);
    }

    private static SchedulerRegistry getInstance() {
        /**
         * Here is a CompareAndSwap loop used; this means even if two threads both call this for the
         * first time at the same time, we will still always get the exact same
         * SchedulerRegistry on each invocation
         */
        for (; ; ) {
            // Once an instance is published, every later call returns it without building
            // anything.
            SchedulerRegistry current = instance.get();
            if (current != null) {
                return current;
            }
            SchedulerRegistry update = new SchedulerRegistry();
            /**
             * Note: there is a chance that we create a new SchedulerRegistry only to find out we
             * could not set it (because another thread just did); its schedulers are then shut
             * down again.
             */
            if (instance.compareAndSet(null, update)) {
                return update;
            }
            update.shutdown();
        }
    }

    /**
     * Only schedulers that are d.d.c.g instances get c() called. Any others are left untouched.
     */
    synchronized void shutdown() {
        if (computation instanceof d.d.c.g) {
            ((d.d.c.g) computation).c();
        }
        if (io instanceof d.d.c.g) {
            ((d.d.c.g) io).c();
        }
        if (newThread instanceof d.d.c.g) {
            ((d.d.c.g) newThread).c();
        }


    }
}
