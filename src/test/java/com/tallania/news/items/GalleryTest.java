/*
 * Opens gallery item 600001 from the home list into GIFActivity and checks that paging moves the
 * title and the checked dot together.
 */
package com.tallania.news.items;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.tallania.news.GIFActivity;
import com.tallania.news.quanjiao.R;

import org.junit.Test;

/** J13 gallery (type 15) in GIFActivity with getmagma. */
public class GalleryTest extends ItemTestCase {

    @Test
    public void galleryPagesItsPicturesWithTitleAndDots() {
        GIFActivity a = open(GIFActivity.class, tap(listItem("gethomelist", null, "600001"), "gethomelist", null));
        ViewPager pager = a.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        RadioGroup dots = a.findViewById(R.id.radio_group);
        // Two pictures give two pages and two dots.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.header).getVisibility());
        assertEquals(2, dots.getChildCount());
        assertEquals("图集：油菜花开", text(a, R.id.title));
        pager.setCurrentItem(1);
        assertEquals("图集：志愿者在行动", text(a, R.id.title));
        // The checked dot's id equals the page index: page 1 checks id 1.
        assertEquals(1, dots.getCheckedRadioButtonId());
    }
}
