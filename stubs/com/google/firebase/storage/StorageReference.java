// Stand-in for the file store client's reference: a path under the local folder
// <java.io.tmpdir>/chatbuzz-storage; putBytes writes the file there.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String child) {
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        File file = new File(new File(System.getProperty("java.io.tmpdir"), "chatbuzz-storage"), path);
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // The task is already complete when putBytes returns, and its URL is a local file URI
            // rather than a remote download URL.
            task.succeed(new UploadTask.TaskSnapshot(Uri.fromFile(file)));
        } catch (IOException e) {
            task.fail(e);
        }
        return task;
    }
}
