// Stand-in for Firebase Storage (see FirebaseStorage): one object, read from its file.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.nio.file.Files;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * The object's bytes; the task fails when the object is missing or larger than the limit.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        File file = new File(new File(System.getProperty("firebase.stub.dir", "stubs/data"), "storage"), path);
        try {
            if (file.length() > maxDownloadSizeBytes) {
                throw new IndexOutOfBoundsException("the maximum allowed buffer size was exceeded");
            }
            source.setResult(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
