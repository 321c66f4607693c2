package androidx.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library's RenderScript context. No native RenderScript
 * runs here; the scripts made from it work on plain pixel arrays (see ScriptIntrinsicBlur).
 */
public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
