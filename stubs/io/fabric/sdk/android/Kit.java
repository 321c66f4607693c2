package io.fabric.sdk.android;

/** Stand-in for Fabric's Kit: something Fabric.with can start. */
public abstract class Kit {
    public abstract String getIdentifier();
}
