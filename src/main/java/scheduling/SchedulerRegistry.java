package scheduling;

import rx.Scheduler;
import rx.internal.schedulers.SchedulerLifecycle;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;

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

    private final Scheduler computation, io, newThread;

    private SchedulerRegistry() {
        RxJavaSchedulersHook schedulers = RxJavaPlugins.getInstance().getSchedulersHook();

        Scheduler main = schedulers.getComputationScheduler();
        // Each slot takes the scheduler that schedulers supplies, and falls back to the matching
        // factory on RxJavaSchedulersHook when that returns null.
        computation = main != null ? main : RxJavaSchedulersHook.createComputationScheduler();

        Scheduler io = schedulers.getIOScheduler();
        this.io = io != null ? io : RxJavaSchedulersHook.createIoScheduler();

        Scheduler newThread = schedulers.getNewThreadScheduler();
        this.newThread = newThread != null ? newThread : RxJavaSchedulersHook.createNewThreadScheduler();
    }

    public static Scheduler getIoScheduler() {
        return RxJavaHooks.onIOScheduler(getInstance().io);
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
     * Only schedulers that are SchedulerLifecycle instances get shutdown() called. Any others are left untouched.
     */
    synchronized void shutdown() {
        if (computation instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) computation).shutdown();
        }
        if (io instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) io).shutdown();
        }
        if (newThread instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) newThread).shutdown();
        }


    }
}
