/*
 * Final class whose constructor takes two Boolean arguments and keeps no fields.
 */
package unnamed;

public final class BooleanPair {
    public BooleanPair(Boolean value, Boolean valid) {
    }

}
