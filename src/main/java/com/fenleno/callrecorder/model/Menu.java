/*
 * Holds a menu entry's name together with an int kept in mResuourceIcon; the no-argument
 * constructor leaves the name null and the int zero.
 */
package com.fenleno.callrecorder.model;

public class Menu {
    private String mName;
    private int mResuourceIcon;

    public Menu(String name, int resuource) {
        this.mName = name;
        this.mResuourceIcon = resuource;
    }

    public Menu() {

    }

    public int getResuourceIcon() {
        return mResuourceIcon;
    }

    public void setResuourceIcon(int mResuourceIcon) {
        this.mResuourceIcon = mResuourceIcon;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
