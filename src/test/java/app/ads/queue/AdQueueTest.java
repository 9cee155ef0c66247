/*
 * Checks AdQueue's bounds. A capacity above 25 is clamped, both in the constructor and in
 * setCapacity. An ad enqueued into a full queue is dropped. dequeue on an empty queue returns
 * null, and otherwise removes ads first in, first out.
 */
package app.ads.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ads.core.queue.model.Ad;

@RunWith(RobolectricTestRunner.class)
public class AdQueueTest {

    @Test
    public void capacityIsClampedTo25() {
        assertEquals(25, new AdQueue(40).capacity);
        AdQueue queue = new AdQueue(10);
        assertEquals(10, queue.capacity);
        queue.setCapacity(30);
        assertEquals(25, queue.capacity);
    }

    @Test
    public void fullQueueDiscardsFurtherAds() {
        AdQueue queue = new AdQueue(2);
        Ad first = new Ad();
        queue.enqueue(first);
        assertFalse(queue.isFull());
        queue.enqueue(new Ad());
        assertTrue(queue.isFull());
        // The third ad at capacity 2 is the one discarded: size stays 2 and the head is still the
        // first ad, so nothing older is evicted.
        queue.enqueue(new Ad());
        assertEquals(2, queue.size());
        assertSame(first, queue.peek());
    }

    @Test
    public void emptyQueueDequeuesNullAndFifoOtherwise() {
        AdQueue queue = new AdQueue(5);
        assertTrue(queue.isEmpty());
        assertNull(queue.dequeue());
        Ad first = new Ad();
        queue.enqueue(first);
        queue.enqueue(new Ad());
        assertSame(first, queue.dequeue());
        assertEquals(1, queue.size());
    }
}
