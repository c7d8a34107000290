/*
 * Stand-in for the leanback library's HorizontalGridView, which no registry serves here: a
 * RecyclerView that a layout can inflate and that lays its items out in one horizontal row.
 */
package android.support.v17.leanback.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HorizontalGridView extends RecyclerView {

    public HorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always one row; leanback's HorizontalGridView can lay out several rows through
        // setNumRows.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
