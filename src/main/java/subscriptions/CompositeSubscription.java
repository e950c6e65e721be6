package subscriptions;

import rx.Subscription;
import rx.exceptions.Exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subscription that can represent a group of Subscriptions that are unsubscribed together.
 */
public final class CompositeSubscription implements Subscription {

    /**
     * Created lazily on the first add and reset to null by unsubscribe(). It is guarded by this object's
     * monitor.
     */
    private Set<Subscription> subscriptions;
    /**
     * Volatile so add, remove and unsubscribe() can skip the lock once this is unsubscribed. It is only
     * written inside the synchronized block.
     */
    private volatile boolean unsubscribed;

    public CompositeSubscription() {

    }

    /**
     * Every member is unsubscribed even if some throw. The collected throwables (null if none) go
     * to Exceptions.throwIfAny only after the loop ends.
     */
    private static void unsubscribeAll(Collection<Subscription> subscriptions) {
        if (subscriptions != null) {
            List<Throwable> es = null;
            for (Subscription s : subscriptions) {
                try {
                    s.unsubscribe();
                } catch (Throwable e) {
                    if (es == null) {
                        es = new ArrayList<>();
                    }
                    es.add(e);
                }
            }
            Exceptions.throwIfAny(es);
        }
    }

    /**
     * Adds a new subscription to this {@code CompositeSubscription} if the
     * {@code CompositeSubscription} is not yet unsubscribed. If the {@code CompositeSubscription}
     * <em>is</em> unsubscribed, {@code add} will indicate this by explicitly unsubscribing the new
     * subscription as well.
     *
     * @param s the subscription to add
     */
    public void add(Subscription s) {
        // Members that are already unsubscribed are never stored. A null s throws here.
        if (s.isUnsubscribed()) {
            return;
        }
        if (!unsubscribed) {
            synchronized (this) {
                // Checked again under the lock because unsubscribe() may have run between the volatile read
                // and taking the lock.
                if (!unsubscribed) {
                    if (subscriptions == null) {
                        // It is a HashSet, so adding the same subscription twice keeps a single
                        // entry.
                        subscriptions = new HashSet<>(4);
                    }
                    subscriptions.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    /**
     * Removes a subscription from this {@code CompositeSubscription}, and unsubscribes the
     * subscription.
     *
     * @param s the subscription to remove
     */
    public void remove(Subscription s) {
        if (unsubscribed) {
            return;
        }
        boolean unsubscribe;
        synchronized (this) {
            if (unsubscribed || subscriptions == null) {
                return;
            }
            // Only a subscription that was actually a member gets unsubscribed. Removing an
            // unknown one does nothing.
            unsubscribe = subscriptions.remove(s);
        }
        // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
        if (unsubscribe) {
            s.unsubscribe();
        }
    }

    /**
     * Returns {@code true} if this {@code CompositeSubscription} has been unsubscribed. It does not
     * indicate if the subscriptions which have been added to this
     * {@code CompositeSubscription} are themselves unsubscribed: a {@code CompositeSubscription}
     * may be explicitly unsubscribed before it has received subscriptions
     * which are still active.
     *
     * @return {@code true} if this {@code CompositeSubscription} has been unsubscribed, {@code false} otherwise
     */
    @Override
    public boolean isUnsubscribed() {
        return unsubscribed;
    }

    @Override
    public void unsubscribe() {
        if (unsubscribed) {
            return;
        }
        Set<Subscription> subscriptions;
        synchronized (this) {
            if (unsubscribed) {
                return;
            }
            unsubscribed = true;
            // The set is swapped out under the lock and unsubscribed afterwards, so member
            // callbacks never run while this monitor is held.
            subscriptions = this.subscriptions;
            this.subscriptions = null;
        }

        unsubscribeAll(subscriptions);

    }
}
