// Stand-in for Firebase Storage (com.google.firebase:firebase-storage): a file in the storage folder on
// this machine. Transfers are done at once; their listeners are called on the main looper.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File root;
    /** Slash-separated, no leading or trailing slash; "" at the root. */
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /** pathString may hold slashes; empty segments are skipped, so "/videos/x" works. */
    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(segment);
            }
        }
        return new StorageReference(root, childPath.toString());
    }

    private File file() {
        return new File(root, path);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            copy(new java.io.ByteArrayInputStream(bytes), file());
            task.succeed(task.new TaskSnapshot(bytes.length, bytes.length));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    /** uri must be a file:// Uri. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        try {
            long size = copy(new FileInputStream(uri.getPath()), file());
            task.succeed(task.new TaskSnapshot(size, size));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    /** A file:// Uri of the stored file; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        if (!file.isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(Uri.fromFile(file.getAbsoluteFile()));
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            long size = copy(new FileInputStream(file()), destinationFile);
            task.succeed(task.new TaskSnapshot(size));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }

    private static long copy(InputStream in, File to) throws IOException {
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long total = 0;
        try (InputStream input = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                total += read;
            }
        }
        return total;
    }
}
