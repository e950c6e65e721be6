/*
 * Static factories for subscriptions: empty() returns one shared instance that always reports
 * itself unsubscribed and ignores unsubscribe, while create wraps an action in a
 * BooleanSubscription that runs it at most once.
 */
package subscriptions;

import rx.functions.Action0;
import rx.Subscription;

public final class Subscriptions {

    private static final EmptySubscription EMPTY = new EmptySubscription();

    public static Subscription empty() {
        return EMPTY;
    }

    public static Subscription create(Action0 action) {
        return BooleanSubscription.create(action);
    }

    static final class EmptySubscription implements Subscription {
        @Override public boolean isUnsubscribed() {
            return true;
        }

        @Override public void unsubscribe() {
        }
    }
}
