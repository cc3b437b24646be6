/*
 * Shows a list of strings as RecyclerView rows and narrows them to those containing the text typed
 * into a SearchView, ignoring case. The adapter keeps the full list in _items and the shown rows
 * in _filteredItems. updateItems and addAll change the full list and then rerun onQueryTextChange
 * with the stored query, so the shown rows keep following the last query. Row taps and long
 * presses go to the ClickListener with the row's position among the shown rows.
 */
package com.Dorvadex.Shared.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Dorvadex.Shared.Listeners.ClickListener;
import com.Dorvadex.Shared.R;

import java.util.ArrayList;

public class TextRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchView.OnQueryTextListener {
    private final Object _lock = new Object();
    private final Context _context;
    private final LayoutInflater _inflater;
    private ArrayList<String> _items;
    /**
     * Rows on screen. After an empty or null query this is the same list object as _items;
     * otherwise it is a new list built by onQueryTextChange.
     */
    private ArrayList<String> _filteredItems;
    private ClickListener _clickListener;
    private int _listPreferredItemHeight;
    /**
     * Last query received. It is null until the first one arrives, and null counts as empty, so
     * every item is shown.
     */
    private String _query;

    public TextRecyclerAdapter(Context context) {
        this(context, new ArrayList<String>(), (int) context.getResources().getDimension(R.dimen.listPreferredItemHeightSmall));
    }

    public TextRecyclerAdapter(Context context, ArrayList<String> items) {
        this(context, items, (int) context.getResources().getDimension(R.dimen.listPreferredItemHeightSmall));
    }

    public TextRecyclerAdapter(Context context, ArrayList<String> items, int listPreferredItemHeight) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _listPreferredItemHeight = listPreferredItemHeight;
        _items = items;
        // Both fields share the caller's list, so updateItems and addAll later change that list in
        // place.
        _filteredItems = items;
    }

    public void updateItems(ArrayList<String> newItems) {
        synchronized (_lock) {
            if (_items != null) {
                _items.clear();
                _items.addAll(newItems);
                _filteredItems.clear();
                _filteredItems.addAll(newItems);
            } else {
                _items = newItems;
                _filteredItems = newItems;
            }
        }
        // the rows shown keep to the current query; the list is told of the whole change
        onQueryTextChange(_query);
    }

    /**
     * Appends to the full list; the rows shown are then filtered again by the current query.
     */
    public void addAll(ArrayList<String> newItems) {
        synchronized (_lock) {
            if (_items != null) {
                _items.addAll(newItems);
                // Both fields may refer to the same list
                if (_filteredItems != _items) {
                    _filteredItems.addAll(newItems);
                }
            } else {
                _items = newItems;
                _filteredItems = newItems;
            }
        }
        onQueryTextChange(_query);
    }

    public void setClickListener(ClickListener clickListener){
        _clickListener = clickListener;
    }

    public String getItem (int position) {
        return _filteredItems.get(position);
    }

    /**
     * The position counts among the shown rows. The string taken out there is then removed from
     * the full list by equality, which drops its first equal entry.
     */
    public void remove (int position) {
        String item = _filteredItems.remove(position);
        _items.remove(item);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = _inflater.inflate(R.layout.text_row_view, viewGroup, false);
        TextViewHolder viewHolder = new TextViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
        String item = _filteredItems.get(position);

        textViewHolder.getTitle().setText(item);
    }

    @Override
    public int getItemCount() {
        return _filteredItems.size();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every change, so submitting just reports the event as
        // handled.
        return true;
    }

    /**
     * Builds the shown list by a case-insensitive substring match anywhere in the item, not only
     * at its start. With items Cab, abc and xyz, the query "Ab" becomes "ab" and keeps Cab and
     * abc.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<String> results;
        _query = newText;
        // A null full list becomes empty here, so the copy below and getItemCount do not fail.
        if (_items == null) {
            synchronized (_lock) {
                _items = new ArrayList<>();
            }
        }
        if (newText == null || newText.length() == 0) {
            synchronized (_lock) {
                results = _items;
            }
        } else {
            String prefixString = newText.toLowerCase();
            ArrayList<String> items = new ArrayList<>();
            // The match loop walks a copy taken here, so its count stays fixed while it runs.
            items.addAll(_items);

            final int count = items.size();
            final ArrayList<String> newItems = new ArrayList<>(count);
            String filterableItem;

            for (int i = 0; i < count; i++) {
                String item = items.get(i);
                filterableItem = item.toLowerCase();

                if (filterableItem.contains(prefixString)) {
                    newItems.add(item);
                }
            }
            results = newItems;
        }
        synchronized (_lock) {
            _filteredItems = results;
        }
        // the rows shown may differ anywhere, in number too
        notifyDataSetChanged();
        return true;
    }

    class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView _title;

        public TextViewHolder(View itemView) {
            super(itemView);
            itemView.setMinimumHeight(_listPreferredItemHeight);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The row layout must hold a TextView with the id android.R.id.text1.
            _title = (TextView) itemView.findViewById(android.R.id.text1);
        }

        public TextView getTitle() {
            return _title;
        }

        @Override
        public void onClick(View view) {
            if (_clickListener != null) {
                // The position is among the shown rows, so listeners should map it back with
                // getItem.
                _clickListener.onClick(view, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (_clickListener != null) {
                _clickListener.onLongClick(view, getPosition());
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
