/*
 * Wraps a Kotlin Sequence so that it can be iterated only one time.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class OnceSequence <T> implements Sequence<T> {

    // Cleared on the first iteration so the wrapped sequence can only be consumed once.
    public final AtomicReference<Sequence<T>> sourceRef;

    public OnceSequence(Sequence<? extends T> sequence) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
            this.sourceRef = new AtomicReference(sequence);
    }


    @Override
    public Iterator<T> iterator() {
        // getAndSet swaps the source out atomically, so even concurrent callers obtain at most one
        // iterator. Every later call sees null and throws IllegalStateException.
        Sequence<T> source = this.sourceRef.getAndSet(null);
        if (source == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        } else {
            return source.iterator();
        }
    }
}
