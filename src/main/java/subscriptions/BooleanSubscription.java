package subscriptions;

import d.c.a_2;
import d.k;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscription that calls its action once when it is unsubscribed.
 */
public final class BooleanSubscription implements k {

    final AtomicReference<a_2> action;

    /**
     * The action starts as null, so o_ only marks this as unsubscribed and runs nothing.
     */
    public BooleanSubscription() {
        this.action = new AtomicReference<>();
    }

    private BooleanSubscription(a_2 action) {
        this.action = new AtomicReference<>(action);
    }

    public static BooleanSubscription create(a_2 action) {
        return new BooleanSubscription(action);
    }

    @Override
    public boolean b() {
        return action.get() == UNSUBSCRIBED;
    }

    @Override
    public void o_() {
        a_2 current = action.get();
        // A plain read first skips the atomic write once this is already unsubscribed.
        if (current != UNSUBSCRIBED) {
            // getAndSet hands the previous action to exactly one caller, so c() runs at most once
            // even when o_ is called concurrently.
            current = action.getAndSet(UNSUBSCRIBED);
            if (current != null && current != UNSUBSCRIBED) {
                current.c();
            }
        }
    }

    /**
     * Sentinel compared by identity. b() is true only after o_ has stored it.
     */
    static final a_2 UNSUBSCRIBED = new a_2() {
        @Override
        public void c() {

        }
    };
}
