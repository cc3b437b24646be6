/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: an AlertDialog whose Builder keeps the title, view and buttons and sets them on create().
 */
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Unlike the library's, this AlertDialog is a platform android.app.AlertDialog, and its Builder
 * keeps only a title, a view and positive and negative buttons, with no message, item list,
 * neutral button or show().
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context _context;
        private CharSequence _title;
        private View _view;
        private CharSequence _positiveText;
        private DialogInterface.OnClickListener _positiveListener;
        private CharSequence _negativeText;
        private DialogInterface.OnClickListener _negativeListener;

        public Builder(Context context) {
            _context = context;
        }

        public Builder setTitle(CharSequence title) {
            _title = title;
            return this;
        }

        public Builder setView(View view) {
            _view = view;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _positiveText = text;
            _positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(_context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            _negativeText = text;
            _negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(_context.getText(textId), listener);
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(_context);
            if (_title != null) {
                dialog.setTitle(_title);
            }
            if (_view != null) {
                dialog.setView(_view);
            }
            if (_positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, _positiveText, _positiveListener);
            }
            if (_negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, _negativeText, _negativeListener);
            }
            return dialog;
        }
    }
}
