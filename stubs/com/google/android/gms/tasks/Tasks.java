// Stand-in for Play services' Tasks (not served by any registry here): makes a Task that has
// already completed successfully.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result);
    }
}
