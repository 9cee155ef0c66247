/*
 * Keeps a bounded first-in, first-out queue of ads, with every read and change of the list made
 * while holding the shared lock object. Enqueue logs a warning and drops the ad once size reaches
 * capacity, and dequeue returns null when the queue is empty.
 */
package app.ads.queue;

import app.ads.core.queue.model.Ad;

import java.util.LinkedList;
import java.util.Queue;

public class AdQueue
{
    public final Queue<Ad> ads;
    public final Object    lock;
    public       int       capacity;

    public AdQueue(final int capacity)
    {
        // Caps the limit at 25, so 40 becomes 25 and 10 stays 10.
        this.capacity = ( capacity > 25 ) ? 25 : capacity;
        this.ads = new LinkedList<Ad>();
        this.lock = new Object();
    }

    public void enqueue(final Ad ad)
    {
        synchronized ( this.lock )
        {
            if ( !this.isFull() )
            {
                this.ads.offer(ad);
            }
            else
            {
                AdLogger.warn("AppLovinSdk", "Maximum queue capacity reached - discarding ad...", null);
            }
        }
    }

    public Ad peek()
    {
        synchronized ( this.lock )
        {
            return this.ads.peek();
        }
    }

    public Ad dequeue()
    {
        try
        {
            synchronized ( this.lock )
            {
                // The emptiness check and the poll run under one lock hold, so no other thread can
                // take the last ad between them.
                return !this.isEmpty() ? this.ads.poll() : null;
            }
        }
        catch ( Exception ex )
        {
            return null;
        }
    }

    public boolean isFull()
    {
        synchronized ( this.lock )
        {
            return this.size() >= this.capacity;
        }
    }

    public int size()
    {
        synchronized ( this.lock )
        {
            return this.ads.size();
        }
    }

    public void setCapacity(final int capacity)
    {
        // Lowering the limit removes no queued ads; enqueue just rejects ads until size falls
        // below the new limit.
        this.capacity = ( ( capacity > 25 ) ? 25 : capacity );
    }

    public boolean isEmpty()
    {
        synchronized ( this.lock )
        {
            return this.size() == 0;
        }
    }
}
