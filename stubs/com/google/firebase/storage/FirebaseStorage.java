// Stand-in for Firebase Storage, the game's server, which no registry serves here: objects are files
// under storage/ in the folder that the system property firebase.stub.dir names (stubs/data by
// default); an object's path in its URL, after the bucket, is its path there.
package com.google.firebase.storage;

import android.net.Uri;

public class FirebaseStorage {

    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage();
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(Uri.parse(fullUrl).getPath());
    }
}
