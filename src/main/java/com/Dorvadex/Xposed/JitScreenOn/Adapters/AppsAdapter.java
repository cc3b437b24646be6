/*
 * Shows installed apps as checkable rows in a RecyclerView and moves the selected apps to the top.
 * The caller's package-name list holds the selection: row clicks add or remove names in it, and
 * each change reruns SortItems. SortItems rebuilds the displayed list _filteredData and the
 * position-keyed _sparseBooleanArray from that list. Typing in the SearchView narrows the full
 * list _items by label or package name, keeps the results unsorted and sorts them the same way,
 * and bound rows highlight the matched text. Icons load through an ImageLoader keyed by package
 * name. updateAdapter must run before any selection call, since it sets the name list and the
 * first selection array.
 */
package com.Dorvadex.Xposed.JitScreenOn.Adapters;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Dorvadex.Shared.ImageLoader;
import com.Dorvadex.Shared.Listeners.ClickListener;
import com.Dorvadex.Shared.SparseBooleanArrayParcelable;
import com.Dorvadex.Shared.ThemeAttributeResolver;
import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.R;

import java.util.ArrayList;
import java.util.Locale;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> implements SearchView.OnQueryTextListener {
    private ClickListener _clickListener;
    /**
     * Marks which positions in _filteredData are selected; SortItems replaces it each time, so its
     * keys hold only for the current ordering.
     */
    private SparseBooleanArrayParcelable _sparseBooleanArray;
    /**
     * Every app from the last updateAdapter call; each search filters this list.
     */
    private ArrayList<ApplicationInfo> _items = new ArrayList<>();
    public ImageLoader _appsImageLoader;
    private AppCompatActivity _activity;
    private PackageManager _packageManager;
    private String _lastSearchTerm;
    /**
     * What the RecyclerView shows: selected apps first, then the rest, each group in the order of
     * its source list.
     */
    private ArrayList<ApplicationInfo> _filteredData = new ArrayList<>();
    /**
     * Search results, or the full list, before sorting; SortItems starts from this copy while a
     * search narrows the list.
     */
    private ArrayList<ApplicationInfo> _unsortedFilteredData = new ArrayList<>();
    private Object _lock = new Object();
    /**
     * The same list object the caller passed in, so row clicks that add or remove names also
     * change the caller's list.
     */
    private ArrayList<String> _packageNames;

    public AppsAdapter(Fragment fragment) {
        _activity = (AppCompatActivity)fragment.getActivity();
        // The fragment must implement ClickListener, or this cast throws ClassCastException.
        _clickListener = (ClickListener)fragment;

        _packageManager = _activity.getPackageManager();
        _appsImageLoader = new ImageLoader(_activity, ThemeAttributeResolver.getListPreferredItemHeight(_activity)) {
            @Override
            protected Bitmap processBitmap(Object data) {
                Bitmap bitmap = null;

                try {
                    // The loader's data is the package name passed to loadImage. An unknown
                    // package yields a null bitmap; any drawable type is drawn into a bitmap.
                    Drawable drawable =  _packageManager.getApplicationIcon((String)data);
                    bitmap = Utils.drawableToBitmap(drawable);
                }
                catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                return bitmap;
            }
        };

        _appsImageLoader.setLoadingImage(R.drawable.transparent_background);
        _appsImageLoader.addImageCache(_activity.getSupportFragmentManager(), 0.1f);
    }

    /**
     * Both lists are refilled as copies of data, so later changes to data do not reach the
     * adapter, while packageNames is kept by reference.
     */
    public void updateAdapter(ArrayList<ApplicationInfo> data, ArrayList<String> packageNames) {
        _items.clear();
        _items.addAll(data);

        _unsortedFilteredData.clear();
        _unsortedFilteredData.addAll(data);

        _packageNames = packageNames;

        SortItems();
        notifyDataSetChanged();
    }

    /**
     * Builds _filteredData with selected apps first. Example: source [A, B, C, D] with C selected:
     * position 2 matches, lastSelectedPosition becomes 0, C is removed and reinserted at 0, giving
     * [C, A, B, D], and then index 0 is marked in the new selection array. Selected apps keep
     * their relative order.
     */
    private void SortItems() {
        // A fresh array drops any marks made by toggleSelection; marks come only from
        // _packageNames.
        _sparseBooleanArray = new SparseBooleanArrayParcelable();
        ArrayList<ApplicationInfo> array = new ArrayList<>();
        array.addAll(isInSearch() ? _unsortedFilteredData : _items);

        int lastSelectedPosition = 0;
        int position;
        ApplicationInfo item;
        int count = array.size();

        // With no selected names, the source order is kept and nothing is marked.
        if (_packageNames != null && _packageNames.size() > 0) {
            lastSelectedPosition = -1;

            // Each selected item is reinserted at index lastSelectedPosition ≤ position. Only the
            // items between shift right, so the item after position stays where the loop reads it
            // next.
            for(position = 0; position < count; position++) {
                item = array.get(position);

                if (isContains(item.packageName, _packageNames)) {
                    lastSelectedPosition++;
                    array.remove(position);
                    array.add(lastSelectedPosition, item);
                }
            }

            // Marks the final index of every app whose package name matches a selected name,
            // ignoring case and surrounding spaces; a name with no app in the list marks nothing.
            for (String packageName : _packageNames) {
                for (int i = 0; i < array.size(); i++) {
                    if (packageName.toLowerCase().trim().equals(array.get(i).packageName.toLowerCase().trim())) {
                        _sparseBooleanArray.put(i, true);
                    }
                }
            }
        }

        // When _filteredData is the same object as _items (after an empty query), this clear and
        // refill also leaves _items sorted; the source was copied into array first, so nothing is
        // lost.
        _filteredData.clear();
        _filteredData.addAll(array);
    }

    /**
     * Membership test that ignores case and surrounding spaces; a null or empty list gives false.
     */
    private boolean isContains(String value, ArrayList<String> array) {
        boolean result = false;

        if (array == null || array.size() == 0) {
            return result;
        }

        for (String item : array) {
            if (item.toLowerCase().trim().equals(value.toLowerCase().trim())) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Infers search mode from sizes alone, so a query that matches every app counts as not
     * searching.
     */
    public boolean isInSearch() {
        return _filteredData.size() != _items.size();
    }

    /**
     * Flips one mark and redraws that row; _packageNames is untouched, so the next SortItems
     * discards this change.
     */
    public void toggleSelection(int position) {
        if (_sparseBooleanArray.get(position, false)) {
            _sparseBooleanArray.delete(position);
        }
        else {
            _sparseBooleanArray.put(position, true);
        }

        notifyItemChanged(position);
    }

    /**
     * The selected names stay, so the next sort restores these marks.
     */
    public void clearSelections() {
        _sparseBooleanArray.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns the marked positions in _filteredData, or an empty list before the first sort.
     */
    public ArrayList<Integer> getSelectedItems() {
        ArrayList<Integer> items = new ArrayList<>();

        if (_sparseBooleanArray != null) {
            for (int i = 0; i < _sparseBooleanArray.size(); i++) {
                items.add(_sparseBooleanArray.keyAt(i));
            }
        }

        return items;
    }

    /**
     * Looks up every selected name through PackageManager in the list's order; names of apps that
     * are no longer installed are logged and skipped.
     */
    public ArrayList<ApplicationInfo> getSelectedApps() {
        ArrayList<ApplicationInfo> items = new ArrayList<>();

        for (String packageName : _packageNames) {
            try {
                ApplicationInfo appInfo = _packageManager.getApplicationInfo(packageName, 0);

                if (appInfo != null) {
                    items.add(appInfo);
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    public boolean isItemSelected(int position) {
        return _sparseBooleanArray.get(position);
    }

    /**
     * Compares package names with the apps at the marked positions of _filteredData, so the answer
     * follows the current sort rather than reading _packageNames directly.
     */
    public boolean isAppSelected(ApplicationInfo app) {
        boolean selected = false;

        for (int position : getSelectedItems()) {
            ApplicationInfo selectedApp = _filteredData.get(position);

            if (selectedApp.packageName.equals(app.packageName)) {
                selected = true;
                break;
            }
        }

        return selected;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_row_view, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        final ApplicationInfo item = _filteredData.get(position);
        final String appName = item.loadLabel(_packageManager).toString().trim();
        final boolean checked = isAppSelected(item);

        holder._checkbox.setChecked(checked);
        holder._text1View.setText(appName);
        holder._text2View.setText(item.packageName);

        // Highlights the first match of the search term, ignoring case. Example: label "Google
        // Maps" with term "map" gives start 7, so characters 7 to 10 are styled.
        int startPos = indexOfSearchQuery(appName);

        if (startPos != -1) {
            TextAppearanceSpan highlightTextSpan = new TextAppearanceSpan(_activity, R.style.searchTextHiglight);
            SpannableString highlightText = new SpannableString(appName);

            highlightText.setSpan(highlightTextSpan, startPos, startPos + _lastSearchTerm.length(), 0);
            holder._text1View.setText(highlightText);
        }

        startPos = indexOfSearchQuery(item.packageName);

        if (startPos != -1) {
            TextAppearanceSpan highlightTextSpan = new TextAppearanceSpan(_activity, R.style.searchTextHiglight);
            SpannableString highlightText = new SpannableString(item.packageName);

            highlightText.setSpan(highlightTextSpan, startPos, startPos + _lastSearchTerm.length(), 0);
            holder._text2View.setText(highlightText);
        }

        // The whole row acts as the toggle: it flips the checkbox, updates the shared name list,
        // re-sorts and redraws every row, and then reports the click to the fragment with the
        // position this row had when it was bound.
        holder._frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder._checkbox.setChecked(!holder._checkbox.isChecked());

                if (holder._checkbox.isChecked()) {
                    _packageNames.add(item.packageName);
                    Toast.makeText(_activity, String.format("%s selected", appName), Toast.LENGTH_SHORT).show();
                }
                else {
                    _packageNames.remove(item.packageName);
                }

                SortItems();
                notifyDataSetChanged();

                if (_clickListener != null) {
                    _clickListener.onClick(holder._frameLayout, position);
                }
            }
        });

        // The package name becomes the data handed to processBitmap above.
        _appsImageLoader.loadImage(item.packageName, holder._imageView);
    }

    @Override
    public int getItemCount() {
        return _filteredData.size();
    }

    /*-------- Search --------*/

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled; filtering already runs on each text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (_items == null) {
            synchronized (_lock){
                _items = new ArrayList<>();
            }
        }

        // Stored for highlighting in onBindViewHolder; a null or empty term turns highlighting
        // off.
        _lastSearchTerm = newText;

        ArrayList<ApplicationInfo> results;

        // An empty query shows every app; results is then the _items object itself, not a copy.
        if (newText == null || newText.length() == 0) {
            synchronized (_lock) {
                results = _items;
            }
        }
        else {
            // Keeps apps whose lowercased label or package name contains the term. Example: "cal"
            // keeps both an app labelled Calculator and one whose package is com.android.calendar.
            String prefixString = newText.toLowerCase();

            final ArrayList<ApplicationInfo> items = new ArrayList<>();
            items.addAll(_items);

            int count = items.size();
            final ArrayList<ApplicationInfo> newItems = new ArrayList<>(count);

            for (int i = 0; i< count; i++) {
                final ApplicationInfo item = items.get(i);
                String itemName = item.loadLabel(_packageManager).toString().toLowerCase().trim();
                String packageName = item.packageName.toLowerCase().trim();

                if (itemName.contains(prefixString) || packageName.contains(prefixString)) {
                    newItems.add(item);
                }
            }

            results = newItems;
        }

        // The results become the unsorted source, and SortItems then refills _filteredData in
        // sorted order.
        _filteredData = results;
        _unsortedFilteredData.clear();
        _unsortedFilteredData.addAll(results);

        SortItems();
        notifyDataSetChanged();

        return true;
    }

    /**
     * Index of the first match, ignoring case, or -1 when there is no term or no match.
     */
    private int indexOfSearchQuery(String value) {
        return !TextUtils.isEmpty(_lastSearchTerm) ? value.toLowerCase(Locale.getDefault()).indexOf(_lastSearchTerm.toLowerCase(Locale.getDefault())) : -1;
    }

    /*-------- Holder --------*/

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView _text1View;
        private TextView _text2View;
        private ImageView _imageView;
        private CheckBox _checkbox;
        FrameLayout _frameLayout;

        public AppViewHolder(View view) {
            super(view);

            // Views are looked up once per inflated row and reused on every bind.
            _frameLayout = (FrameLayout)view.findViewById(R.id.container);
            _text1View = (TextView)view.findViewById(android.R.id.text1);
            _text2View = (TextView)view.findViewById(android.R.id.text2);
            _imageView = (ImageView)view.findViewById(android.R.id.icon);
            _checkbox = (CheckBox)view.findViewById(android.R.id.checkbox);
        }
    }
}
