/*
 * Map-of-providers factory for Dagger: a builder sized up front collects key and provider pairs,
 * build passes the collected map to the superclass, and get returns what the superclass yields for
 * it.
 */
package unnamed;

import dagger.Lazy;

import java.util.Map;

import javax.inject.Provider;

public final class ProviderMapFactory<K, V>
        extends ag1<K, V, Provider<V>>
        implements Lazy<Map<K, Provider<V>>> {
    public static <K, V> ProviderMapBuilder<K, V> builder(int size) {
        return new ProviderMapBuilder<>(size);
    }

    public ProviderMapFactory(Map<K, Provider<V>> contributingMap) {
        super(contributingMap);
    }

    @Override
    public Map<K, Provider<V>> get() {
        return a();
    }

    public static final class ProviderMapBuilder<K, V>
            extends ag1.a<K, V, Provider<V>> {
        public ProviderMapBuilder(int size) {
            super(size);
        }

        /**
         * Returns this, so puts chain, e.g. builder(2).put(k1, p1).put(k2, p2).build().
         */
        public ProviderMapBuilder<K, V> put(K key, Provider<V> providerOfValue) {
            super.a(key, providerOfValue);
            return this;
        }

        public ProviderMapFactory<K, V> build() {
            return new ProviderMapFactory<>(this.a);
        }
    }
}
