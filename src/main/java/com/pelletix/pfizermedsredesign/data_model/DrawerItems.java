/*
 * Pairs a name fixed at construction with an int drawable id that the setter can replace later.
 */
package com.pelletix.pfizermedsredesign.data_model;

public class DrawerItems {

    private final String mName;
    private int mDrawableId;

    public DrawerItems(String name, int drawableId) {
        this.mName = name;
        this.mDrawableId = drawableId;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public String getName() {
        return mName;
    }

    public void setDrawableId(int drawableId) {
        this.mDrawableId = drawableId;
    }
}
