/*
 * Holds one int constant, assigned once in the static initializer.
 */
package unnamed;

public final class TooltipResources {
  public static final int simpletooltip_default;

  static {
    simpletooltip_default = 2131821132;
  }
}
