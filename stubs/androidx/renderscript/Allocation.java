package androidx.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for RenderScript's Allocation: a 2D block of ARGB pixels held in a plain int array.
 * createFromBitmap copies the bitmap's pixels in, copyTo writes them back to a bitmap.
 */
public class Allocation {
    public static final int USAGE_SHARED = 0x0080;

    public enum MipmapControl {
        MIPMAP_FULL
    }

    private final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        this.pixels = new int[type.getX() * type.getY()];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /** The bitmap must have this allocation's size and be mutable. */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.getX(), 0, 0, type.getX(), type.getY());
    }

    /** Holds nothing native, so there is nothing to free. */
    public void destroy() {
    }
}
