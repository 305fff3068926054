// Stand-in for Google Play services' task type: push messaging needs Play services, which no
// machine here has. Only the members that the app calls.
package com.google.android.gms.tasks;

/** The outcome of an asynchronous call: a result on success, else the exception. */
public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract T getResult();

    public abstract Exception getException();

    /** The listener runs on the main looper once the task has completed. */
    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
