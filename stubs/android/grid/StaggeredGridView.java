// Stand-in for the staggered grid module `grid` (not served by any registry): a ListView whose rows each
// hold `columnCount` items of the app's adapter side by side (default 2 columns), with header and
// footer views, grid padding and item margin. Scroll listener, header/footer and adapter calls are the
// ListView ones (scroll counts are rows). An item click reports the tapped item's view with position =
// header count + the item's index in the app's adapter.
package grid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Space;

import java.util.ArrayList;
import java.util.List;

public class StaggeredGridView extends ListView {
    private int columnCount = 2;
    private int itemMargin;
    private int gridLeft, gridTop, gridRight, gridBottom;
    private ListAdapter items;
    private float downX;
    private final List<View> footers = new ArrayList<>();
    private final Rows rows = new Rows();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rows.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            rows.notifyDataSetInvalidated();
        }
    };

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        rows.notifyDataSetChanged();
    }

    public void setChildItemMargin(int margin) {
        itemMargin = margin;
        rows.notifyDataSetChanged();
    }

    public void setGridPadding(int left, int top, int right, int bottom) {
        gridLeft = left;
        gridTop = top;
        gridRight = right;
        gridBottom = bottom;
        rows.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (items != null) {
            items.unregisterDataSetObserver(observer);
        }
        items = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        super.setAdapter(adapter == null ? null : rows);
    }

    @Override
    public void addFooterView(View v, Object data, boolean isSelectable) {
        footers.add(v);
        super.addFooterView(v, data, isSelectable);
    }

    @Override
    public boolean removeFooterView(View v) {
        footers.remove(v);
        return super.removeFooterView(v);
    }

    /** Removes every footer view. */
    public void removeFooterView() {
        for (View v : new ArrayList<>(footers)) {
            removeFooterView(v);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        int row = position - getHeaderViewsCount();
        if (items == null || row < 0 || row >= rows.getCount()) {
            return super.performItemClick(view, position, id);
        }
        ViewGroup line = (ViewGroup) view;
        for (int c = 0; c < line.getChildCount(); c++) {
            View cell = line.getChildAt(c);
            int i = row * columnCount + c;
            if (i < items.getCount() && (line.getChildCount() == 1 || downX >= cell.getLeft() && downX < cell.getRight())) {
                return super.performItemClick(cell, getHeaderViewsCount() + i, items.getItemId(i));
            }
        }
        return false;
    }

    private class Rows extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : (items.getCount() + columnCount - 1) / columnCount;
        }

        @Override
        public Object getItem(int row) {
            return items.getItem(row * columnCount);
        }

        @Override
        public long getItemId(int row) {
            return items.getItemId(row * columnCount);
        }

        /**
         * Each row here is one LinearLayout of equal-weight cells, so all cells in a row share the
         * same top edge and the row is as tall as its tallest cell, unlike a real staggered grid,
         * which places each item under whichever column is currently shortest, so that columns of
         * items with different heights end at different points.
         */
        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(getContext());
            List<View> old = new ArrayList<>();
            if (line.getChildCount() == columnCount && items.getViewTypeCount() == 1) {
                for (int c = 0; c < columnCount; c++) {
                    old.add(line.getChildAt(c));
                }
            }
            line.removeAllViews();
            line.setPadding(gridLeft, row == 0 ? gridTop : 0, gridRight, row == getCount() - 1 ? gridBottom : itemMargin);
            for (int c = 0; c < columnCount; c++) {
                int i = row * columnCount + c;
                View convert = old.isEmpty() || old.get(c) instanceof Space ? null : old.get(c);
                View cell = i < items.getCount() ? items.getView(i, convert, line) : new Space(getContext());
                ViewGroup.LayoutParams lp = cell.getLayoutParams();
                LinearLayout.LayoutParams cellLp = new LinearLayout.LayoutParams(0,
                        lp != null && lp.height > 0 ? lp.height : LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                cellLp.leftMargin = c == 0 ? 0 : itemMargin;
                line.addView(cell, cellLp);
            }
            return line;
        }
    }
}
