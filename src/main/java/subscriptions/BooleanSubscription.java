package subscriptions;

import rx.functions.Action0;
import rx.Subscription;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscription that calls its action once when it is unsubscribed.
 */
public final class BooleanSubscription implements Subscription {

    final AtomicReference<Action0> action;

    /**
     * The action starts as null, so unsubscribe() only marks this as unsubscribed and runs nothing.
     */
    public BooleanSubscription() {
        this.action = new AtomicReference<>();
    }

    private BooleanSubscription(Action0 action) {
        this.action = new AtomicReference<>(action);
    }

    public static BooleanSubscription create(Action0 action) {
        return new BooleanSubscription(action);
    }

    @Override
    public boolean isUnsubscribed() {
        return action.get() == UNSUBSCRIBED;
    }

    @Override
    public void unsubscribe() {
        Action0 current = action.get();
        // A plain read first skips the atomic write once this is already unsubscribed.
        if (current != UNSUBSCRIBED) {
            // getAndSet hands the previous action to exactly one caller, so call() runs at most once
            // even when unsubscribe() is called concurrently.
            current = action.getAndSet(UNSUBSCRIBED);
            if (current != null && current != UNSUBSCRIBED) {
                current.call();
            }
        }
    }

    /**
     * Sentinel compared by identity. isUnsubscribed() is true only after unsubscribe() has stored it.
     */
    static final Action0 UNSUBSCRIBED = new Action0() {
        @Override
        public void call() {

        }
    };
}
