/*
 * A priority blocking queue that hands out only items whose dependencies are met. When peek, poll,
 * timed poll or take meet a head item that is not ready, they park it in an unordered overflow
 * list and retry. Parked items return to the heap only through promoteReady. Until then they are
 * unreachable by retrieval but still counted and handled by size, toArray, contains, remove,
 * removeAll, drainTo and clear. The overflow list and these combined views are guarded by a
 * ReentrantLock, while plain heap operations rely on PriorityBlockingQueue's own locking.
 */
package app.payment;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class DependencyPriorityQueue<E extends QueueItem & ReadyCheckable & Prioritized>
        extends PriorityBlockingQueue<E> {

    /**
     * Held for every operation that touches overflowQueue. takeByMode runs without it.
     */
    private final ReentrantLock lock;
    /**
     * Not-ready items in the order they were parked, not by priority. The peek, poll and take
     * methods never return them.
     */
    private Queue<E> overflowQueue;

    public DependencyPriorityQueue() {
        super();
        this.overflowQueue = new LinkedList<E>();
        this.lock = new ReentrantLock();
    }

    /**
     * This peek has side effects: any not-ready items at the head are moved to overflowQueue
     * before a ready one is reported.
     */
    private E peekReady() {
        try {
            // The peek and plain poll modes never block, so no timeout or unit is needed.
            final E peeked = this.takeReady(SPECIFIED_MODE_TAKE_PEEK, null, null);
            return peeked;
        } catch (final InterruptedException e) {
            // Not expected, should never be thrown
            return null;
        }
    }

    private E pollReady() {
        try {
            final E polled = this.takeReady(SPECIFIED_MODE_TAKE_POLL, null, null);
            return polled;
        } catch (final InterruptedException e) {
            // Not expected, should never be thrown
            return null;
        }
    }

    /**
     * Counts parked items too. For example, 2 items in the heap and 3 parked give 5, even though
     * poll can reach at most 2.
     */
    @Override
    public int size() {
        try {
            lock.lock();
            int openSize = overflowQueue.size() + super.size();
            return openSize;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public Object[] toArray(Object[] arg0) {
        try {
            lock.lock();
            // arg0 only supplies the element type. Each store fills a fresh array, and a new
            // concatenated array is always returned.
            Object[] first = super.toArray((Object[]) Array.newInstance(arg0.getClass().getComponentType(), 0));
            Object[] arr = overflowQueue.toArray((Object[]) Array.newInstance(arg0.getClass().getComponentType(), 0));
            return concatArrays(first, arr);
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public Object[] toArray() {
        try {
            lock.lock();
            // Heap elements come first, in the heap's internal order, followed by parked items.
            return concatArrays(super.toArray(), overflowQueue.toArray());
        }
        finally {
            lock.unlock();
        }
    }
    @Override
    public int drainTo(Collection<? super E> collection) {
        try {
            lock.lock();
            // Drains parked items as well, whether or not their dependencies are met. The overflow
            // size is read before the loop empties the list.
            int syncCount = super.drainTo(collection);
            int overflowCount = overflowQueue.size();
            syncCount += overflowCount;

            while (!overflowQueue.isEmpty()) {
                collection.add(overflowQueue.poll());
            }
            return syncCount;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public int drainTo(Collection<? super E> collection, int maxElements) {
        try{
            lock.lock();
            // The heap is drained first, and parked items fill what is left of the limit. For
            // example, with a limit of 5, 3 items from the heap and 4 parked items, 2 parked items
            // are added and 5 is returned.
            int count = super.drainTo(collection, maxElements);
            while (!overflowQueue.isEmpty() && count < maxElements) {
                collection.add(overflowQueue.poll());
                count++;
            }
            return (count);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean contains(Object o) {
        try {
            lock.lock();
            return super.contains(o) || (overflowQueue.contains(o));
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public void clear() {
        try {
            lock.lock();
            overflowQueue.clear();
            super.clear();
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(Object o) {
        try {
            lock.lock();
            boolean removed = super.remove(o);
            // The overflow list is searched only when the heap did not hold the object, so at most
            // one copy is removed.
            removed = removed || overflowQueue.remove(o);
            return removed;
        }
        finally {
            lock.unlock();
        }
    }

    @Override
    public boolean removeAll(Collection<?> arg0) {
        try {
            lock.lock();
            boolean removed1 = super.removeAll(arg0);
            boolean removed2 = overflowQueue.removeAll(arg0);

            // The non-short-circuit | is used so that both stores are always cleaned.
            return removed1 | removed2;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Runs one plain heap operation for the given mode. An unknown mode returns null, the timed
     * poll returns null when it times out, and take blocks until an item arrives.
     */
    @SuppressWarnings("unchecked")
    private E takeByMode(final int mode,
                           final Long timeout, final TimeUnit timeunit)
            throws InterruptedException {
        E e = null;
        switch(mode) {
            case SPECIFIED_MODE_TAKE_POLL:
                e = super.poll();
                break;
            case SPECIFIED_MODE_TAKE_PEEK:
                e = super.peek();
                break;
            case SPECIFIED_MODE_TAKE_POLL_TIMEOUT:
                e = super.poll(timeout, timeunit);
                break;
            case SPECIFIED_MODE_TAKE_TAKE:
                e = super.take();
                break;
        }
        return e;
    }

    /**
     * A peeked item may still be in the heap, so it is removed before parking and is not parked if
     * another thread already took it; the poll and take modes have already removed it.
     */
    private boolean requeueItem(final int mode, final E item) {
        try {
            lock.lock();
            boolean overflowRes = false;
            if (mode == SPECIFIED_MODE_TAKE_PEEK && !super.remove(item)) {
                return false;
            }
            // The item now waits in overflowQueue until promoteReady finds its dependencies met.
            overflowRes = overflowQueue.offer(item);
            return overflowRes;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Loops until it reaches a ready item or null. For example, a heap [A not ready, B ready]
     * polled gives A parked and B returned. In peek mode A is removed from the heap, B stays in
     * it, and B is returned. Each retry of the timed poll waits up to the full timeout again.
     */
    private E takeReady(final int mode, final Long timeout, final TimeUnit timeunit)
            throws InterruptedException {
        E e = takeByMode(mode, timeout, timeunit);
        while (e != null && ! e.areDependenciesMet()) {
            requeueItem(mode, e);
            e = takeByMode(mode, timeout, timeunit);
        }
        return e;
    }

    /**
     * Callers must call this after dependencies change, or parked items stay unreachable.
     * super.offer puts them back by priority, and iter.remove keeps the list consistent while
     * iterating.
     */
    public void promoteReady() {
        try {
            lock.lock();
            for (Iterator<E> iter = overflowQueue.iterator(); iter.hasNext(); ) {
                E e = iter.next();
                if (e.areDependenciesMet()) {
                    super.offer(e);
                    iter.remove();
                }
            }
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * These values only tell the modes apart in takeByMode.
     */
    private static final int SPECIFIED_MODE_TAKE_POLL = 2;
    private static final int SPECIFIED_MODE_TAKE_PEEK = 1;
    private static final int SPECIFIED_MODE_TAKE_POLL_TIMEOUT = 3;
    private static final int SPECIFIED_MODE_TAKE_TAKE = 0;

    /** Concats the two input arrays, works like {@link Collection#toArray(Object[])}. */
    private static <T> T[] concatArrays(T[] arr1, T[] arr2) {
        final int len1 = arr1.length;
        final int len2 = arr2.length;
        // The result takes arr1's element type, so arr2's elements must be storable in it.
        final Class<?> component = arr1.getClass().getComponentType();
        final T[] output = (T[]) Array.newInstance(component, len1 + len2);
        System.arraycopy(arr1, 0, output, 0,    len1);
        System.arraycopy(arr2, 0, output, len1, len2);

        return output;
    }

    /**
     * Each public retrieval method goes through takeReady, so only ready items are returned.
     */
    public E peek() {
        return peekReady();
    }

    public E poll() {
        return pollReady();
    }

    public E poll(long timeout, TimeUnit unit) throws InterruptedException {
        return takeReady(SPECIFIED_MODE_TAKE_POLL_TIMEOUT, timeout, unit);
    }

    public E take() throws InterruptedException {
        return takeReady(SPECIFIED_MODE_TAKE_TAKE, null, null);
    }
}
