package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

public final class CoroutineUtilsKt {

    /**
     * Creates a scope for the given context, adding an element when the context has no
     * {@code wu1.d0} entry.
     */
    public static final pt1 newScope(CoroutineContext parentContext) {
        // When the context has no wu1.d0 element, one built by av1.b is added, so the scope always
        // carries one; an existing one is kept as is.
        return new ew1(parentContext.get(wu1.d0) == null ? parentContext.plus(av1.b(null, 1, null)) : parentContext);
    }

    /**
     * Runs the block in a scope coroutine bound to the given continuation.
     */
    public static final <R> Object withScope(
            Function2<? super pt1, ? super Continuation<? super R>, ? extends Object> block,
            Continuation<? super R> continuation) {
        sw1 coroutine = new sw1<>(continuation.getContext(), continuation);
        Object result = dx1.c(coroutine, coroutine, block);
        // When the block suspends, pn1.c gets the continuation before the suspended marker goes
        // back to the caller.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            pn1.c(continuation);
        }
        return result;
    }
}
