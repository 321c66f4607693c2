package androidx.renderscript;

/**
 * Stand-in for RenderScript's ScriptIntrinsicBlur. Plain: forEach copies the input pixels to the
 * output unchanged (no blur), so a caller gets its input picture back.
 */
public class ScriptIntrinsicBlur {
    private Allocation input;
    private float radius = 5f;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Kept, but unused: this stand-in does not blur. */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void forEach(Allocation output) {
        System.arraycopy(input.pixels, 0, output.pixels, 0, Math.min(input.pixels.length, output.pixels.length));
    }

    /** Holds nothing native, so there is nothing to free. */
    public void destroy() {
    }
}
