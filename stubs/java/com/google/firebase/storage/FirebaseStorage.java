// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): the bucket is a folder on this
// machine, the system property "firebase.storage.dir" (default: <java.io.tmpdir>/firebase-storage).
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

/**
 * Maps every storage location to a file under one local folder; getReferenceFromUrl ignores the
 * bucket named in a gs or https URL, where Firebase rejects a bucket other than the instance's.
 */
public class FirebaseStorage {
    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }

    /**
     * Takes gs://bucket/path, https://firebasestorage.googleapis.com/v0/b/bucket/o/path (path
     * URL-encoded) or a file:// URL inside the storage folder (what getDownloadUrl gives).
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String scheme = uri.getScheme();
        if ("gs".equals(scheme)) {
            return getReference().child(uri.getPath() != null ? uri.getPath() : "");
        }
        if (("http".equals(scheme) || "https".equals(scheme)) && uri.getPath() != null
                && uri.getPath().contains("/o/")) {
            String path = uri.getPath();
            return getReference().child(path.substring(path.indexOf("/o/") + 3));
        }
        if ("file".equals(scheme) && uri.getPath() != null && uri.getPath().startsWith(root.getAbsolutePath() + "/")) {
            return getReference().child(uri.getPath().substring(root.getAbsolutePath().length()));
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
    }
}
