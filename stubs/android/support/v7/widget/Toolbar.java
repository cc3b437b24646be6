/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: the platform Toolbar, set as the action bar by AppCompatActivity.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
