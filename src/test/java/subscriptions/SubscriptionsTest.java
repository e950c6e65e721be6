/*
 * Checks this package's subscription helpers against the rx.Subscription contract. A
 * BooleanSubscription runs its action only once. A CompositeSubscription unsubscribes a member
 * when it is removed and all members when it is unsubscribed itself. It still reaches every member
 * when one of them throws. SerialSubscription, Subscriptions.empty() and Subscriptions.create()
 * keep the states asserted below.
 */
package subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import rx.Subscription;

public class SubscriptionsTest {

    @Test
    public void booleanSubscriptionRunsItsActionOnce() {
        AtomicInteger calls = new AtomicInteger();
        BooleanSubscription s = BooleanSubscription.create(calls::incrementAndGet);
        assertFalse(s.isUnsubscribed());
        s.unsubscribe();
        // The second unsubscribe is the point: the counter staying at 1 shows the action is
        // guarded against repeats.
        s.unsubscribe();
        assertTrue(s.isUnsubscribed());
        assertEquals(1, calls.get());
    }

    @Test
    public void compositeUnsubscribesMembersTogetherLateOnesAtOnceAndRemovesOnlyItsOwn() {
        CompositeSubscription composite = new CompositeSubscription();
        BooleanSubscription a = new BooleanSubscription();
        BooleanSubscription b = new BooleanSubscription();
        BooleanSubscription stranger = new BooleanSubscription();
        composite.add(a);
        composite.add(b);
        // Removing a subscription the composite never held leaves it untouched, while removing a
        // real member unsubscribes that member and leaves the others live.
        composite.remove(stranger);
        assertFalse(stranger.isUnsubscribed());
        composite.remove(b);
        assertTrue(b.isUnsubscribed());
        assertFalse(a.isUnsubscribed());

        composite.unsubscribe();
        assertTrue(composite.isUnsubscribed());
        assertTrue(a.isUnsubscribed());
        BooleanSubscription late = new BooleanSubscription();
        // Once the composite is unsubscribed, a newly added subscription is unsubscribed at once
        // instead of being kept.
        composite.add(late);
        assertTrue(late.isUnsubscribed());
    }

    @Test
    public void compositeUnsubscribesEveryMemberBeforeRethrowingAFailure() {
        CompositeSubscription composite = new CompositeSubscription();
        BooleanSubscription other = new BooleanSubscription();
        composite.add(Subscriptions.create(() -> {
            throw new IllegalStateException("member failed");
        }));
        // Whichever order the members are visited in, other must still end unsubscribed and the
        // member's own exception must come out unchanged, so the failure is rethrown only after
        // every member was handled.
        composite.add(other);
        try {
            composite.unsubscribe();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("member failed", e.getMessage());
        }
        assertTrue(other.isUnsubscribed());
    }

    @Test
    public void serialEmptyAndCreateBehaveAsTheirCodeSays() {
        SerialSubscription serial = new SerialSubscription();
        assertFalse(serial.isUnsubscribed());
        serial.unsubscribe();
        assertTrue(serial.isUnsubscribed());

        // empty() hands back one shared instance that already reports unsubscribed, whereas each
        // create() call gives a fresh subscription that starts live.
        assertSame(Subscriptions.empty(), Subscriptions.empty());
        assertTrue(Subscriptions.empty().isUnsubscribed());

        Subscription created = Subscriptions.create(() -> { });
        assertNotSame(created, Subscriptions.create(() -> { }));
        assertFalse(created.isUnsubscribed());
    }
}
