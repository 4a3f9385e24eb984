/*
 * Holds a screen's width and height in pixels and a navigation-bar value, all public and mutable.
 */
package com.domain;

public class DisplaySize {
    public int widthPixels;
    public int heightPixels;
    /**
     * Has the same name as the newBar intent extra that ThreadHandler.startAct fills with the
     * navigation bar height.
     */
    public int newBar;

    public DisplaySize(int widthPixels, int heightPixels, int newBar) {
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.newBar = newBar;
    }
}
