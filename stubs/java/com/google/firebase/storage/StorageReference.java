package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Firebase Storage's reference to an object (see FirebaseStorage): the object is a
 * file, and its download URL is that file's URI.
 */
public class StorageReference {

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /**
     * Succeeds with the object's URI when the object exists, fails when it does not.
     */
    public Task<Uri> getDownloadUrl() {
        if (file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file.getAbsoluteFile()));
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location " + file));
    }

    @Override
    public String toString() {
        return "gs://" + file.getPath();
    }
}
