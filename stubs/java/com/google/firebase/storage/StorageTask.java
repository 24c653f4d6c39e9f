// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): a transfer as a Task whose
// listener methods return the StorageTask itself, plus progress listeners. The transfer is done when
// the task is made; success, failure, completion and progress listeners are called on the main looper.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Wraps a TaskCompletionSource that the storage reference completes before handing the task out,
 * so success, failure and completion listeners go straight to that inner task; no cancel or pause
 * is offered, so isCanceled stays false.
 */
public abstract class StorageTask<TSnapshot> extends Task<TSnapshot> {
    private final TaskCompletionSource<TSnapshot> source = new TaskCompletionSource<>();
    /** The last progress reported, null until the transfer has moved. */
    private TSnapshot progress;

    /** Ends the task with its final snapshot; progress listeners see that snapshot. */
    void succeed(TSnapshot snapshot) {
        progress = snapshot;
        source.setResult(snapshot);
    }

    void fail(Exception exception) {
        source.setException(exception);
    }

    private Task<TSnapshot> task() {
        return source.getTask();
    }

    public StorageTask<TSnapshot> addOnProgressListener(@NonNull final OnProgressListener<? super TSnapshot> listener) {
        // Unlike Firebase, which reports progress repeatedly while bytes move, this reports once,
        // with the final snapshot, and only after success; a failed transfer never calls the
        // listener.
        final TSnapshot snapshot = progress;
        if (snapshot != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(snapshot);
                }
            });
        }
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TSnapshot> addOnCompleteListener(@NonNull final OnCompleteListener<TSnapshot> listener) {
        task().addOnCompleteListener(new OnCompleteListener<TSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<TSnapshot> task) {
                listener.onComplete(StorageTask.this);
            }
        });
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TSnapshot> addOnSuccessListener(@NonNull OnSuccessListener<? super TSnapshot> listener) {
        task().addOnSuccessListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TSnapshot> addOnSuccessListener(@NonNull Executor executor,
                                                       @NonNull OnSuccessListener<? super TSnapshot> listener) {
        task().addOnSuccessListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TSnapshot> addOnSuccessListener(@NonNull Activity activity,
                                                       @NonNull OnSuccessListener<? super TSnapshot> listener) {
        task().addOnSuccessListener(activity, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TSnapshot> addOnFailureListener(@NonNull OnFailureListener listener) {
        task().addOnFailureListener(listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TSnapshot> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        task().addOnFailureListener(executor, listener);
        return this;
    }

    @NonNull
    @Override
    public StorageTask<TSnapshot> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        task().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return task().isCanceled();
    }

    @Override
    public TSnapshot getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> TSnapshot getResult(@NonNull Class<X> exceptionType) throws X {
        return task().getResult(exceptionType);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }
}
