// Stand-in for Play services' Task (not served by any registry here): the result of an operation;
// the stand-ins only hand out completed ones (Tasks.forResult).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** The listener runs on the main looper, also when the task is already complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
