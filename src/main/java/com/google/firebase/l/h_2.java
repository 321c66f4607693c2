package com.google.firebase.l;

/**
 * Publishes the user-agent string built from the registered library versions.
 */
public interface h_2 {
    String a();
}
