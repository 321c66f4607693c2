package com.google.firebase.l;

/**
 * One library and its version, joined by c_2 as "name/version".
 */
public final class f_2 {
    private final String a;
    private final String b;

    public f_2(String name, String version) {
        this.a = name;
        this.b = version;
    }

    /**
     * The library name.
     */
    public String a() {
        return this.a;
    }

    /**
     * The library version.
     */
    public String b() {
        return this.b;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof f_2)) {
            return false;
        }
        f_2 that = (f_2) other;
        return this.a.equals(that.a) && this.b.equals(that.b);
    }

    @Override
    public int hashCode() {
        return this.a.hashCode() * 1000003 ^ this.b.hashCode();
    }
}
