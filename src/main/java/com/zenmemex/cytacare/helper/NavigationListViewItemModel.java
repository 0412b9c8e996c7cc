/*
 * Holds one navigation row: its title and icon resource id, where zero or below means no icon.
 */
package com.zenmemex.cytacare.helper;

public class NavigationListViewItemModel {
    public final String title;
    public final int iconRes;

    public NavigationListViewItemModel(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
