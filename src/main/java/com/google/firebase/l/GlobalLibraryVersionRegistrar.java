package com.google.firebase.l;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide registry of library versions. getInstance() returns the single instance.
 */
public class GlobalLibraryVersionRegistrar {
    private static volatile GlobalLibraryVersionRegistrar instance;
    private final Set<LibraryVersion> versions = new HashSet<>();

    GlobalLibraryVersionRegistrar() {
    }

    /**
     * Adds the library to the set that getRegisteredVersions() returns.
     */
    public void registerVersion(String name, String version) {
        synchronized (this.versions) {
            this.versions.add(new LibraryVersion(name, version));
        }
    }

    /**
     * A snapshot of the registered versions; later registrations do not change it.
     */
    public Set<LibraryVersion> getRegisteredVersions() {
        synchronized (this.versions) {
            return Collections.unmodifiableSet(new HashSet<>(this.versions));
        }
    }

    public static GlobalLibraryVersionRegistrar getInstance() {
        GlobalLibraryVersionRegistrar registrar = instance;
        if (registrar == null) {
            synchronized (GlobalLibraryVersionRegistrar.class) {
                registrar = instance;
                if (registrar == null) {
                    registrar = new GlobalLibraryVersionRegistrar();
                    instance = registrar;
                }
            }
        }
        return registrar;
    }
}
