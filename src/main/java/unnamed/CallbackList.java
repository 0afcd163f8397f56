package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection that can have callbacks added to it, and then call those
 * callbacks whenever some event occurs.
 */
public class CallbackList<C, T, A> implements Cloneable {

    /**
     * Delivers one dispatched event to one callback.
     */
    public static abstract class Caller<C, T, A> {
        public abstract void invoke(C callback, T target, int event, A arg);
    }

    /**
     * Removal during a dispatch is deferred: entries are only marked, so indices stay stable while
     * callbacks run.
     */
    public List<C> callbacks = new ArrayList<C>();
    /**
     * Bit i marks index i as removed, for indices 0 to 63.
     */
    public long removedMask = 0;
    /**
     * Element k covers indices (k + 1) * 64 to (k + 1) * 64 + 63, so index 70 is element 0, bit 6.
     * Null until an index of 64 or above is marked.
     */
    public long[] extraRemovedMask;
    /**
     * Number of dispatches in progress on this list; above 1 when a callback dispatches again.
     */
    public int iterationDepth;
    public final Caller<C, T, A> caller;

    public CallbackList(Caller<C, T, A> caller) {
        this.caller = caller;
    }

    public synchronized void add(C callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null");
        }
        // A callback already present and not marked is not added twice. A marked one is appended
        // again, and the marked copy is still dropped after the dispatch.
        int ind = callbacks.lastIndexOf(callback);
        if (ind < 0 || isRemoved(ind)) {
            callbacks.add(callback);
        }
    }

    /**
     * This creates a clone of the list containing all of the callbacks
     * that are currently registered.
     */
    @Override
    public synchronized CallbackList<C, T, A> clone() {
        CallbackList<C, T, A> clone = null;
        try {
            @SuppressWarnings("unchecked")
            CallbackList<C, T, A> t = (CallbackList<C, T, A>) super.clone();
            clone = t;
            // The copy shares the caller and the callback objects. It gets its own list holding
            // only unmarked entries, with no pending marks and depth 0.
            clone.removedMask = 0;
            clone.extraRemovedMask = null;
            clone.iterationDepth = 0;
            clone.callbacks = new ArrayList<C>();
            for (int i = 0, size = callbacks.size(); i < size; i++) {
                if (!isRemoved(i)) {
                    clone.callbacks.add(callbacks.get(i));
                }
            }
        } catch (CloneNotSupportedException ignore) {
            ignore.printStackTrace();
            // Won't happen
        }
        return clone;
    }

    /**
     * Returns true if the callback at the given index has been removed from the list.
     *
     * @param ind The index of the callback to check.
     */
    public final boolean isRemoved(int ind) {
        if (ind < Long.SIZE) {
            return (removedMask & (1L << ind)) != 0;
        }
        if (extraRemovedMask == null) {
            return false;
        }
        // Index 64 maps to element 0, and index 128 to element 1.
        int ind2 = ind / Long.SIZE - 1;
        // An index beyond the marks allocated so far has never been marked.
        if (ind2 >= extraRemovedMask.length) {
            return false;
        }
        return (extraRemovedMask[ind2] & (1L << (ind % Long.SIZE))) != 0;
    }

    /**
     * Calls all of the currently registered callbacks with the given parameters.
     * Removals requested during a dispatch are applied once the outermost dispatch finishes.
     */
    public synchronized void dispatch(T sender, int code, A arg) {
        // Callbacks run while this lock is held. On the same thread they may still call add,
        // remove or dispatch on this list.
        iterationDepth++;
        dispatchAll(sender, code, arg);
        iterationDepth--;
        // Now we process all removes if pending.
        if (iterationDepth == 0) {
            // Higher chunks are removed first, so those removals do not shift the indices still
            // held in lower masks.
            if (extraRemovedMask != null) {
                for (int index = extraRemovedMask.length - 1; index >= 0; --index) {
                    if (extraRemovedMask[index] != 0) {
                        removeMarked((index + 1) * Long.SIZE, extraRemovedMask[index]);
                        extraRemovedMask[index] = 0;
                    }
                }
            }
            // removedMask is applied last for the same reason.
            if (removedMask != 0) {
                removeMarked(0, removedMask);
                removedMask = 0;
            }
        }
    }

    public final void dispatchRange(T sender, int code, A arg, int from, int to, long removedMask) {
        // Bit 0 of removedMask belongs to index from. Callers pass 0 to reach every entry in the
        // range.
        for (long mask = 1; from < to; ++from, mask <<= 1) {
            if ((removedMask & mask) == 0) {
                caller.invoke(callbacks.get(from), sender, code, arg);
            }
        }
    }

    public final void dispatchFirstChunk(T sender, int code, A arg) {
        // Get size now; the list may change during iteration.
        int size = callbacks.size();
        // Entries appended during the dispatch, beyond the captured size, are not reached in this
        // pass.
        int toIndex = Math.min(Long.SIZE, size);
        dispatchRange(sender, code, arg, 0, toIndex, removedMask);
    }

    public final void dispatchAll(T sender, int code, A arg) {
        // Get size now; the list may change during iteration.
        int size = callbacks.size();
        int index = extraRemovedMask == null ? -1 : extraRemovedMask.length - 1;
        // Dispatch chunks from the remove mask map.
        dispatchChunks(sender, code, arg, index);

        // Finally yield the final chunk of callbacks that have not been masked out.
        int from = (index + 2) * Long.SIZE;
        // Everything past the last masked chunk is delivered unmasked. With index -1 that starts
        // at 64; with index 1 it starts at 192.
        dispatchRange(sender, code, arg, from, size, 0);
    }

    public final void dispatchChunks(T sender, int code, A arg, int index) {
        if (index < 0) {
            // The first chunk uses removedMask.
            dispatchFirstChunk(sender, code, arg);
        } else {
            // Yield the chunk preceding this chunk, then this one.
            long currentRemovedMask = extraRemovedMask[index];
            int from = (index + 1) * Long.SIZE;
            int toIndex = Math.min(callbacks.size(), from + Long.SIZE);
            // Recursing before delivering keeps chunks in ascending index order.
            dispatchChunks(sender, code, arg, index - 1);
            dispatchRange(sender, code, arg, from, toIndex, currentRemovedMask);
        }
    }

    /**
     * Removes the passed object from this list.
     */
    public synchronized void remove(C callback) {
        // Outside a dispatch the first equal element is removed at once. Inside one, the last
        // equal element is only marked. A callback not in the list is ignored.
        if (iterationDepth == 0) {
            callbacks.remove(callback);
        } else {
            int ind = callbacks.lastIndexOf(callback);
            if (ind >= 0) {
                markRemoved(ind);
            }
        }
    }

    public final void removeMarked(int start, long removedMask) {
        // Long.MIN_VALUE is bit 63, matching index start + 63. The unsigned shift moves it down
        // one bit per step.
        long mask = Long.MIN_VALUE;
        // Walks each chunk from its top index down, so each removal leaves the lower indices still
        // to check unchanged.
        for (int index = start + Long.SIZE - 1; index >= start; --index, mask >>>= 1) {
            if ((removedMask & mask) != 0) {
                callbacks.remove(index);
            }
        }
    }

    /**
     * Marks the callback at the given index as removed.
     *
     * @param ind The index of the callback to mark.
     */
    public final void markRemoved(int ind) {
        if (ind < Long.SIZE) {
            removedMask |= 1L << ind;
        } else {
            int ind2 = ind / Long.SIZE - 1;
            if (extraRemovedMask == null) {
                // Sized as size / 64. With 200 entries that is 3 elements, covering indices 64 to
                // 255, which includes every current index.
                extraRemovedMask = new long[callbacks.size() / Long.SIZE];
            } else if (extraRemovedMask.length <= ind2) {
                final long[] arr = new long[callbacks.size() / Long.SIZE];
                // Existing marks carry over into the larger array.
                System.arraycopy(extraRemovedMask, 0, arr, 0, extraRemovedMask.length);
                extraRemovedMask = arr;
            }
            extraRemovedMask[ind2] |= (1L << (ind % Long.SIZE));
        }
    }
}
