package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Small stand-in for SwipeMenuListView's menu (that library is not served here), written from
 * FolderManagerActivity: the items of one row's menu, left to right in the order added.
 */
public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
