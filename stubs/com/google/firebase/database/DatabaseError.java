// Stand-in for Firebase's DatabaseError (stubs/, see README): the in-memory store never fails, so
// none is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
