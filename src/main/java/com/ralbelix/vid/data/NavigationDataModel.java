/*
 * Pairs an int icon with a name; both fields are public and can change.
 */
package com.ralbelix.vid.data;

public class NavigationDataModel {
    public int icon;
    public String name;

    public NavigationDataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
