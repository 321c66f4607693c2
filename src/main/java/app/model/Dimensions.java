/*
 * Immutable height and width pair that can be serialized and printed; it is set once through the
 * constructor and then only read.
 */
package app.model;

import java.io.Serializable;

public class Dimensions implements Serializable {
    private int height = 0;
    private int width = 0;

    /**
     * The constructor takes height first and width second, so swapping the arguments flips the
     * shape without any error.
     */
    public Dimensions(int height, int width) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "Dimensions{" +
                "height=" + height +
                ", width=" + width +
                '}';
    }
}
