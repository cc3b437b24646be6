/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: the vertical layout, which is the only one the RecyclerView stand-in has.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
