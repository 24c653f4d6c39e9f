// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the error handed to
// onCancelled and to completion listeners. The in-memory database itself never refuses a read or write.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;
    private final String details;

    DatabaseError(String message, String details) {
        this.message = message;
        this.details = details;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
