package com.google.firebase.k;

import com.google.android.gms.common.internal.Objects;

/**
 * Equality and hash use only the token, so two instances with equal tokens, including both null,
 * are interchangeable as map keys.
 */
public class TokenResult {
    private String token;

    public TokenResult(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TokenResult)) {
            return false;
        } else {
            TokenResult that = (TokenResult) other;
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
