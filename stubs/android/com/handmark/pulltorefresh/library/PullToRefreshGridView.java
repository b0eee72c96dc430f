// Stand-in for Android-PullToRefresh's PullToRefreshGridView (a small working replacement): a
// pull-to-refresh GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // the layout's grid attributes (numColumns, spacing...) apply to the inner grid
        GridView grid = new GridView(context, attrs);
        grid.setId(View.NO_ID);
        return grid;
    }
}
