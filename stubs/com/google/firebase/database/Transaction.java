// Stand-in for Firebase's Transaction (stubs/, see README): a handler's answer, to write its value
// or to abort.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {

        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {

        final boolean committed;

        private Result(boolean committed) {
            this.committed = committed;
        }
    }

    public static Result success(MutableData data) {
        // Ignores data; Firebase commits it.
        return new Result(true);
    }

    public static Result abort() {
        return new Result(false);
    }
}
