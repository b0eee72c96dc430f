package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's own wiring: the manifest's Application and launcher, and the ids the hand-kept library R pins. */
@RunWith(RobolectricTestRunner.class)
public class BuildWiringTest {

    @Test
    public void manifestStartsTheAppAndItsSplash() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(context, App.instance());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(FlashActivity.class.getName(), info.activityInfo.name);
    }

    @Test
    public void pinnedLibraryIdsNameTheAppsResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("pb", context.getResources().getResourceEntryName(org.fenvedor.library.R.id.pb));
        assertEquals("ic_launcher", context.getResources().getResourceEntryName(org.fenvedor.library.R.drawable.ic_launcher));
        View layout = LayoutInflater.from(context).inflate(org.fenvedor.library.R.layout.download_layout, null);
        assertNotNull(layout.findViewById(org.fenvedor.library.R.id.tv));
        assertNotNull(layout.findViewById(org.fenvedor.library.R.id.image));
    }
}
