/*
 * Zero-argument callback with no effect, shared through the singleton INSTANCE wherever a
 * do-nothing action must be passed.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmptyAction extends Lambda implements Function0 {
  public static final EmptyAction INSTANCE = new EmptyAction();

  // Does nothing.
  @Override
  public Object invoke() {
    return Unit.INSTANCE;
  }

  public EmptyAction() {
    super(0);
  }
}
