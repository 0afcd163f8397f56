package unnamed;

import java.io.Serializable;

/**
 * Interface consolidates match markers.
 */
public interface MatchMarkers extends Serializable {
    /**
     * Marker matching any value.
     */
    String ANY_MARKER = "*";


    /**
     * Marker matching any non-null value.
     */
    String ANY_NON_NULL_MARKER = "+";
}
