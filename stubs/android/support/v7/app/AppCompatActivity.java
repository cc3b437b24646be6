/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: an Activity whose support calls go to the platform's action bar, action mode and fragment
 * manager.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Unlike the library's class, this extends the platform Activity rather than FragmentActivity, and
 * getSupportFragmentManager returns the platform FragmentManager, so fragments are managed as
 * platform fragments.
 */
public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    /** Returns null when the platform starts no action mode. */
    public ActionMode startSupportActionMode(final ActionMode.Callback callback) {
        final ModeWrapper wrapper = new ModeWrapper();
        wrapper._mode = startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                wrapper._mode = mode;
                return callback.onCreateActionMode(wrapper, menu);
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return callback.onPrepareActionMode(wrapper, menu);
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return callback.onActionItemClicked(wrapper, item);
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                callback.onDestroyActionMode(wrapper);
            }
        });
        return wrapper._mode == null ? null : wrapper;
    }

    private static class ModeWrapper extends ActionMode {
        private android.view.ActionMode _mode;

        @Override
        public MenuInflater getMenuInflater() {
            return _mode.getMenuInflater();
        }

        @Override
        public void setTitle(CharSequence title) {
            _mode.setTitle(title);
        }

        @Override
        public void finish() {
            _mode.finish();
        }
    }
}
