package androidx.renderscript;

/** Stand-in for RenderScript's Type: the 2D size of an allocation. */
public class Type {
    private final int x;
    private final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
