/*
 * Shows TextWithIcon items as RecyclerView rows with an image and a title, and narrows them to
 * items whose text contains the SearchView query, ignoring case. The full list sits in _items and
 * the shown rows in _filteredItems. updateItems and addAll change the full list and then rerun
 * onQueryTextChange with the stored query, so the shown rows keep matching it. Each row's tap and
 * long press go to the ClickListener with the row's position among the shown rows.
 */
package com.Dorvadex.Shared.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dorvadex.Shared.Listeners.ClickListener;
import com.Dorvadex.Shared.R;

import java.util.ArrayList;

public class TextWithIconRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchView.OnQueryTextListener {
    private final Object _lock = new Object();
    private final Context _context;
    private final LayoutInflater _inflater;
    private ArrayList<TextWithIcon> _items;
    /**
     * Shown rows. This is the same list object as _items after an empty or null query; otherwise
     * it is a list built by onQueryTextChange.
     */
    private ArrayList<TextWithIcon> _filteredItems;
    private ClickListener _clickListener;
    private int _listPreferredItemHeight;
    /**
     * Last query received, replayed after each update. A null query shows every item.
     */
    private String _query;

    public TextWithIconRecyclerAdapter(Context context) {
        this(context, new ArrayList<TextWithIcon>(), (int) context.getResources().getDimension(R.dimen.listPreferredItemHeightSmall));
    }

    public TextWithIconRecyclerAdapter(Context context, ArrayList<TextWithIcon> items) {
        this(context, items, (int) context.getResources().getDimension(R.dimen.listPreferredItemHeightSmall));
    }

    public TextWithIconRecyclerAdapter(Context context, ArrayList<TextWithIcon> items, int listPreferredItemHeight) {
        _context = context;
        _inflater = LayoutInflater.from(context);
        _listPreferredItemHeight = listPreferredItemHeight;
        _items = items;
        _filteredItems = items;
    }

    /**
     * Refills the existing lists in place rather than adopting newItems, so a list handed to the
     * constructor is changed too. newItems itself is taken only when _items is null.
     */
    public void updateItems(ArrayList<TextWithIcon> newItems) {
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

    public void addAll(ArrayList<TextWithIcon> newItems) {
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

    public TextWithIcon getItem (int position) {
        return _filteredItems.get(position);
    }

    /**
     * Removes by position among the shown rows, then takes the same object out of the full list.
     * TextWithIcon does not override equals, so this matches by identity.
     */
    public void remove (int position) {
        TextWithIcon item = _filteredItems.remove(position);
        _items.remove(item);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = _inflater.inflate(R.layout.text_with_image_row_view, viewGroup, false);
        TextWithIconViewHolder viewHolder = new TextWithIconViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextWithIconViewHolder textWithIconViewHolder = (TextWithIconViewHolder) viewHolder;
        TextWithIcon item = _filteredItems.get(position);

        // The icon is set from the item's resource id on every bind, so a recycled row does not
        // keep the previous item's image.
        textWithIconViewHolder.getIcon().setImageResource(item.getIconResourceId());
        textWithIconViewHolder.getTitle().setText(item.getText());
    }

    @Override
    public int getItemCount() {
        return _filteredItems.size();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Matches on the item's text only, and the match may fall anywhere in it. With texts Map and
     * Camera, the query "MA" becomes "ma" and keeps both. An item with null text would fail at
     * toLowerCase, so text must be set before a non-empty query.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<TextWithIcon> results;
        _query = newText;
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
            ArrayList<TextWithIcon> items = new ArrayList<>();
            // The loop works on this copy, so its count stays fixed during the pass.
            items.addAll(_items);

            final int count = items.size();
            final ArrayList<TextWithIcon> newItems = new ArrayList<>(count);
            String filterableItem;

            for (int i = 0; i < count; i++) {
                TextWithIcon item = items.get(i);
                filterableItem = item.getText().toLowerCase();

                if (filterableItem.contains(prefixString)) {
                    newItems.add(item);
                }
            }
            results = newItems;
        }
        synchronized (_lock) {
            // Swapped under the same lock that updateItems and addAll hold.
            _filteredItems = results;
        }
        // the rows shown may differ anywhere, in number too
        notifyDataSetChanged();
        return true;
    }

    /**
     * An inner, non-static class, so instances are made through an adapter, as adapter.new
     * TextWithIcon(). Both fields start unset, with the text null.
     */
    public class TextWithIcon {
        private int _iconResourceId;
        private String _text;

        public int getIconResourceId() {
            return _iconResourceId;
        }

        public void setIconResourceId(int iconResourceId) {
            this._iconResourceId = iconResourceId;
        }

        public String getText() {
            return _text;
        }

        public void setText(String _text) {
            this._text = _text;
        }
    }

    class TextWithIconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView _icon;
        private TextView _title;

        public TextWithIconViewHolder(View itemView) {
            super(itemView);
            itemView.setMinimumHeight(_listPreferredItemHeight);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The row layout must hold an ImageView with android.R.id.icon and a TextView with
            // android.R.id.text1.
            _icon = (ImageView) itemView.findViewById(android.R.id.icon);
            _title = (TextView) itemView.findViewById(android.R.id.text1);
        }

        public ImageView getIcon() {
            return _icon;
        }

        public TextView getTitle() {
            return _title;
        }

        @Override
        public void onClick(View view) {
            if (_clickListener != null) {
                // The position counts among the shown rows; getItem maps it to the item.
                _clickListener.onClick(view, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (_clickListener != null) {
                _clickListener.onLongClick(view, getPosition());
            }
            // Consumes the long press, so no ordinary click follows it.
            return true;
        }
    }
}
