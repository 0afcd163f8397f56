/*
 * Five challenge kinds, as plain enum constants with no data.
 */
package unnamed;

public enum ChallengeType {
    SINGLE_TEXT_INPUT,
    SINGLE_SELECT,
    MULTI_SELECT,
    OUT_OF_BAND,
    HTML_UI
}
