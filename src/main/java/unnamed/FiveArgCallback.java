/*
 * Marker interface for a Kotlin function of five parameters returning R; it adds no methods.
 */
package unnamed;

import kotlin.Function;

public interface FiveArgCallback<P1, P2, P3, P4, P5, R> extends Function<R> {
}
