// Stand-in for Firebase Realtime Database (see FirebaseDatabase): the stand-in never cancels a
// listener, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
