package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseUser (obfuscated p). The only user is the anonymous local
 * one that FirebaseAuth.signInAnonymously() creates.
 */
public abstract class p {
    public abstract String getUid();
}
