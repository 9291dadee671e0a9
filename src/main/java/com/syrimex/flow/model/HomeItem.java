package com.syrimex.flow.model;

/**
 * One home tile: its label, its icon and the drawer item it opens.
 */
public class HomeItem {
    private int resString;
    private int resImage;
    private int type;

    public HomeItem(int resString, int resImage, int type) {
        this.resString = resString;
        this.resImage = resImage;
        this.type = type;
    }

    public int getResString() {
        return resString;
    }

    public int getResImage() {
        return resImage;
    }

    public int getType() {
        return type;
    }
}
