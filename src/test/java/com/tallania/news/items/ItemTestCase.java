package com.tallania.news.items;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallania.news.App;
import com.tallania.news.ServerTestCase;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.helper.Parser;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Opens items the way a list does, acts on the screens and reads back what the stand-in server holds. */
public abstract class ItemTestCase extends ServerTestCase {

    /** The row with id newsId of the list cmd/listId, as the list parses it. */
    static News listItem(String cmd, String listId, String newsId) {
        ArrayList<News> list = new ArrayList<News>();
        Parser.parseNewsList(api("cmd=" + cmd + (listId == null ? "" : "&id=" + listId) + "&size=50").toString(), 200, list, new ArrayList<News>());
        for (News n : list) if (n.getId().equals(newsId)) return n;
        throw new AssertionError(newsId + " not in " + cmd);
    }

    /** The intent a tap on the row starts (NewsListFragment.openNews). */
    static Intent tap(News news, String cmd, String listId) {
        FragmentActivity list = Robolectric.setupActivity(FragmentActivity.class);
        NewsListFragment.openNews(list, news, cmd, listId);
        return shadowOf(list).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int listId) {
        AdapterView<?> list = a.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean loginAsked(FragmentActivity a) {
        waitFor(() -> true);
        return a.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginFragment;
    }

    /** Logs in through the login dialog the screen has opened. */
    static void loginInDialog(FragmentActivity a, String name, String pwd) {
        View v = ((LoginFragment) a.getSupportFragmentManager().findFragmentByTag("login")).getDialog().getWindow().getDecorView();
        ((EditText) v.findViewById(R.id.editTextName)).setText(name);
        ((EditText) v.findViewById(R.id.editTextPwd)).setText(pwd);
        v.findViewById(R.id.btn_login).performClick();
        waitFor(() -> App.instance().getUser_2().isLogined() && a.getSupportFragmentManager().findFragmentByTag("login") == null);
    }

    /** Types text into the open comment dialog and taps send. */
    static Dialog send(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input)).setText(text);
        d.findViewById(R.id.input_send).performClick();
        return d;
    }

    /** Opens the item while the server is down, then with the server up posts a comment from the empty-comment label. */
    <T extends Activity> T commentAfterAFailedLoad(Class<T> screen, String cmd, String listId, String id) throws IOException {
        login("tester", "test123");
        Intent intent = tap(listItem(cmd, listId, id), cmd, listId);
        serverDown();
        T a = open(screen, intent);
        waitForAnswers();
        serverUp();
        click(a, R.id.comment_empty);
        send("沙发");
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static View row(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
