/*
 * Robolectric tests of channel management and its sync. The home screen's "+" button starts
 * ChannelActivity for a result, and the test drives that screen's tab and other-channel lists. It
 * then hands the result code and intent back to MainActivity through receiveResult and checks the
 * rebuilt tabs, the pager and ChannelManage's stored lists. openChannels needs main to be set, and
 * close needs the request saved by the latest openChannels. The sync tests write ChannelManage's
 * table directly, then replay getnav answers into onHttpFinished or call loadChannel. They check
 * when the user's table is kept and when it is reset.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.tallania.news.fragments.HomeMainFragment2;
import com.tallania.news.helper.ChannelManage;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenvedor.library.net.FlashHttp;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** J5 channel management (the "+" button, ChannelActivity, result codes 10/11/12) and the sync. */
public class ChannelTest extends HomeTestCase {

    private MainActivity main;
    private IntentForResult request;

    private ChannelActivity openChannels() {
        main.findViewById(R.id.main_cateMoreBtn).performClick();
        // The request is kept so close can hand the result back with the same intent.
        // ChannelActivity is built from that intent, so it sees the extras MainActivity set.
        request = shadowOf(main).getNextStartedActivityForResult();
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, request.intent).setup().get();
        waitFor(() -> true);
        return channels;
    }

    private static void tap(Activity channels, int list, int position, boolean longPress) {
        RecyclerView view = (RecyclerView) channels.findViewById(list);
        // A view holder exists only once the RecyclerView has laid out that position, so the wait
        // comes before taking itemView.
        waitFor(() -> view.findViewHolderForAdapterPosition(position) != null);
        android.view.View item = view.findViewHolderForAdapterPosition(position).itemView;
        if (longPress) item.performLongClick(); else item.performClick();
        waitFor(() -> true);
    }

    /** Hands the channel screen's result back to the home screen, as the system does. */
    private void close(ChannelActivity channels) {
        // receiveResult delivers the code and data to MainActivity's onActivityResult, as the
        // system would when the channel screen finishes.
        shadowOf(main).receiveResult(request.intent, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        waitFor(() -> true);
    }

    private static List<String> names(List<ChannelItem> channels) {
        List<String> names = new ArrayList<String>();
        for (ChannelItem item : channels) names.add(item.getName());
        return names;
    }

    @Test
    public void addingAndMovingAChannelRebuildsTheTabs() {
        main = startMain();
        ChannelActivity channels = openChannels();
        tap(channels, R.id.views_channel_other, 0, false); // 记者风采 joins the tabs at the end
        // After the add there are 7 tabs (0 to 6), so position 6 is the channel just added.
        tap(channels, R.id.views_channel_user, 6, true);   // and moves one place forward
        channels.onBackPressed();
        assertEquals(HomeMainFragment2.CHANNELRESULT, shadowOf(channels).getResultCode());
        close(channels);
        assertEquals(Arrays.asList("*推荐", "点播", "时政", "直播", "聚焦", "记者风采", "微视频"), tabs(main));
        assertEquals(7, pager(main).getAdapter().getCount());
        assertEquals(Arrays.asList("推荐", "点播", "时政", "直播", "聚焦", "记者风采", "微视频"),
                names(ChannelManage.getManage().getUserChannel()));
    }

    @Test
    public void openingAChannelJumpsToItsTab() {
        main = startMain();
        ChannelActivity channels = openChannels();
        // Opening a tab without changes gives NO_CHANNELRESULT, and the pager moves to position 3.
        tap(channels, R.id.views_channel_user, 3, false); // no change: 11, jump to 直播
        assertEquals(HomeMainFragment2.NO_CHANNELRESULT, shadowOf(channels).getResultCode());
        close(channels);
        assertEquals(3, pager(main).getCurrentItem());

        channels = openChannels();
        channels.findViewById(R.id.views_channel_edit).performClick();
        // Edit mode turns taps into removals, so the channel at index 2 leaves the tabs.
        tap(channels, R.id.views_channel_user, 2, false); // edit mode: 时政 leaves the tabs
        channels.findViewById(R.id.views_channel_edit).performClick();
        // After the removal, index 3 is 聚焦; a changed list gives CHANNELRESULT_POSITION, which
        // rebuilds the tabs and jumps to 3.
        tap(channels, R.id.views_channel_user, 3, false); // changed: 12, rebuild and jump to 聚焦
        assertEquals(HomeMainFragment2.CHANNELRESULT_POSITION, shadowOf(channels).getResultCode());
        close(channels);
        assertEquals(Arrays.asList("推荐", "点播", "直播", "*聚焦", "微视频"), tabs(main));
        assertEquals(3, pager(main).getCurrentItem());
    }

    private static void save(List<ChannelItem> user, List<ChannelItem> other) {
        ChannelManage manage = ChannelManage.getManage();
        // The table is cleared before both lists are saved, so the saved lists stand alone.
        manage.deleteAllChannel();
        manage.saveUserChannel(user);
        manage.saveOtherChannel(other);
    }

    @Test
    public void aTableWithoutTabsIsKeptUntilTheServersListArrives() {
        waitFor(() -> !ChannelManage.getManage().getAllChannel().isEmpty());
        List<String> channels = names(ChannelManage.getManage().getAllChannel());
        // An empty tab list with all channels among the others is saved.
        save(new ArrayList<ChannelItem>(), ChannelManage.getManage().getAllChannel());
        // Clearing the singleton makes getManage build a new manager from the saved table, as at a
        // new start.
        ChannelManage.channelManage = null; // a new start, whose getnav is not yet answered
        startMain();
        ChannelManage manage = ChannelManage.getManage();
        assertEquals(channels, names(manage.getOtherChannel()));
        // loadChannel asks the server for getnav, which fills the empty tab list with the server's
        // six tabs.
        manage.loadChannel();
        waitFor(() -> !manage.getUserChannel().isEmpty());
        assertEquals(Arrays.asList("推荐", "点播", "时政", "直播", "聚焦", "微视频"), names(manage.getUserChannel()));
    }

    @Test
    public void syncResetsTheTableOnlyWhenTheServersListsDiffer() {
        waitFor(() -> !ChannelManage.getManage().getAllChannel().isEmpty());
        ChannelManage manage = ChannelManage.getManage();
        List<String> serverTabs = names(manage.getUserChannel());
        List<String> serverOthers = names(manage.getOtherChannel());
        StringBuilder nav = new StringBuilder();
        // getnav is fetched once so the same answer can be replayed into onHttpFinished without
        // waiting.
        int code = new FlashHttp().get(Protocol.genPageUrl("getnav", "", 1, 100), nav);

        // moving a channel out of the tabs is no difference: the user's choice stays
        List<ChannelItem> user = manage.getUserChannel();
        // Index 5 of the tabs moves to the front of the other list, leaving the first five tabs.
        List<ChannelItem> other = manage.getOtherChannel();
        other.add(0, user.remove(5));
        save(user, other);
        manage.onHttpFinished("getnav", nav.toString(), code, 100);
        assertEquals(serverTabs.subList(0, 5), names(manage.getUserChannel()));

        // a channel the server no longer has (here renamed): the next sync resets the table
        other.get(1).setName("旧频道");
        // Renaming the second other channel leaves the table with a channel the server does not
        // list. The next sync therefore restores the server's tabs and others.
        save(user, other);
        manage.loadChannel();
        waitFor(() -> names(manage.getUserChannel()).equals(serverTabs));
        assertEquals(serverOthers, names(manage.getOtherChannel()));

        // no answer: a filled table stays, an empty one gets the built-in channels
        manage.onHttpFinished("getnav", "", -1, 100);
        // An answer with code -1 and no body leaves a filled table as it was.
        assertEquals(serverTabs, names(manage.getUserChannel()));
        manage.deleteAllChannel();
        manage.onHttpFinished("getnav", "", -1, 100);
        // With the table emptied, the same empty answer fills it with the built-in six tabs and 23
        // other channels.
        assertEquals(Arrays.asList("推荐", "点播", "时政", "直播", "聚焦", "知天下"), names(manage.getUserChannel()));
        assertEquals(23, manage.getOtherChannel().size());
    }
}
