package subscriptions;

import d.c.a_2;
import d.k;

public final class Subscriptions {

    /**
     * One shared instance. It always reports itself as unsubscribed, and unsubscribing it does
     * nothing.
     */
    private static final EmptySubscription EMPTY = new EmptySubscription();

    public static k empty() {
        return EMPTY;
    }

    /**
     * Every call returns a new BooleanSubscription that runs action at most once.
     */
    public static k create(a_2 action) {
        return BooleanSubscription.create(action);
    }

    static final class EmptySubscription implements k {
        @Override public boolean b() {
            return true;
        }

        @Override public void o_() {
        }
    }
}
