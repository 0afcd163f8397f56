/*
 * Declares an empty abstract base that combines BaseSupport with the SupportType interface.
 */
package unnamed;

public abstract class AbstractTripsSupport extends BaseSupport implements SupportType {
}
