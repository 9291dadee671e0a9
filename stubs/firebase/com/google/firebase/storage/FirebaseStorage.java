// Stand-in for Firebase Storage (a cloud service that can't be reached here): the bucket is a
// local folder, <java.io.tmpdir>/firebase-storage (on a device java.io.tmpdir is the app's cache
// folder). Uploads copy the file into it under the reference's path.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root = new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    private long maxUploadRetryTimeMillis = 600000;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The reference to the bucket's root. */
    public StorageReference getReference() {
        return new StorageReference(root, "");
    }

    /** Kept for form: a local copy either works at once or fails, so it is never retried. */
    public void setMaxUploadRetryTimeMillis(long maxUploadRetryTimeMillis) {
        this.maxUploadRetryTimeMillis = maxUploadRetryTimeMillis;
    }
}
