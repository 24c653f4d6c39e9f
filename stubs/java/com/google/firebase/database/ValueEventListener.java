// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the listener for a
// location's whole value, called on the main thread with the current data and after every change.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
