// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the listener for the
// children of a location. previousChildName is the key of the child before this one in the query's
// order, or null when it is the first.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
