package com.criteo.publisher.model;

/** Stand-in for Criteo's AdSize (Criteo Publisher SDK): a banner's width and height in dp. */
public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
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
