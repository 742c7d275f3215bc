/*
 * Lifecycle observer that resumes a waiting coroutine once the observed owner reaches the started
 * state.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlin.Result;
import kotlin.Unit;

import kotlinx.coroutines.CancellableContinuationImpl;

public final class ResumeOnStartListener implements DefaultLifecycleObserver {
    public final CancellableContinuationImpl continuation;
    
    public ResumeOnStartListener(CancellableContinuationImpl continuation) {
        this.continuation = continuation;
    }
    
    @Override
    public final void onStart(LifecycleOwner owner) {
        Result.Companion companion = Result.Companion;
        Object result = Unit.INSTANCE;
        // Unit is passed directly as the successful result value; the owner argument is not used.
        this.continuation.resumeWith(result);
    }
}
