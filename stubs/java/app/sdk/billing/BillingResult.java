// Stands in for a message library's helper (bundled by an SDK) whose only member used here is an
// iterator that walks another iterator.
package app.sdk.billing;

import java.util.Iterator;

public final class BillingResult {
    public static final class Wrapper<E> implements Iterator<E> {
        private final Iterator<E> inner;

        public Wrapper(Iterator<E> inner) {
            this.inner = inner;
        }

        @Override
        public boolean hasNext() {
            return inner.hasNext();
        }

        @Override
        public E next() {
            return inner.next();
        }

        @Override
        public void remove() {
            inner.remove();
        }
    }
}
