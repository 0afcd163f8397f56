package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.internal.ContextScope;
import kotlinx.coroutines.internal.ScopeCoroutine;
import kotlinx.coroutines.intrinsics.UndispatchedKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;

public final class CoroutineUtilsKt {

    /**
     * Creates a scope for the given context, adding an element when the context has no
     * {@code Job.Key} entry.
     */
    public static final CoroutineScope newScope(CoroutineContext parentContext) {
        // When the context has no Job.Key element, one built by JobKt.Job is added, so the scope always
        // carries one; an existing one is kept as is.
        return new ContextScope(parentContext.get(Job.Key) == null ? parentContext.plus(JobKt.Job((Job) null)) : parentContext);
    }

    /**
     * Runs the block in a scope coroutine bound to the given continuation.
     */
    public static final <R> Object withScope(
            Function2<? super CoroutineScope, ? super Continuation<? super R>, ? extends Object> block,
            Continuation<? super R> continuation) {
        ScopeCoroutine coroutine = new ScopeCoroutine<>(continuation.getContext(), continuation);
        Object result = UndispatchedKt.startUndispatchedOrReturn(coroutine, coroutine, block);
        // When the block suspends, DebugProbesKt.probeCoroutineSuspended gets the continuation before the suspended marker goes
        // back to the caller.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }
}
