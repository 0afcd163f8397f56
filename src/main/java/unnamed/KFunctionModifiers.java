package unnamed;

/**
 * Function modifiers exposed alongside invocation.
 */
public interface KFunctionModifiers<R> extends Invocable<R>, FunctionType<R> {

    boolean isExternal();

    boolean isInfix();

    boolean isInline();

    boolean isOperator();

    /**
     * Redeclared here to override an inherited declaration.
     */
    @Override
    boolean isSuspend();
}
