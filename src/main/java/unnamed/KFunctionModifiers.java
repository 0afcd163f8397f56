/*
 * A function type that adds external, infix, inline, operator and suspend modifier queries to
 * Invocable and Kotlin's Function.
 */
package unnamed;

import kotlin.Function;

public interface KFunctionModifiers<R> extends Invocable<R>, Function<R> {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    @Override
    boolean isSuspend();
}
