package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseUser (obfuscated p). No user ever exists here (see
 * FirebaseAuth), so no instance is created by the stand-ins.
 */
public abstract class p {
    public abstract String getUid();
}
