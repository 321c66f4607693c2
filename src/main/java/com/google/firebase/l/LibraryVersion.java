/*
 * Immutable name and version pair whose equality and hash cover both strings, so the registrar's
 * HashSet keeps one entry per distinct pair and repeated registrations collapse.
 */
package com.google.firebase.l;

/**
 * One library and its version, joined by DefaultUserAgentPublisher as "name/version".
 */
public final class LibraryVersion {
    private final String libraryName;
    private final String version;

    public LibraryVersion(String name, String version) {
        this.libraryName = name;
        this.version = version;
    }

    /**
     * The library name.
     */
    public String getLibraryName() {
        return this.libraryName;
    }

    /**
     * The library version.
     */
    public String getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion that = (LibraryVersion) other;
        // Calls equals on this instance's fields, so a null name or version can throw
        // NullPointerException here, as it does in hashCode.
        return this.libraryName.equals(that.libraryName) && this.version.equals(that.version);
    }

    @Override
    public int hashCode() {
        return this.libraryName.hashCode() * 1000003 ^ this.version.hashCode();
    }
}
