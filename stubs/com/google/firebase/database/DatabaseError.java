// Stand-in for the Firebase Realtime Database error: the in-memory tree never fails, so none is
// ever made; the app only names the type in its listeners.
package com.google.firebase.database;

/**
 * It has no code or message, which the real error gives.
 */
public class DatabaseError {
}
