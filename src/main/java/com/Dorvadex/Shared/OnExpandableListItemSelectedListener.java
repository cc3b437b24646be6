/*
 * Callback receiving the group and child indexes of a selected expandable-list item.
 */
package com.Dorvadex.Shared;

public interface OnExpandableListItemSelectedListener {
    void onListItemSelect(int groupIndex, int childIndex);
}
