// Stand-in for MagicIndicator's IPagerNavigator (a small working replacement): what a
// MagicIndicator shows and forwards the pager's changes to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
