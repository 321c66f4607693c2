/*
 * Carries only allowStateLoss, whereas FragNav's own options builder also sets animations,
 * transitions, shared elements and reordering.
 */
package com.ncapdevi.fragnav;

/**
 * Stand-in for FragNav's FragNavTransactionOptions, trimmed to what the app calls. With
 * allowStateLoss the controller commits with commitAllowingStateLoss().
 */
public class FragNavTransactionOptions {
    public static final Companion Companion = new Companion();

    final boolean allowStateLoss;

    private FragNavTransactionOptions(Builder builder) {
        this.allowStateLoss = builder.allowStateLoss;
    }

    public static final class Companion {
        private Companion() {
        }

        public Builder newBuilder() {
            return new Builder();
        }
    }

    public static final class Builder {
        private boolean allowStateLoss;

        Builder() {
        }

        public Builder allowStateLoss(boolean allowStateLoss) {
            this.allowStateLoss = allowStateLoss;
            return this;
        }

        public FragNavTransactionOptions build() {
            return new FragNavTransactionOptions(this);
        }
    }
}
