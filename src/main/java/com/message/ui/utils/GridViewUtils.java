/*
 * Sizes a MyGridView and its cells, caching widths in two static SparseIntArrays keyed by column
 * count. The caches are shared by all callers for as long as the class stays loaded.
 */
package com.message.ui.utils;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.joysim.kmsgpublic.R;
import com.message.ui.view.MyGridView;

public final class GridViewUtils {
    static SparseIntArray mGvWidth = new SparseIntArray();
    static SparseIntArray mGvItemWidth = new SparseIntArray();

    public static void updateGridViewLayoutParams(Context context, MyGridView gridView, int maxColumn, boolean isNeedResize) {
        int childs = gridView.getAdapter().getCount();
        if (childs > 0) {
            // With fewer items than maxColumn the modulo returns childs itself, so 2 items with
            // maxColumn 3 give 2 columns and 5 items give 3.
            int columns = childs < maxColumn ? childs % maxColumn : maxColumn;
            gridView.setNumColumns(columns);
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            int width = isNeedResize ? mGvWidth.get(columns) : 0;
            // When resizing and nothing is cached, a one-column grid gets a third of the screen
            // width and wider grids get the screen width minus two padding10 margins; without
            // resizing the grid always gets that full width.
            width = width != 0 ? width : (isNeedResize ? (childs < maxColumn ? childs : maxColumn) == 1 ? UIUtils.getScreenWidth(context) / 3 : (int) (UIUtils.getScreenWidth(context) - context.getResources()
                    .getDimension(R.dimen.padding10) * 2)
                    : (int) (UIUtils.getScreenWidth(context) - context.getResources()
                            .getDimension(R.dimen.padding10) * 2));
            params.width = width;
            gridView.setLayoutParams(params);
            // Only the first width computed for each column count is stored, so later screen-width
            // changes do not alter it.
            if (mGvWidth.get(columns) == 0 && isNeedResize) {
                mGvWidth.append(columns, width);
            }
        }
    }

    /**
     * convertView must already carry AbsListView.LayoutParams for the cast. Height is set equal to
     * width, so cells are square, and every column count caches the same dimension value.
     */
    public static void updateGridViewItemLayoutParams(Context context, View convertView, int column) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
        int width = mGvItemWidth.get(column);
        if (width == 0) {
            width = (int) context.getResources()
                    .getDimension(R.dimen.notice_gridview_image_width_big);
            mGvItemWidth.append(column, width);
        }
        params.width = width;
        params.height = width;
        convertView.setLayoutParams(params);
    }
}
