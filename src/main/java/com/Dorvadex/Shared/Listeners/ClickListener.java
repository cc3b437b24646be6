/*
 * Callback contract for a tap or long press on a list item position, optionally with its adapter
 * view.
 */
package com.Dorvadex.Shared.Listeners;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position, View adapterView);
    void onLongClick(View view, int position, View adapterView);

    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
