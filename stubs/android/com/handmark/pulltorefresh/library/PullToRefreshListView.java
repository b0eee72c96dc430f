// Stand-in for Android-PullToRefresh's PullToRefreshListView (a small working replacement): a
// pull-to-refresh ListView. As in the original, the list's first row belongs to the refresh
// header (here an empty, unselectable row), so item click positions count it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // the layout's list attributes (divider, selector...) apply to the inner list
        ListView list = new ListView(context, attrs);
        list.setId(View.NO_ID);
        View headerRow = new View(context);
        headerRow.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        list.addHeaderView(headerRow, null, false);
        list.setHeaderDividersEnabled(false);
        return list;
    }
}
