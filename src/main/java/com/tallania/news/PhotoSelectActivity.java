/*
 * A full-screen pager for browsing photos, where the user marks or unmarks each photo and then
 * returns to the screen that opened it. The list is handed over through the static sListData,
 * which action() sets before the activity starts. The PhotoItem objects are the caller's own, so
 * flipping isSeleted here changes them for the caller too. Each page loads one item's local file
 * with Glide, and the running selection count in mNum is kept within
 * PhotoUploadActivity.MAX_NUM_ITEMS. onDestroy clears the static list, so every opening must go
 * through action() again.
 */
package com.tallania.news;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tallania.news.image.PhotoItem;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import java.util.ArrayList;

/**
 * Used as the pager's page listener and as the click handler for the title, finish button, check
 * mark and pager, with onClick choosing the action by view id.
 */
public class PhotoSelectActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "PhotoSelectActivity";

    private ViewPager mPager;
	private View mInfos;
	private TextView mtvIndex;
    private TextView mtvFinish;
    private TextView mtvCheck;


    /**
     * Count of selected photos, seeded from the "index" extra and moved up or down by one on each
     * accepted check toggle.
     */
    private int mNum;

	/**
	 * Holds the same list object the caller passed to action(), not a copy, so isSeleted changes
	 * made here are visible to the caller once this screen finishes.
	 */
	private static ArrayList<PhotoItem> sListData;
    private static final String STATE_POSITION = "pos";
    /**
     * Starts the screen with request code 0 after storing the list statically; if the activity is
     * started without this method and sListData is null, onCreate closes it at once.
     */
    public static void action(Activity context, ArrayList<PhotoItem> list, int pos, int num) {
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.putExtra("keyid", pos);
        intent.putExtra("index", num);

        sListData = list;

        context.startActivityForResult(intent, 0);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_select);
        // The static list can be null here, for example after onDestroy cleared it, so the screen
        // closes without building any views.
        if(sListData == null) {
            finish();
        } else {
            Intent intent = getIntent();
            int pagerPosition = intent.getIntExtra("keyid", 0);
            mNum = intent.getIntExtra("index", 0);
            initControls();

            mPager = (ViewPager) findViewById(R.id.pager);

            ImagePagerAdapter adapter  = new ImagePagerAdapter();
            mPager.setAdapter(adapter);
            mPager.setOnPageChangeListener(this);
            mPager.setOnClickListener(this);

            // onPageSelected fires only when the page actually changes, so page 0 would never
            // refresh the index text and check mark; in that case updateIndex is called directly.
            if(pagerPosition > 0) {
                mPager.setCurrentItem(pagerPosition);
            } else {
                updateIndex(0);
            }

            updateNum(mNum);
        }
	}

    @Override
    public int getLayoutId() {
        // The layout is set with setContentView in onCreate, so this method and initView do no
        // setup.
        return 0;
    }

    @Override
    public void initView() {
    }


    @Override
    protected void onPause() {
        // Pairs with UT.Page.enter in onResume under the same TAG, so each visible period is
        // reported as one enter and one leave.
        UT.Page.leave(this, TAG);
        super.onPause();
    }

    @Override
    protected void onResume() {
        UT.Page.enter(this, TAG);
        super.onResume();
    }

    /**
     * Must run before updateIndex or updateNum, which write to these views; all three route their
     * clicks to onClick.
     */
    private void initControls() {
        mInfos = findViewById(R.id.infos);
        mtvIndex = (TextView)findViewById(R.id.title);
        mtvFinish  = (TextView)findViewById(R.id.finish);
        mtvCheck = (TextView)findViewById(R.id.checkbox);

        mtvIndex.setOnClickListener(this);
        mtvFinish.setOnClickListener(this);
        mtvCheck .setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible page index under STATE_POSITION.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Supplies one page per sListData entry; the ViewPager calls instantiateItem and destroyItem
     * as pages come into and out of range.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Reads the static list directly; this is only safe because onCreate sets the adapter
            // after confirming sListData is not null.
            return sListData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, then added by hand at index 0. The returned layout is
            // also the key object, which is why isViewFromObject compares with equals.
            View imageLayout = inflater.inflate(R.layout.pager_album, view, false);
            ImageView image = (ImageView) imageLayout.findViewById(R.id.image);

            View loading = imageLayout.findViewById(R.id.list_loading_view);


            PhotoItem photo = sListData.get(position);

            // Adds the file scheme to sdcardPath so Glide reads the image from local storage.
            String imgUrl = "file://" + photo.sdcardPath;
            Glide.with(PhotoSelectActivity.this).load(imgUrl).into(image);

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state of its own across restores.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }


    @Override
    protected void onDestroy() {
        // Releases the static list so the photos are not held after the screen closes.
        sListData = null;
        super.onDestroy();
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }


    @Override
    public void onPageSelected(int pos) {
        updateIndex(pos);
    }

    private void updateIndex(int pos) {
        // Index is shown one-based, e.g. pos 2 in a list of 5 gives "3/5"; the check mark mirrors
        // that item's isSeleted flag.
        mtvIndex.setText((pos + 1) + "/" + sListData.size());
        mtvCheck.setSelected(sListData.get(pos).isSeleted);
    }

	/**
	 * INVISIBLE rather than GONE keeps the info bar's space in the layout while hidden.
	 */
	private void toggleController() {
        if(mInfos.getVisibility() == View.VISIBLE) {
            mInfos.setVisibility(View.INVISIBLE);
        } else {
            mInfos.setVisibility(View.VISIBLE);
        }

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets touch events continue to the view's normal handling.
        return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
            // Returns RESULT_OK with no data, unlike the finish button, which adds the "cmd"
            // extra.
            case R.id.title: {
                setResult(RESULT_OK);
                finish();
                break;
            }
            case R.id.checkbox: {
                int pos = mPager.getCurrentItem();
                PhotoItem item = sListData.get(pos);
                // The cap only blocks adding. With a cap of 8 and mNum at 8, tapping an unselected
                // photo shows the toast and changes nothing, while tapping a selected one drops
                // the count to 7.
                if(!item.isSeleted && mNum == PhotoUploadActivity.MAX_NUM_ITEMS) {
                    Toast.makeText(this, R.string.e_max_photos, Toast.LENGTH_SHORT).show();
                    break;
                }

                if(item.isSeleted) {
                    mNum--;
                } else {
                    mNum++;
                }

                // The flag is flipped after the count changes, because the direction of the change
                // depends on its old value.
                item.isSeleted = !item.isSeleted;

                v.setSelected(item.isSeleted);
                updateNum(mNum);

                break;
            }
            case R.id.pager: {
                toggleController();
                break;
            }
            // Returns RESULT_OK with "cmd" set to 1, so the caller can tell this button apart from
            // the title click.
            case R.id.finish: {
                Intent intent = new Intent();
                intent.putExtra("cmd", 1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
			default:
				break;
		}


	}

    /**
     * For num 3 and a cap of 8 this shows btn_ok's text followed by "(3/8)"; the cap is whatever
     * PhotoUploadActivity last assigned to MAX_NUM_ITEMS.
     */
    protected void updateNum(int num){
        String text = getString(R.string.btn_ok);
        text += "(" + num + "/" + PhotoUploadActivity.MAX_NUM_ITEMS + ")";
        mtvFinish.setText(text);
    }

}
