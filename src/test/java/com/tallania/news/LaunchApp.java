/*
 * Runs the app from its launcher entry: it resolves the package's MAIN/LAUNCHER activity from the
 * manifest, builds it, advances the main looper until that screen finishes, then builds
 * MainActivity from the intent it started. After each screen settles, show draws the window into a
 * bitmap, writes it as a PNG under target, and prints the texts that are shown. Native graphics
 * mode and the fixed 360x640dp xhdpi qualifiers give real pixels at a fixed size.
 */
package com.tallania.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallania.news.quanjiao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher does (README "Start the app"; not part of the normal test run):
 * the manifest's launcher activity, FlashActivity, with App as the Application, against an
 * in-process stand-in server, through the splash to MainActivity. Saves target/launch-N-NAME.png
 * of each screen and prints the texts it shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp extends ServerTestCase {

    @Test
    public void launch() throws Exception {
        // setPackage limits resolution to this app, so another app's launcher entry cannot be
        // chosen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(App.instance().getPackageName());
        ResolveInfo info = App.instance().getPackageManager().resolveActivity(launcher, 0);
        // Setting the component makes the launched activity receive the same explicit intent a
        // launcher would send.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity splash = Robolectric.buildActivity(splashClass, launcher).setup().get();
        settle();
        show(splash, "1-splash");
        // Each pass moves the looper clock one second; the loop ends only once the splash calls
        // finish.
        while (!splash.isFinishing()) {
            idle(Duration.ofSeconds(1)); // the 跳过 countdown
        }

        Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The home screen counts as loaded once the list exists and the loading view is no longer
        // shown.
        waitFor(() -> main.findViewById(R.id.list) != null && !main.findViewById(R.id.list_loading_view).isShown());
        settle();
        show(main, "2-home");
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets the pictures arrive and be laid out (about 2 s). */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms of looper time plus 100 ms of real sleep let background image
        // loads post their results and have them laid out.
        for (int i = 0; i < 20; i++) {
            idle(Duration.ofMillis(50));
            Thread.sleep(100);
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so show must run after layout; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and writing fails if target does not
        // exist.
        File file = new File("target/launch-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println(activity.getClass().getSimpleName() + " (" + file + ") shows:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // isShown needs the view and all its ancestors to be visible, so hidden pages of the pager
        // add nothing.
        if (!view.isShown()) return;
        // Tab titles are matched before the TextView case, so they are printed with a "tab:"
        // label.
        if (view instanceof ClipPagerTitleView) {
            texts.append("\n  tab: ").append(((ClipPagerTitleView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
