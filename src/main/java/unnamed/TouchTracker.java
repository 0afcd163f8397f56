/*
 * Maps a MotionEvent to a key through the subclass's findKey. From that key it derives an id
 * lookup, a validity test and touch-down dispatch.
 */
package unnamed;

import android.view.MotionEvent;

public abstract class TouchTracker<K> {

    public final int getKeyId(MotionEvent ev) {
        TouchKey<K> key = this.findKey(ev);
        // -1 marks "no key". hasPointerFor relies on this, so a key whose own id is -1 also counts
        // as no pointer.
        return key != null ? key.getId() : -1;
    }

    public boolean isValidTouch(MotionEvent ev) {
        return this.hasPointerFor(ev) && isValidKey(this.findKey(ev));
    }

    public final boolean dispatchTouchDown(MotionEvent ev) {
        // findKey runs twice here, once inside hasPointerFor and once for dispatch, so it must
        // return the same key for the same event. The default onTouchDown returns false.
        return this.hasPointerFor(ev) && this.findKey(ev).onTouchDown(ev);
    }

    public abstract TouchKey<K> findKey(MotionEvent ev);

    public final boolean hasPointerFor(MotionEvent ev) {
        return this.getKeyId(ev) != -1;
    }

    public static boolean isValidKey(TouchKey<?> key) {
        return key != null && key.getValue() != null;
    }

    public static abstract class TouchKey<V> {

        public boolean onTouchDown(MotionEvent ev) {
            return false;
        }

        public boolean onTouchMove(MotionEvent ev) {
            return false;
        }

        public abstract V getValue();

        public boolean hasTarget() {
            return this.getValue() != null;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof TouchKey && this.matchesKey((TouchKey) obj);
        }

        public final boolean matchesKey(TouchKey<?> otherKey) {
            V value = this.getValue();
            return (value == null ? otherKey.getValue() == null : value.equals(otherKey.getValue())) && this.getId() == otherKey.getId();
        }

        @Override
        public int hashCode() {
            // Equal keys share an id and so share a hash. Ids that differ only in the low 8 bits
            // collide; for example, 300 and 400 both hash to 1.
            return this.getId() >>> 8;
        }

        public abstract int getId();
    }
}
