// Stand-in for MagicIndicator's IPagerIndicator (a small working replacement): the indicator (a
// View laid over the titles) of a CommonNavigator, given the titles' bounds and the pager's
// position.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
