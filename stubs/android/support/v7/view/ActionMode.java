/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: a contextual action mode; AppCompatActivity runs it on the platform's one.
 */
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public abstract class ActionMode {
    public abstract MenuInflater getMenuInflater();

    public abstract void setTitle(CharSequence title);

    public abstract void finish();

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }
}
