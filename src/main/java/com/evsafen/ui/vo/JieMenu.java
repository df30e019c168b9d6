/*
 * Plain holder for one menu row; the constructor stores every argument as given, with no checks.
 */
package com.evsafen.ui.vo;

/**
 * A row of a menu list: what it opens (activityClass, with data), its texts, icon and colour.
 */
public class JieMenu {
    public String type;
    public String title;
    public String desc;
    public String data;
    /**
     * Nothing here checks that this class is an Activity.
     */
    public Class<?> activityClass;
    public int iconResource;
    public int color;

    /**
     * data comes after activityClass here, so swapping two adjacent String-like arguments is easy
     * to get wrong.
     */
    public JieMenu(String type, String title, String desc, Class<?> activityClass, String data, int iconResource, int color) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.activityClass = activityClass;
        this.data = data;
        this.iconResource = iconResource;
        this.color = color;
    }
}
