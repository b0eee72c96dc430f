package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build's own wiring: the ids that the hand-kept library R holds as numbers resolve in the app's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuildWiringTest {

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
