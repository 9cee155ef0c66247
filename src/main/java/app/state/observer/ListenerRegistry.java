/*
 * Keeps observers keyed by string, holding each one through a SoftReference so a registered
 * observer can still be collected. Callers must call markDirty before notifyListeners; without it,
 * notify returns without calling anyone. A notification goes to a snapshot of the list in reverse
 * registration order. Afterwards, references to collected observers are dropped and the key list
 * is rebuilt to match.
 */
package app.state.observer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerRegistry {

    public boolean dirty = false;

    /**
     * Kept parallel to keys: index i in both lists belongs to the same observer, and addListener
     * and the rebuild in notifyListeners both maintain this.
     */
    public final List<SoftReference<KeyedObserver>> listeners = new ArrayList<>();
    public final List<String> keys = new ArrayList<>();

    /**
     * A scratch list reused across notifications and created on the first notify.
     */
    public List<SoftReference<KeyedObserver>> pendingRemovals;

    /**
     * Returns whether an update is waiting to be notified.
     */
    public synchronized boolean isDirty() {
        return dirty;
    }

    /**
     * Registers an observer; an observer with the same key replaces the earlier one.
     */
    public synchronized void addListener(KeyedObserver observer) {
        if(observer == null) {
            throw new NullPointerException();
        }
        String key = observer.key();
        // A new key is appended. A repeated key removes the old entry and appends the new
        // observer, so a re-registered observer moves to the end and is notified first.
        if(!keys.contains(key)) {
            keys.add(key);
            listeners.add(new SoftReference<>(observer));
        } else {
            int index = keys.indexOf(key);
            if(-1 != index) {
                if(listeners.size()>index) {
                    listeners.remove(index);
                }
                keys.remove(index);
            }
            keys.add(key);
            listeners.add(new SoftReference<>(observer));
        }
    }

    /**
     * Marks that an update has been made but not yet notified.
     */
    public synchronized void markDirty() {
        dirty = true;
    }

    public void notifyListeners(final String key, final Object value) {
        synchronized (this) {
            if (pendingRemovals == null) {
                pendingRemovals = new ArrayList<>();
            }

            Object[] copy;
            synchronized (this) {
                // Clearing the flag before dispatch means a second notify without a new markDirty
                // does nothing.
                if (!isDirty()) {
                    return;
                }

                copy = listeners.toArray();
                clearDirty();
            }
            pendingRemovals.clear();

            // notify in reverse order of registration, collecting references whose observer is gone
            for (int i = copy.length - 1; i >= 0; --i) {
                SoftReference<KeyedObserver> ref = (SoftReference<KeyedObserver>) copy[i];
                KeyedObserver observer = ref.get();
                if (null == observer) {
                    pendingRemovals.add(ref);
                    continue;
                }
                // Observers run while this lock is held. Because dispatch walks the copy, an
                // observer that calls addListener on the same thread does not disturb this loop.
                observer.onNotify(this, key, value);
            }

            listeners.removeAll(pendingRemovals);

            // Keys are rebuilt from the surviving observers so they stay aligned by index with
            // listeners after removals.
            keys.clear();
            synchronized(this) {
                Iterator<SoftReference<KeyedObserver>> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    final KeyedObserver obj = iterator.next().get();
                    // drop references whose observer has been collected
                    if (null == obj) {
                        iterator.remove();
                        continue;
                    }
                    keys.add(obj.key());
                }
            }
        }
    }

    public synchronized void clearDirty() {
        dirty = false;
    }

    /**
     * An interface of observer pattern.
     */
    public interface KeyedObserver {

        void onNotify(ListenerRegistry registry, String key, Object value);

        String key();
    }
}
