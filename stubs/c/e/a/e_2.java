package c.e.a;

/**
 * Stand-in for FragNav's FragNavTransactionOptions (obfuscated e_2), trimmed to what the app
 * calls: e_2.k.a() = Companion.newBuilder(), builder a(boolean) = allowStateLoss(boolean),
 * builder a() = build(). With allowStateLoss the controller commits with
 * commitAllowingStateLoss().
 */
public class e_2 {
    /** FragNav's companion object (newBuilder). */
    public static final Companion k = new Companion();

    final boolean allowStateLoss;

    private e_2(a_2 builder) {
        this.allowStateLoss = builder.allowStateLoss;
    }

    public static final class Companion {
        private Companion() {
        }

        /** newBuilder() */
        public a_2 a() {
            return new a_2();
        }
    }

    /** FragNavTransactionOptions.Builder */
    public static final class a_2 {
        private boolean allowStateLoss;

        a_2() {
        }

        /** allowStateLoss(boolean) */
        public a_2 a(boolean allowStateLoss) {
            this.allowStateLoss = allowStateLoss;
            return this;
        }

        /** build() */
        public e_2 a() {
            return new e_2(this);
        }
    }
}
