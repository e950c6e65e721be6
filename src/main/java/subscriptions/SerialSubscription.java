package subscriptions;

import d.k;

/**
 * Subscription that delegates to a single sequential subscription.
 */
public final class SerialSubscription implements k {
    /**
     * b() and o_() both forward straight to this field, which is created once per instance.
     */
    final d.d.d.a_2 subscription;

    public SerialSubscription() {
        subscription = new d.d.d.a_2();
    }

    @Override
    public boolean b() {
        return subscription.b();
    }

    @Override
    public void o_() {
        subscription.o_();
    }
}
