/*
 * Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks), not served
 * here: the result type of FirebaseMessaging.getToken, which no call reaches in this build.
 */
package com.google.android.gms.tasks;

public abstract class Task<T> {
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);
}
