// Stand-in for Android-PullToRefresh's ILoadingLayout (a small working replacement): the
// last-updated line and picture of the refresh header and footer.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);
}
