package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Firebase Auth's FirebaseAuth. It signs nobody in: getCurrentUser() is always
 * null and signInAnonymously() returns a failed Task. An auth state listener is told the current
 * (signed-out) state once when added, as the real library does; the state never changes after.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Always null: nobody can sign in here. */
    public p getCurrentUser() {
        return null;
    }

    /** Signs nobody in: the returned Task has already failed. */
    public Task<AuthResult> signInAnonymously() {
        return Tasks.forException(new Exception("Sign-in is not available in this build"));
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listener.onAuthStateChanged(this);
    }

    /** Nothing to undo: listeners are only called when added, since the state never changes. */
    public void removeAuthStateListener(AuthStateListener listener) {
    }
}
