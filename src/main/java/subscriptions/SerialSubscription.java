package subscriptions;

import rx.Subscription;
import rx.internal.subscriptions.SequentialSubscription;

/**
 * Subscription that delegates to a single sequential subscription.
 */
public final class SerialSubscription implements Subscription {
    /**
     * isUnsubscribed() and unsubscribe() both forward straight to this field, which is created once per instance.
     */
    final SequentialSubscription subscription;

    public SerialSubscription() {
        subscription = new SequentialSubscription();
    }

    @Override
    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }

    @Override
    public void unsubscribe() {
        subscription.unsubscribe();
    }
}
