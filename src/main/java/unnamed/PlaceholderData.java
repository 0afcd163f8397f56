/*
 * Declares no members, so instances carry only what BaseResponse defines.
 */
package unnamed;

public final class PlaceholderData extends BaseResponse {
}
