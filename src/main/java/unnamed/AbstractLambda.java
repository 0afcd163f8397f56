/*
 * Base for Kotlin suspend lambdas: a ContinuationImpl that also reports a fixed arity through
 * FunctionBase, with a string form that depends on whether a completion continuation is set.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.internal.FunctionBase;
import kotlin.coroutines.Continuation;

public abstract class AbstractLambda extends ContinuationImpl implements FunctionBase<Object> {
    /**
     * The number of parameters the lambda takes, fixed at construction.
     */
    public final int arity;

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        // With no completion, the text comes from Reflection.renderLambdaToString instead of the base class.
        return this.getCompletion() != null ? super.toString() : kotlin.jvm.internal.Reflection.renderLambdaToString(this);
    }

    /**
     * Builds the lambda with no completion, so toString uses the lambda rendering.
     */
    public AbstractLambda(int arity) {
        this(arity, (Continuation<Object>) null);
    }

    public AbstractLambda(int arity, Continuation<Object> completion) {
        super(completion);
        this.arity = arity;
    }
}
