/*
 * Lazy sequence that yields the elements of a wrapped sequence after skipping a fixed non-negative
 * count. The constructor rejects negative counts, drop folds further skips into one count, and
 * each iterator does its skipping only on its first hasNext or next call.
 */
package unnamed;

import java.util.Iterator;
import kotlin.sequences.Sequence;

public final class DropSequence<T> implements Sequence<T> {
   public final Sequence<T> sequence;
   public final int count;

   public DropSequence(Sequence<? extends T> sequence, int count) {
      this.sequence = (Sequence<T>)sequence;
      this.count = count;
      // A count of 0 is allowed and yields every element unchanged.
      boolean valid;
      if(count >= 0) {
         valid = true;
      } else {
         valid = false;
      }

      if(!valid) {
         String message = "count must be non-negative, but was " + this.count + ".";
         throw new IllegalArgumentException(message.toString());
      }
   }

   /**
    * Adds n to the stored count, so drop(2) then drop(3) becomes one sequence over the original
    * with count 5. If the int sum overflows to a negative value, it wraps this sequence instead
    * and skips n more.
    */
   public Sequence<T> drop(int n) {
      int total = this.count + n;
      return total < 0 ? new DropSequence<>(this, n) : new DropSequence<>(this.sequence, total);
   }

   @Override
   public Iterator<T> iterator() {
      return new DropSequence.DropIterator<>(this);
   }

   // Skips the first count elements lazily, on the first access.
   public static final class DropIterator<T> implements Iterator<T> {
      private final Iterator<T> iterator;
      /**
       * Elements still to skip. It reaches 0 after the first access, or stays above 0 when the
       * source had fewer elements than count.
       */
      private int left;

      /**
       * Once left is 0 the loop exits at once, so later calls do no extra work. A short source
       * leaves left positive, and hasNext then simply reports false.
       */
      private final void dropFirst() {
         while(this.left > 0 && this.iterator.hasNext()) {
            this.iterator.next();
            --this.left;
         }

      }

      @Override
      public boolean hasNext() {
         this.dropFirst();
         return this.iterator.hasNext();
      }

      @Override
      public T next() {
         this.dropFirst();
         return this.iterator.next();
      }

      @Override
      public void remove() {
         throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }

      /**
       * Each iterator opens its own iterator on the source, so every traversal skips the first
       * count elements afresh.
       */
      DropIterator(DropSequence<T> source) {
         this.iterator = source.sequence.iterator();
         this.left = source.count;
      }
   }
}
