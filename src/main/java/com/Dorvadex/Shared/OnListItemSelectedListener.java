/*
 * Callback receiving the index of a selected list item.
 */
package com.Dorvadex.Shared;

public interface OnListItemSelectedListener {
    void onListItemSelect(int index);
}
