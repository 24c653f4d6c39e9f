// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): told how far a transfer has got.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT state);
}
