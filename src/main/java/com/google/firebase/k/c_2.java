package com.google.firebase.k;

import com.google.android.gms.common.internal.Objects;

/**
 * Equality and hash use only the token, so two instances with equal tokens, including both null,
 * are interchangeable as map keys.
 */
public class c_2 {
    private String token;

    public c_2(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof c_2)) {
            return false;
        } else {
            c_2 that = (c_2) other;
            return Objects.equal(this.token, that.token);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.token});
    }

    @Override
    public String toString() {
        Objects.ToStringHelper helper = Objects.toStringHelper(this);
        helper.add("token", this.token);
        return helper.toString();
    }
}
