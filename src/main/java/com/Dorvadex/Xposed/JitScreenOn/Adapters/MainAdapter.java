package com.Dorvadex.Xposed.JitScreenOn.Adapters;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dorvadex.Shared.ImageLoader;
import com.Dorvadex.Shared.Listeners.ClickListener;
import com.Dorvadex.Shared.Log.ClassLogger;
import com.Dorvadex.Shared.SparseBooleanArrayParcelable;
import com.Dorvadex.Shared.ThemeAttributeResolver;
import com.Dorvadex.Shared.Utils.Utils;
import com.Dorvadex.Xposed.JitScreenOn.Data.ScreenOnApp;
import com.Dorvadex.Xposed.JitScreenOn.R;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the app list; selection state lives in the shared sparse array keyed by
 * list position, so positions must stay aligned with _items.
 */
public class MainAdapter extends RecyclerView.Adapter<MainAdapter.ItemViewHolder> {
    private static final String TAG = "MainAdapter";
    private ClassLogger _logger = new ClassLogger(MainAdapter.class, "UI");

    private AppCompatActivity _activity;
    private ArrayList<ScreenOnApp> _items;
    private SparseBooleanArrayParcelable _sparseBooleanArray;

    private PackageManager _packageManager;
    private ClickListener _clickListener;

    /**
     * Each adapter has its own loader, which goes with the adapter and its activity.
     */
    public ImageLoader _imageLoader;

    public MainAdapter(Fragment fragment,
                       ArrayList<ScreenOnApp> dataSource,
                       SparseBooleanArrayParcelable sparseBooleanArray){
        _activity = (AppCompatActivity) fragment.getActivity();
        _packageManager = _activity.getPackageManager();
        _sparseBooleanArray = sparseBooleanArray;
        _items = dataSource;

        try{
            // The fragment itself must implement ClickListener; any other fragment fails here with
            // a descriptive ClassCastException.
            _clickListener = (ClickListener) fragment;
        } catch (ClassCastException e){
            throw new ClassCastException(fragment.toString() + " must implement ClickListener");
        }

        _imageLoader = new ImageLoader(_activity, ThemeAttributeResolver.getListPreferredItemHeight(_activity)){
            @Override
            protected Bitmap processBitmap(Object data) {
                // Keys passed to loadImage are package names, so data is always a String here.
                final String packageName = (String) data;
                Bitmap bitmap = null;
                try {
                    Drawable appIcon = _packageManager.getApplicationIcon(packageName);
                    // Any drawable type, adaptive and vector icons too, is drawn into a bitmap.
                    bitmap = Utils.drawableToBitmap(appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    // An uninstalled package yields a null bitmap instead of an exception.
                    e.printStackTrace();
                }
                return bitmap;
            }
        };
        _imageLoader.setLoadingImage(R.drawable.transparent_background);
        // Gives the icon cache 0.1 as its size fraction and attaches it to the activity's fragment
        // manager.
        _imageLoader.addImageCache(_activity.getSupportFragmentManager(), 0.1f);
    }

    public void updateItems(ArrayList<ScreenOnApp> items){
        // Clears and refills the caller's list in place, since _items is the same list object
        // passed to the constructor.
        _items.clear();
        _items.addAll(items);
        // The list may have grown or shrunk, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so stable ids cannot distinguish items.
        return 0L;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_view, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Modify item view properties.
        final ScreenOnApp screenOnApp = _items.get(position);

        holder._textView.setText(screenOnApp.getAppName());
        _imageLoader.loadImage(screenOnApp.getPackageName(), holder._imageView);

        // Handle 'Click' events.
        holder._container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View view) {
                // The holder's current position, which stays right after remove() even if the
                // row is not rebound.
                if(_clickListener != null)
                    _clickListener.onClick(view, holder.getPosition());
            }
        });

        // Handle 'LongClick' events.
        holder._container.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                if(_clickListener != null)
                    _clickListener.onLongClick(view, holder.getPosition());

                // Returning true consumes the long press so no ordinary click follows it.
                return true;
            }
        });

        // Both branches set the background because recycled holders keep the previous row's
        // background.
        if(isItemSelected(position)){
            // Show the selected item with the active-state background.
            holder._container.setBackgroundResource(R.drawable.bg_item_dragging_active_state);
        } else {
            // *** IMPORTANT ***
            // Since the 'RecyclerView' forces a view recycle, you must handle all views state setting within
            // 'onBindViewHolder()'. Otherwise a previously selected item will keep its background whether selected
            // or not.
            holder._container.setBackgroundResource(R.drawable.bg_item_normal_state);
        }
    }

    @Override
    public int getItemCount() {
        return _items.size();
    }

    /** Finds the specified item, toggles it and repaints the list. */
    public void toggleSelection(final int position) {
        // Deleting the key instead of storing false keeps size() equal to the selected count.
        if(_sparseBooleanArray.get(position, false)) {
            _sparseBooleanArray.delete(position);
        } else {
            _sparseBooleanArray.put(position, true);
        }

        // A full refresh is used because a toggle can affect any visible row.
        notifyDataSetChanged();
    }

    /** Clears all selections and repaints the list. */
    public void clearSelections() {
        _sparseBooleanArray.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /** Returns the number of selected items. */
    public int getSelectedItemCount() {
        return _sparseBooleanArray.size();
    }

    /** Checks if the specified item is selected. */
    public boolean isItemSelected(final int position){
        // Positions with no entry read as false.
        return _sparseBooleanArray.get(position);
    }

    /** Returns all selected items stored in the sparse array. */
    public ArrayList<Integer> getSelectedItems() {
        // Keys come back in ascending order, e.g. selections {4, 1} give [1, 4].
        final ArrayList<Integer> items = new ArrayList<>(_sparseBooleanArray.size());

        for (int i = 0; i < _sparseBooleanArray.size(); i++) {
            items.add(_sparseBooleanArray.keyAt(i));
        }

        return items;
    }

    public void selectAllItems(){
        for(int i = 0; i < _items.size(); i++){
            // Marks every current position; later list changes do not prune these keys.
            _sparseBooleanArray.put(i, true);
        }

        notifyItemRangeChanged(0, getItemCount());
    }

    public void remove(final int position){
        // Selection keys after the removed row move up with their rows, so after removing position
        // 2, a selection stored at key 3 moves to key 2.
        ArrayList<Integer> selectedItems = getSelectedItems();
        _sparseBooleanArray.clear();
        for (int selected : selectedItems) {
            if (selected != position) {
                _sparseBooleanArray.put(selected > position ? selected - 1 : selected, true);
            }
        }
        _items.remove(position);
        notifyItemRemoved(position);
    }

    // View holder class.
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout _container;
        private TextView _textView;
        private ImageView _imageView;

        public ItemViewHolder(final View view){
            super(view);

            _container = (FrameLayout) view.findViewById(R.id.container);
            _textView = (TextView) view.findViewById(android.R.id.text1);
            _imageView = (ImageView) view.findViewById(android.R.id.icon);
        }
    }
}
