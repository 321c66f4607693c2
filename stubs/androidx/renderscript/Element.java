package androidx.renderscript;

/** Stand-in for RenderScript's Element; only U8_4 (one ARGB pixel, 4 bytes) is used. */
public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
