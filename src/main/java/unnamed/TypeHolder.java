/*
 * Abstract holder typed by its key class; the constructor rejects a null class, and of() returns
 * the Long subclass.
 */
package unnamed;

import androidx.core.util.Preconditions;

public abstract class TypeHolder<K> {
    public TypeHolder(Class<K> keyType) {
        Preconditions.checkArgument(keyType != null);
    }

    public static TypeHolder<Long> of() {
        return new TypeHolder.LongTypeHolder();
    }

    public static class LongTypeHolder extends TypeHolder<Long> {
        public LongTypeHolder() {
            super(Long.class);
        }
    }
}
