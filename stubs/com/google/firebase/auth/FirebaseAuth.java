package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth's FirebaseAuth, with anonymous sign-in only: nobody is signed in at
 * first; signInAnonymously() signs in a plain local user with a generated uid (as the real anonymous
 * sign-in does) and signOut() signs it out. Auth state listeners are told the current state when
 * added and again on each sign-in or sign-out. A signed-in user is only an account to register
 * purchases for: it grants nothing (purchases come from billing, their status from the
 * subscription-status server).
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    private p currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, or null. */
    public synchronized p getCurrentUser() {
        return currentUser;
    }

    /** Signs in an anonymous local user (keeps the current one if signed in already). */
    public Task<AuthResult> signInAnonymously() {
        synchronized (this) {
            if (currentUser == null) currentUser = new AnonymousUser(UUID.randomUUID().toString());
        }
        notifyListeners();
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        listener.onAuthStateChanged(this);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : copy) {
            listener.onAuthStateChanged(this);
        }
    }

    private static final class AnonymousUser extends p {
        private final String uid;

        AnonymousUser(String uid) {
            this.uid = uid;
        }

        @Override
        public String getUid() {
            return uid;
        }
    }
}
