/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: a vertical list on the platform ListView. Its adapter creates and binds view holders,
 * the list redraws on the adapter's notify calls and, as in the library, learns of a new row count only from
 * notifyDataSetChanged and notifyItemRemoved; item decorations draw over the rows.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class RecyclerView extends ListView {
    private final ArrayList<ItemDecoration> _decorations = new ArrayList<>();

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // rows are separated by item decorations, not by the list's own divider
        setDivider(null);
        setDividerHeight(0);
    }

    /** The list is always vertical, so the layout manager changes nothing. */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    public void setAdapter(Adapter<?> adapter) {
        setAdapter(adapter == null ? null : adapter._bridge);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        _decorations.add(decoration);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Here onDraw runs after the rows, so it paints over them. The library calls onDraw before
        // it draws the children, and onDrawOver after.
        for (ItemDecoration decoration : _decorations) {
            decoration.onDraw(canvas, this);
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas canvas, RecyclerView parent) {
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int _position = -1;
        int _viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The adapter position this holder was last bound to. */
        public final int getPosition() {
            return _position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final WeakHashMap<View, VH> _holders = new WeakHashMap<>();
        // the count the list was last told of, so rows change only on a notify call
        private int _count = -1;

        private final BaseAdapter _bridge = new BaseAdapter() {
            @Override
            public int getCount() {
                if (_count < 0) {
                    _count = getItemCount();
                }
                return _count;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return Adapter.this.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int viewType = getItemViewType(position);
                VH holder = convertView == null ? null : _holders.get(convertView);
                if (holder == null || holder._viewType != viewType) {
                    holder = onCreateViewHolder(parent, viewType);
                    holder._viewType = viewType;
                    _holders.put(holder.itemView, holder);
                }
                holder._position = position;
                onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            _count = getItemCount();
            _bridge.notifyDataSetChanged();
        }

        /** Rows that change in place leave the count the list knows as it was, as in the library. */
        public final void notifyItemChanged(int position) {
            // The position is ignored and every visible row is bound again; the library binds only
            // the changed row again.
            _bridge.notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            _bridge.notifyDataSetChanged();
        }

        /** The list knows of one row less. */
        public final void notifyItemRemoved(int position) {
            _count--;
            _bridge.notifyDataSetChanged();
        }
    }
}
