package com.baoyz.swipemenulistview;

/**
 * Small stand-in for SwipeMenuListView's creator (that library is not served here), written from
 * FolderManagerActivity: fills the menu of each new row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
