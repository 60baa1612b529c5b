package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Stand-in for the SenseTime SenseID silent-liveness SDK: a width and height in pixels.
 */
public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
