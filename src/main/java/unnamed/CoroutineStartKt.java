/*
 * Starts a coroutine so that any exception thrown while creating, intercepting or dispatching its
 * first step reaches the completion continuation as a failed Result instead of the caller. All
 * three methods take the same steps. They get an unintercepted coroutine, wrap it with the
 * context's interceptor through intercepted, then resume it with Unit through
 * resumeCancellableWith. They differ only in where the coroutine comes from: an existing
 * continuation, a suspend lambda, or a lambda with a receiver.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.internal.DispatchedContinuationKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.Result;

public final class CoroutineStartKt {


    public static final void runCoroutineCatching( Continuation<? super Unit> coroutine,  Continuation<?> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(coroutine);
            Unit unit = Unit.INSTANCE;
            Result.Companion companion = Result.Companion;
            // Resuming with Unit through resumeCancellableWith goes through the interceptor, so
            // the first step may run here or be scheduled on the dispatcher.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, unit, null);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            // createFailure wraps e, so completion receives the exception as an exceptional Result
            // rather than a value.
            completion.resumeWith(ResultKt.createFailure(e));
        }

    }

    public static final <T> void startCoroutineCatching( Function1<? super Continuation<? super T>, ?> block,  Continuation<? super T> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
            Unit unit = Unit.INSTANCE;
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, unit, null);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(ResultKt.createFailure(e));
        }

    }

    public static final <R, T> void startCoroutineWithReceiverCatching( Function2<? super R, ? super Continuation<? super T>, ?> block,
            R receiver,  Continuation<? super T> completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            Unit unit = Unit.INSTANCE;
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(intercepted, unit, null);
        } catch (Throwable e) {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(ResultKt.createFailure(e));
        }

    }
}
