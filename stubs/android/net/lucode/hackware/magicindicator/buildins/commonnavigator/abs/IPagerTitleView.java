// Stand-in for MagicIndicator's IPagerTitleView (a small working replacement): a title (a View)
// in a CommonNavigator strip, told when its page is selected or left.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
