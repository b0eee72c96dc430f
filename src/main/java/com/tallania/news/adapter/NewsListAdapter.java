/*
 * Feeds a pull-to-refresh ListView of News rows, with an optional image carousel as the first row
 * and an optional horizontal author strip after the fourth news row. getItemViewType and getView
 * each turn a raw position into either a header row or an index in mList by removing the header
 * offsets themselves, and getCount and getItem apply the same offsets, so all four must change
 * together when the header layout changes. A row's layout is chosen from mCmd, mType and the News
 * fields, and one inner holder class per layout caches the child views and binds a News into them.
 * The carousel's state is shared by setFocus, getFocusView, setFocusList and getViewList: the page
 * views in mViewList, the pager, two caption views and one ImagePagerAdapter that calls back
 * onPageChanged. The selection flag set by setShowSelet is read by most holders each time they
 * bind.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.MainActivity2;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter implements ImagePagerAdapter.OnPageListener {
    /**
     * Returned as the number of view types; ListView needs every value from getItemViewType to lie
     * in 0 to count - 1, so 11 covers the nine news types 0 to 8 plus the header values 9 and 10.
     */
    final int VIEW_TYPE = 11;
    /**
     * News row types. getView inflates one layout per value and stores the matching holder as the
     * row's tag, and recycled rows are cast back by this value, so each value must stay tied to
     * one holder class.
     */
    final int TYPE_ARTICLE0 = 0;
    final int TYPE_ARTICLE1 = 1;
    final int TYPE_ALBUM = 2;
    final int TYPE_VIDEO = 3;
    final int TYPE_VIDEO2 = 4;
    final int TYPE_THUMB = 5;
    final int TYPE_LIVE = 6;
    final int TYPE_AUDIO = 7;
    final int TYPE_REPROTER = 8;
    private static final String TAG = "NewsListAdapter1";
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; getView reads it on every call, so changes the caller makes
     * appear when rows are next bound.
     */
    private ArrayList<News> mList;
    /**
     * Picks the row layout: "getvideolist" and "getlist" force the video row, "getlivelist" forces
     * the live row, and "getmypost" stops the author area from getting a click listener. equals is
     * called on it for every row, so it must not be null.
     */
    private String mCmd;
    /**
     * Carousel items; setFocus refills this same list object rather than replacing it, so it stays
     * shared with the caller.
     */
    private ArrayList<News> mListFocus;
    private NewsListAdapter1.onTextClickListener mTextClickListener;
    private NewsListAdapter1.onImageClickListener mListener;
    /**
     * Authors for the strip row; null until setAuthors is called, which hasAuthors treats the same
     * as an empty list.
     */
    private ArrayList<Author> mListAuthor;
    /**
     * Adapter of the most recently built author strip; getAuthorView replaces it on each call.
     */
    private UserRecListAdapter mRecListAdapter;
    private ViewPager mViewPager;
    private TextView mCountText;
    private TextView mTiletView;
    /**
     * Carousel pager adapter, created once by setFocusList and reused; the lists handed to it,
     * mListFocus and mViewList, are refilled in place rather than replaced.
     */
    private ImagePagerAdapter mAdatper;
    /**
     * Used only when mCmd matches none of the fixed request names; a value of 3 then makes every
     * row the reporter layout.
     */
    private int mType;
    /**
     * Carousel page views built by getViewList, which appends, so a rebuild has to clear it first.
     */
    private ArrayList<View> mViewList = new ArrayList<>();
    /**
     * mFocusView caches the carousel row so it is inflated once; mAuthorsview holds the author row
     * built last.
     */
    private View mFocusView, mTopView, mAuthorsview;
    private OtherListAdapter.onAttenClickListener mAttenClickListener;
    /**
     * Swaps the author list reference and notifies only the carousel's adapter. getCount here
     * depends on hasAuthors, so the caller also has to notify this adapter for the author row to
     * appear or disappear.
     */
    public void setAuthors(ArrayList<Author> authorList) {
        mListAuthor = authorList;
        if (mAdatper != null)
            mAdatper.notifyDataSetChanged();
    }

    /**
     * Copies into the existing mListFocus, which is the list given to the constructor, so the
     * caller's list changes too. Passing that same list here empties it, because it is cleared
     * before addAll. The first call with items builds the carousel; later ones rebuild the page
     * views and rebind the existing pager adapter.
     */
    public void setFocus(ArrayList<News> listfocus) {
        mListFocus.clear();
        mListFocus.addAll(listfocus);
        if (!hasFocus()) {
            // No carousel row without focus items, so no pages to build.
            return;
        }
        if (mFocusView == null) {
            getFocusView();
        } else {
            // getViewList appends, so the old pages are dropped first; otherwise the new pages
            // would follow the old ones.
            mViewList.clear();
            getViewList(mListFocus);
            // Reuses the existing mAdatper; the pager is set again and moved back to page 1 with
            // the refreshed page list.
            setFocusList();
        }
    }
    private final PullToRefreshListView mListView;

    /**
     * listFocus must be non-null because setFocus calls clear on it directly, and cmd must be
     * non-null because rows compare it with equals.
     */
    public NewsListAdapter(Context context, PullToRefreshListView listView, ArrayList<News> list, ArrayList<News> listFocus, NewsListAdapter1.onImageClickListener listener, int type, String cmd, NewsListAdapter1.onTextClickListener textClickListener, OtherListAdapter.onAttenClickListener attenClickListener) {
        this.mListView = listView;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mListFocus = listFocus;
        this.mListener = listener;
        this.mType = type;
        mCmd = cmd;
        mTextClickListener = textClickListener;
        mAttenClickListener = attenClickListener;
    }

    /**
     * Same as the other constructor but with no follow-click listener, so mAttenClickListener
     * stays null and getAuthorView hands null to the author strip's adapter.
     */
    public NewsListAdapter(Context context, PullToRefreshListView listView, ArrayList<News> list, ArrayList<News> listFocus, NewsListAdapter1.onImageClickListener listener, int type, String cmd, NewsListAdapter1.onTextClickListener textClickListener) {
        this.mListView = listView;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mListFocus = listFocus;
        this.mListener = listener;
        this.mType = type;
        mCmd = cmd;
        mTextClickListener = textClickListener;
    }

    /**
     * Each header adds one row, and only when its list is non-empty; the author strip also needs
     * the four news rows it follows. For example, 20 news items with both focus and authors gives
     * 22 rows.
     */
    @Override
    public int getCount() {
        int count = mList.size();
        if (hasFocus()) {
            count++;
        }
        if (hasAuthors() && mList.size() >= 4) {
            count++;
        }
        return count;
    }

    /**
     * Works on the raw position and removes header offsets itself. With both headers, row 0 is the
     * carousel (9), rows 1 to 4 are news 0 to 3, row 5 is the author strip (10) and row 6 maps to
     * news 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasFocus()) {
            if (position == 0) {
                // 9 and 10 mark the header rows; getView returns their views before it reads
                // mList.
                return 9;
            }
            position--;
        }
        if (hasAuthors()) {
            if (position == 4) {
                return 10;
            } else if (position > 4) {
                position--;
            }
        }
        // From here position is an index into mList with both offsets removed; the video rotation
        // below also uses this index, not the row.
        News news = mList.get(position);
        // The request-level modes come before every per-item rule, so in these feeds ad, top and
        // type fields do not change the layout.
        if (mCmd.equals("getvideolist") || mCmd.equals("getlist")) {
            return TYPE_VIDEO;
        } else if (mCmd.equals("getlivelist")) {
            return TYPE_LIVE;
        } else {
            // Reporter mode also comes before the ad and top checks.
            if (mType == 3) {
                return TYPE_REPROTER;
            }
            // Ad items (getIsAd() == 1) are classified before the top check, so a top ad follows
            // these rules. An ad article or link with a third image uses the thumb row, one with
            // only a picture uses the one-image row, and any other uses the text-only row.
            if (news.getIsAd() == 1) {
                switch (news.getType()) {
                    case News.TYPE_VIDEO:
                        return TYPE_THUMB;
                    case News.TYPE_ARTICLE:
                    case News.TYPE_LINK:
                        if (!news.getImg3().equals("")) {
                            return TYPE_THUMB;
                        } else if (!news.getPicurl().equals("") && news.getImg3().equals("")) {
                            return TYPE_ARTICLE1;
                        } else {
                            return TYPE_ARTICLE0;
                        }
                    default:
                        return TYPE_ARTICLE0;
                }
            }
            // Top items get at most one image: text-only without a picture, the one-image row with
            // one.
            if (news.getIsTop() == 1) {
                if (news.getPicurl().equals(""))
                    return TYPE_ARTICLE0;
                else
                    return TYPE_ARTICLE1;
            }
            switch (news.getType()) {
                case News.TYPE_VIDEO:
                    // Checks run in order on the mList index. Indexes 3, 13, 23 use the thumb row;
                    // then multiples of 5 such as 5, 10, 15 use the two-image row when getImg2 is
                    // non-empty; then multiples of 7 such as 7, 14, 21 use the album row under the
                    // same condition. Index 35 matches the 5 rule first, and index 0 falls through
                    // to the one-image row.
                    if (position % 10 == 3 && position != 0) {
                        return TYPE_THUMB;
                    } else if (position % 5 == 0 && position != 0 && !news.getImg2().equals("")) {
                        return TYPE_VIDEO2;
                    } else if (position % 7 == 0 && position != 0 && !news.getImg2().equals("")) {
                        return TYPE_ALBUM;
                    } else {
                        return TYPE_ARTICLE1;
                    }
                case News.TYPE_ARTICLE:
                case News.TYPE_LINK:
                    // An article or link with no picture is text-only; with a picture it becomes
                    // the album row only when a third image is present.
                    if (news.getPicurl().equals(""))
                        return TYPE_ARTICLE0;
                    else {
                        if (!news.getImg3().equals("")) {
                            return TYPE_ALBUM;
                        }
                        return TYPE_ARTICLE1;
                    }
                case News.TYPE_ALBUM:
                    // Albums without a third image fall back to the one-image row.
                    if (news.getImg3().equals("")) {
                        return TYPE_ARTICLE1;
                    } else {
                        return TYPE_ALBUM;
                    }
                case News.TYPE_AUDIO:
                    return TYPE_AUDIO;
                case News.TYPE_LIVE:
                    return TYPE_LIVE;
                default:
                    return TYPE_ARTICLE0;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /**
     * Subtracts header offsets from the raw position. Header rows have no News, so only news row
     * positions should be passed; with focus and no authors, position 0 would ask mList for index
     * -1 and throw.
     */
    @Override
    public Object getItem(int position) {
        if (hasFocus() && hasAuthors()) {
            if (position > 4) {
                return mList.get(position - 2);
            } else {
                return mList.get(position - 1);
            }
        }
        if (hasFocus() && !hasAuthors()) {
            return mList.get(position - 1);
        }
        if (!hasFocus() && hasAuthors()) {
            if (position > 4) {
                return mList.get(position - 1);
            } else {
                return mList.get(position);
            }
        }
        return mList.get(position);
    }

    /**
     * The id is just the row position, so it is not tied to a News and changes when rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The type is taken before the offsets are removed because getItemViewType removes them
        // itself; calling it afterwards would apply them twice.
        int type = getItemViewType(position);
        if (hasFocus()) {
            if (position == 0) {
                // Header rows skip convertView: the carousel returns the same cached view every
                // time, while the author row is built anew by getAuthorView on each call.
                return getFocusView();
            }
            // From here position indexes mList, matching the shift in getItemViewType.
            position--;
        }
        if (hasAuthors()) {
            if (position == 4) {
                return getAuthorView();
            } else if (position > 4) {
                position--;
            }
        }
        News news = mList.get(position);
        ArticleNewsHolder0 articleHolder0 = null;
        ArticleNewsHolder1 articleHolder1 = null;
        AudioHolder audioHolder = null;
        VideoNewsHolder videoHolder = null;
        VideoNewsHolder2 videoNewsHolder2 = null;
        ThumbNewsAuthorHolder thumbAuthorHolder = null;
        AlbumNewsHolder albumHolder = null;
        LiveHolder liveHolder = null;
        ReporterNewsHolder reporterNewsHolder = null;
        // A new row inflates the layout for its type and stores a holder as its tag. ListView
        // passes back only a convertView of the same type, which is why the casts in the else
        // branch match.
        if (convertView == null) {
            switch (type) {
                case TYPE_ARTICLE0:
                    convertView = mInflater.inflate(R.layout.list_item_author0, null);
                    articleHolder0 = new ArticleNewsHolder0(convertView);
                    convertView.setTag(articleHolder0);
                    break;
                case TYPE_ARTICLE1:
                    convertView = mInflater.inflate(R.layout.list_item_author1, null);
                    articleHolder1 = new ArticleNewsHolder1(convertView);
                    convertView.setTag(articleHolder1);
                    break;
                case TYPE_AUDIO:
                    convertView = mInflater.inflate(R.layout.list_item_author_audio, null);
                    audioHolder = new AudioHolder(convertView);
                    convertView.setTag(audioHolder);
                    break;
                case TYPE_VIDEO:
                    convertView = mInflater.inflate(R.layout.list_item_video, null);
                    videoHolder = new VideoNewsHolder(convertView);
                    convertView.setTag(videoHolder);
                    break;
                case TYPE_VIDEO2:
                    convertView = mInflater.inflate(R.layout.list_item_author2, null);
                    videoNewsHolder2 = new VideoNewsHolder2(convertView);
                    convertView.setTag(videoNewsHolder2);
                    break;
                case TYPE_ALBUM:
                    convertView = mInflater.inflate(R.layout.list_item_author3, null);
                    albumHolder = new AlbumNewsHolder(convertView);
                    convertView.setTag(albumHolder);
                    break;
                case (TYPE_THUMB):
                    convertView = mInflater.inflate(R.layout.list_item_author_thumb, null);
                    thumbAuthorHolder = new ThumbNewsAuthorHolder(convertView);
                    convertView.setTag(thumbAuthorHolder);
                    break;
                case TYPE_LIVE:
                    convertView = mInflater.inflate(R.layout.list_item_live, null);
                    liveHolder = new LiveHolder(convertView);
                    convertView.setTag(liveHolder);
                    break;
                case TYPE_REPROTER:
                    convertView = mInflater.inflate(R.layout.list_item_author_reporter, null);
                    reporterNewsHolder = new ReporterNewsHolder(convertView);
                    convertView.setTag(reporterNewsHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_ARTICLE0:
                    articleHolder0 = (ArticleNewsHolder0) convertView.getTag();
                    break;
                case TYPE_ARTICLE1:
                    articleHolder1 = (ArticleNewsHolder1) convertView.getTag();
                    break;
                case TYPE_AUDIO:
                    audioHolder = (AudioHolder) convertView
                            .getTag();
                    break;
                case TYPE_VIDEO:
                    videoHolder = (VideoNewsHolder) convertView
                            .getTag();
                    break;
                case TYPE_VIDEO2:
                    videoNewsHolder2 = (VideoNewsHolder2) convertView
                            .getTag();
                    break;
                case TYPE_ALBUM:
                    albumHolder = (AlbumNewsHolder) convertView
                            .getTag();
                    break;
                case TYPE_THUMB:
                    thumbAuthorHolder = (ThumbNewsAuthorHolder) convertView
                            .getTag();
                    break;
                case TYPE_LIVE:
                    liveHolder = (LiveHolder) convertView
                            .getTag();
                    break;
                case TYPE_REPROTER:
                    reporterNewsHolder = (ReporterNewsHolder) convertView
                            .getTag();
                    break;
            }
        }
        // Both branches set the title colour on every bind because a recycled row keeps the colour
        // of the News it showed before: getReaded() == 1 gives grey, anything else black.
        switch (type) {
            case TYPE_ARTICLE0:
                if (news.getReaded() == 1) {
                    articleHolder0.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                } else {
                    articleHolder0.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                }
                articleHolder0.setText(news);
                break;
            case TYPE_ARTICLE1:
                if (news.getReaded() == 1) {
                    articleHolder1.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                } else {
                    articleHolder1.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                }
                articleHolder1.setText(news);
                break;
            case TYPE_AUDIO:
                if (news.getReaded() == 1) {
                    audioHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                } else {
                    audioHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                }
                audioHolder.setText(news);
                break;
            case TYPE_VIDEO:
                // Video rows show no read state; the holder receives mCmd to choose its share and
                // author behaviour.
                videoHolder.setText(news, mCmd);
                break;
            case TYPE_VIDEO2:
                if (news.getReaded() == 1) {
                    videoNewsHolder2.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                } else {
                    videoNewsHolder2.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                }
                videoNewsHolder2.setText(news);
                break;
            case TYPE_ALBUM:
                if (news.getReaded() == 1) {
                    albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                } else {
                    albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                }
                albumHolder.setText(news);
                break;
            case TYPE_THUMB:
                if (news.getReaded() == 1) {
                    thumbAuthorHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                } else {
                    thumbAuthorHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                }
                thumbAuthorHolder.setText(news);
                break;
            case TYPE_LIVE:
                liveHolder.setText(news);
                break;
            case TYPE_REPROTER:
                if (news.getReaded() == 1) {
                    reporterNewsHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                } else {
                    reporterNewsHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                }
                reporterNewsHolder.setText(news);
                break;
        }
        return convertView;
    }

    /**
     * True only for a non-null, non-empty focus list; the carousel row, getCount and every
     * position offset depend on it.
     */
    private boolean hasFocus() {
        return mListFocus != null && mListFocus.size() > 0;
    }

    private boolean hasAuthors() {
        return mListAuthor != null && mListAuthor.size() > 0;
    }

    /**
     * Builds a new author strip each time the row is requested: a horizontal RecyclerView with a
     * fresh UserRecListAdapter stored in mRecListAdapter, so getUserAdatper returns the adapter of
     * the newest row.
     */
    private View getAuthorView() {
        mAuthorsview = mInflater.inflate(R.layout.list_item_user_layout, null);
        RecyclerView user_recyclerView = (RecyclerView) mAuthorsview.findViewById(R.id.user_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        user_recyclerView.setLayoutManager(llm);
        mRecListAdapter = new UserRecListAdapter(mContext, mListAuthor, this);
        mRecListAdapter.setOnMyItemClickListener(new RecyclerViewWithFooter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tap calls MainActivity2.action with "getotheruser" plus the tapped author's id
                // and name, read from mListAuthor at the clicked position.
                MainActivity2.action(mContext, "getotheruser", Integer.valueOf(mListAuthor.get(position).getId()), mListAuthor.get(position).getName());
            }
        });
        mRecListAdapter.setAttenClickListener(mAttenClickListener);
        user_recyclerView.setAdapter(mRecListAdapter);
        return mAuthorsview;
    }

    /**
     * Returns the cached row after the first call. The first call finds the caption and pager
     * views, builds the pages from mListFocus and binds the pager, so mListFocus must be
     * non-empty, which getView and setFocus check through hasFocus.
     */
    private View getFocusView() {
        if (mFocusView != null)
            return mFocusView;
        View view = mInflater.inflate(R.layout.list_item_subject_focus, null);
        mCountText = (TextView) view.findViewById(R.id.itemCount);
        mTiletView = (TextView) view.findViewById(R.id.itemTitle);
        mViewPager = (ViewPager) view.findViewById(R.id.image_pager);
        getViewList(mListFocus);
        setFocusList();
        mFocusView = view;
        return mFocusView;
    }

    /**
     * Must run after getViewList has filled mViewList and mViewPager has been found, which
     * getFocusView and setFocus arrange. Page 1 is selected in both the adapter and the pager
     * because page 0 holds the copy of the last item; for three items the pages are last, first,
     * second, third, first.
     */
    private void setFocusList() {
        final ViewPager pager = mViewPager;
        if (mAdatper == null)
            mAdatper = new ImagePagerAdapter(mListFocus, mViewList, mContext, mListener, pager, this);
        mAdatper.setCurrentItem(1);
        // Setting the adapter on each rebuild makes the pager reload its pages from the refreshed
        // mViewList.
        pager.setAdapter(mAdatper);
        pager.setCurrentItem(1);

        // Pause auto-play while the user touches the pager, resume afterwards
        pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        getImagAdatper().cancelDelayPlay();
                        break;
                    case MotionEvent.ACTION_UP:
                        getImagAdatper().startDelayPlay();
                        break;
                    default:
                        getImagAdatper().startDelayPlay();
                        break;
                }
                // Returning false leaves the event to the pager, so swiping still works while
                // delayed play is cancelled.
                return false;
            }
        });

        // Delayed play starts only after the adapter is set on the pager.
        mAdatper.startDelayPlay();
    }

    /**
     * Makes one centre-cropped ImageView per page, loading each picture with Glide and showing the
     * placeholder on error. The list must hold at least one item since index count - 1 is read;
     * one item yields three pages that all show it.
     */
    private ArrayList<View> getViewList(ArrayList<News> list) {
        int count = list.size();
        LayoutInflater.from(mContext).inflate(R.layout.focus_pager_item, null, false);
        // Extra pages at both ends wrap around for endless paging
        for (int i = 0; i <= count + 1; i++) {
            String url;
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (i == 0) {
                url = list.get(count - 1).getPicurl();
            } else if (i == count + 1) {
                url = list.get(0).getPicurl();
            } else {
                url = list.get(i - 1).getPicurl();
            }
            Glide.with(mContext).load(url).apply(new RequestOptions().error(R.drawable.img_placeholder)).into(imageView);
            mViewList.add(imageView);
        }
        // Returns the same mViewList it filled; the shown callers ignore the value.
        return mViewList;
    }

    /**
     * Callback from ImagePagerAdapter.OnPageListener; the item is used as a 0-based index into
     * mListFocus, so it must lie in 0 to size - 1.
     */
    @Override
    public void onPageChanged(int item) {
        setItmeText(item);

    }

    /**
     * Item 2 of five focus items shows "3/5" and the title of the third item.
     */
    private void setItmeText(int position) {
        mCountText.setText((position + 1) + "/" + mListFocus.size());
        mTiletView.setText(mListFocus.get(position).getTitle());
    }

    /**
     * Null until the carousel is first built; the pager's touch listener only exists after
     * setFocusList has created the adapter.
     */
    public ImagePagerAdapter getImagAdatper() {
        return mAdatper;
    }

    /**
     * Null until the author row has been built once; afterwards it returns the adapter of the
     * newest author row.
     */
    public UserRecListAdapter getUserAdatper() {
        return mRecListAdapter;
    }


    /**
     * Shared options for content images: no animation, and the placeholder both while loading and
     * on error.
     */
    RequestOptions mImgOptions = new RequestOptions()
            .dontAnimate()
            .placeholder(R.drawable.img_placeholder)
            .error(R.drawable.img_placeholder);
    /**
     * Shared options for author avatars, with the user icon while loading and on error.
     */
    RequestOptions mUserOptions = new RequestOptions()
            .placeholder(R.drawable.icon_user)
            .dontAnimate()
            .error(R.drawable.icon_user);

    /**
     * Holders read this only in setText, so rows already on screen keep their old checkbox state
     * until the list binds them again.
     */
    private boolean isShowSelet = false;

    public void setShowSelet(boolean showSelet) {
        isShowSelet = showSelet;
    }

    public boolean isShowSelet() {
        return isShowSelet;
    }

    /**
     * Text-only row; child views are looked up once per inflated row and rebound for each News.
     */
    public class ArticleNewsHolder0 {
        ImageView user_logo, select_bt;
        TextView title, ad_type, top_type, date, from, visit;
        View author_info;

        public ArticleNewsHolder0(View convertView) {
            user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            title = (TextView) convertView.findViewById(R.id.title);
            ad_type = (TextView) convertView.findViewById(R.id.ad_type);
            top_type = (TextView) convertView.findViewById(R.id.top_type);
            date = (TextView) convertView.findViewById(R.id.date);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
            author_info = convertView.findViewById(R.id.author_info);
        }

        /**
         * Each visibility is set in both branches because the row may be recycled from an item in
         * the other state. Ad items hide the author block, and top items swap the avatar for the
         * top badge.
         */
        @SuppressWarnings("ResourceAsColor")
        public void setText(final News news) {

            if (news.getIsAd() == 1) {
                ad_type.setVisibility(View.VISIBLE);
                author_info.setVisibility(View.GONE);
            } else {
                ad_type.setVisibility(View.GONE);
                author_info.setVisibility(View.VISIBLE);
            }
            if (news.getIsTop() == 1) {
                user_logo.setVisibility(View.GONE);
                top_type.setVisibility(View.VISIBLE);
            } else {
                user_logo.setVisibility(View.VISIBLE);
                top_type.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(news.getAuthorLogo()).apply(mUserOptions).into(user_logo);
            title.setText(news.getTitle());
            if (isShowSelet) {
                select_bt.setSelected(news.isChecked());
                select_bt.setVisibility(View.VISIBLE);
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            date.setText(Utils.getShortestDateString(news.getDate()));
            // An empty source name falls back to the R.string.TV_name text.
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            // visit is set only when the layout has it; the count is followed by a fixed suffix.
            if (visit != null)
                visit.setText(news.getVisit() + "浏览");
            // In "getmypost" mode the author block gets no listener, and because mCmd never
            // changes, rows never carry one from another mode. Otherwise a tap passes this row's
            // News to mTextClickListener, with a new listener replacing the old on each bind.
            if (!(mCmd.equals("getmypost"))) {
                author_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextClickListener.onTextClick(news);
                    }
                });
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * One-image row with a type badge; it has no ad label view, so ad state is not shown here.
     */
    public class ArticleNewsHolder1 {
        ImageView img, user_logo, select_bt;
        ImageView type;
        TextView title, date, from, visit, top_type;
        View author_info;

        public ArticleNewsHolder1(View convertView) {
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            img = (ImageView) convertView.findViewById(R.id.image);
            type = (ImageView) convertView.findViewById(R.id.type);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
            author_info = convertView.findViewById(R.id.author_info);
            top_type = (TextView) convertView.findViewById(R.id.top_type);
        }

        /**
         * Avatar and main picture are both reloaded through Glide on each bind, so recycled rows
         * get the new images; the badge image comes from Utils.setNewsTypeImage using the news
         * type.
         */
        public void setText(final News news) {
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            if (news.getIsTop() == 1) {
                user_logo.setVisibility(View.GONE);
                top_type.setVisibility(View.VISIBLE);
            } else {
                user_logo.setVisibility(View.VISIBLE);
                top_type.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(news.getAuthorLogo()).apply(mUserOptions).into(user_logo);
            Glide.with(mContext).load(news.getPicurl()).apply(mImgOptions).into(img);
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            type.setVisibility(View.VISIBLE);
            Utils.setNewsTypeImage(type, news.getType());
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }

            if (visit != null)
                visit.setText(news.getVisit() + "浏览");
            if (!(mCmd.equals("getmypost"))) {
                author_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextClickListener.onTextClick(news);
                    }
                });
            }

        }

        public TextView getTitle() {
            return title;
        }
    }


    /**
     * Three-image row used for albums, articles with a third image, ad-free video rows at
     * multiples of 7 and some ad items.
     */
    public class AlbumNewsHolder {
        ImageView img0, img1, img2;
        ImageView select_bt, type, user_logo;
        TextView title, date, from, visit, ad_type;
        View author_info;

        public AlbumNewsHolder(View convertView) {
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            img0 = (ImageView) convertView.findViewById(R.id.image0);
            img1 = (ImageView) convertView.findViewById(R.id.image1);
            type = (ImageView) convertView.findViewById(R.id.type);
            img2 = (ImageView) convertView.findViewById(R.id.image2);
            title = (TextView) convertView.findViewById(R.id.title);
            ad_type = (TextView) convertView.findViewById(R.id.ad_type);
            date = (TextView) convertView.findViewById(R.id.date);
            user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
            author_info = convertView.findViewById(R.id.author_info);
        }

        public void setText(final News news) {
            if (news.getIsAd() == 1) {
                ad_type.setVisibility(View.VISIBLE);
                author_info.setVisibility(View.GONE);
            } else {
                ad_type.setVisibility(View.GONE);
                author_info.setVisibility(View.VISIBLE);
            }
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            Glide.with(mContext)
                    .load(news.getAuthorLogo()).apply(mUserOptions).into(user_logo);
            // The first image always loads; the second and third fall back to the ic_launcher
            // drawable when getImg returns null, so a recycled row does not keep the previous
            // item's picture.
            Glide.with(mContext).load(news.getImg(0)).apply(mImgOptions)
                    .into(img0);
            if (news.getImg(1) != null) {
                Glide.with(mContext).load(news.getImg(1)).apply(mImgOptions)
                        .into(img1);
            } else {
                img1.setImageResource(R.drawable.ic_launcher);
            }
            if (news.getImg(2) != null) {
                Glide.with(mContext).load(news.getImg(2)).apply(mImgOptions)
                        .into(img2);
            } else {
                img2.setImageResource(R.drawable.ic_launcher);
            }
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            type.setVisibility(View.VISIBLE);
            Utils.setNewsTypeImage(type, news.getType());
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (visit != null)
                visit.setText(news.getVisit() + "浏览");
            if (!(mCmd.equals("getmypost"))) {
                author_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextClickListener.onTextClick(news);
                    }
                });
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * One-image row used for ad videos, ad articles or links with a third image, and video rows at
     * indexes ending in 3; its picture comes from getImg(0), not getPicurl.
     */
    public class ThumbNewsAuthorHolder {
        ImageView img;
        ImageView type;
        ImageView select_bt, user_logo;
        TextView title, ad_type, date, from, visit;
        View author_info;

        public ThumbNewsAuthorHolder(View convertView) {
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            ad_type = (TextView) convertView.findViewById(R.id.ad_type);
            type = (ImageView) convertView.findViewById(R.id.type);
            img = (ImageView) convertView.findViewById(R.id.image);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
            author_info = convertView.findViewById(R.id.author_info);
        }

        public void setText(final News news) {
            if (news.getIsAd() == 1) {
                ad_type.setVisibility(View.VISIBLE);
                author_info.setVisibility(View.GONE);
            } else {
                ad_type.setVisibility(View.GONE);
                author_info.setVisibility(View.VISIBLE);
            }
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(news.getAuthorLogo()).apply(mUserOptions).into(user_logo);
            Glide.with(mContext).load(news.getImg(0)).apply(mImgOptions).into(img);
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            // Articles hide the type badge and other types show it; this holder changes only its
            // visibility, not its image.
            if (news.getType() == News.TYPE_ARTICLE) {
                type.setVisibility(View.GONE);
            } else {
                type.setVisibility(View.VISIBLE);
            }
            if (visit != null)
                visit.setText(news.getVisit() + "浏览");
            if (!((mCmd.equals("getmypost")))) {
                author_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextClickListener.onTextClick(news);
                    }
                });
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Live row with picture, title and description; it has no author block and ignores selection
     * mode.
     */
    public class LiveHolder {
        ImageView img;
        TextView title, desc;

        public LiveHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.image);
            title = (TextView) convertView.findViewById(R.id.title);
            desc = (TextView) convertView.findViewById(R.id.desc);
        }

        @SuppressWarnings("ResourceAsColor")
        public void setText(final News news) {
            Glide.with(mContext).load(news.getPicurl()).into(img);
            title.setText(news.getTitle());
            // The description is hidden when the text returned by Utils.stripHTMLTag is empty.
            String newsDesc = Utils.stripHTMLTag(news.getDesc());
            if (newsDesc.equals("") || newsDesc == null) {
                desc.setVisibility(View.GONE);
            } else {
                desc.setVisibility(View.VISIBLE);
                desc.setText(newsDesc);
            }
        }
    }

    /**
     * Row used for every item when mType is 3 outside the fixed request modes; its main image goes
     * through Utils.loadIntoUseFitWidth instead of the shared options.
     */
    public class ReporterNewsHolder {
        ImageView user_logo, image;
        TextView title, from, date, visit;
        View author_info;

        public ReporterNewsHolder(View convertView) {
            user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
            title = (TextView) convertView.findViewById(R.id.title);
            image = (ImageView) convertView.findViewById(R.id.image);
            from = (TextView) convertView.findViewById(R.id.from);
            date = (TextView) convertView.findViewById(R.id.date);
            visit = (TextView) convertView.findViewById(R.id.visit);
            author_info = convertView.findViewById(R.id.author_info);
        }

        public void setText(final News news) {
            Glide.with(mContext).load(news.getAuthorLogo()).apply(mUserOptions).into(user_logo);
            Utils.loadIntoUseFitWidth(mContext, news.getPicurl(), image);
            title.setText(news.getTitle());
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            date.setText(Utils.getShortestDateString(news.getDate()));
            if (visit != null)
                visit.setText(news.getVisit() + "浏览");
            if (!(mCmd.equals("getmypost"))) {
                author_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextClickListener.onTextClick(news);
                    }
                });
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Row with an inline player, an author bar, and an overlay of share buttons and a retry button
     * shown when playback ends.
     */
    public class VideoNewsHolder {
        JZVideoPlayerStandard mPlayer;
        ImageView img, shareBt, mRetryBt, mbtnShareWeixin, mbtnShareToFriend, mbtnShareQQ, mbtnShareQzone;
        TextView btn_atten, date, author_name;
        CircleImageView author_logo;
        LinearLayout mShareLayout;
        View author_info;

        public VideoNewsHolder(View convertView) {
            mPlayer = (JZVideoPlayerStandard) convertView.findViewById(R.id.jc_videoplayer);
            btn_atten = (TextView) convertView.findViewById(R.id.btn_atten);
            date = (TextView) convertView.findViewById(R.id.date);
            author_logo = (CircleImageView) convertView.findViewById(R.id.author_logo);
            img = (ImageView) convertView.findViewById(R.id.image);
            author_name = (TextView) convertView.findViewById(R.id.author_name);
            shareBt = (ImageView) convertView.findViewById(R.id.btn_share);
            author_info = convertView.findViewById(R.id.author_info);
            mRetryBt = (ImageView) convertView.findViewById(R.id.retryBt);
            mbtnShareWeixin = (ImageView) convertView.findViewById(R.id.shareToWeixin);
            mbtnShareToFriend = (ImageView) convertView.findViewById(R.id.shareToFriend);
            mbtnShareQQ = (ImageView) convertView.findViewById(R.id.shareToQQ);
            mbtnShareQzone = (ImageView) convertView.findViewById(R.id.shareToQzone);
            mShareLayout = (LinearLayout) convertView.findViewById(R.id.shareLayout);
        }

        /**
         * Each bind resets the player source and hides the overlay, since a recycled row may still
         * show it from a finished video. A non-empty url is also copied into the News through
         * setVideourl.
         */
        public void setText(final News news, final String cmd) {
            mPlayer.setUp(news.getUrl(), JZVideoPlayer.SCREEN_WINDOW_LIST, news.getTitle());
            mShareLayout.setVisibility(View.GONE);
            mRetryBt.setVisibility(View.GONE);
            mPlayer.setShowTitle(true);
            if (!news.getUrl().equals(""))
                news.setVideourl(news.getUrl());
            // The cover is loaded into the player's own thumbnail view, with default_loading as
            // placeholder and error image.
            Glide.with(mContext).load(news.getPicurl()).apply(new RequestOptions().placeholder(R.drawable.default_loading).error(R.drawable.default_loading)).into(mPlayer.thumbImageView);
            String name = news.getFrom();

            // In "getlist" mode the row shows the source name with the ic_launcher drawable as
            // avatar and no share button, and it sets neither the date nor the share and author
            // listeners.
            if (mCmd.equals("getlist")) {
                if (name.equals("")) {
                    name = mContext.getString(R.string.TV_name);
                }
                author_name.setText(name);
                author_logo.setImageResource(R.drawable.ic_launcher);
                shareBt.setVisibility(View.GONE);
            } else {
                date.setText(Utils.getShortestDateString(news.getDate()));
                if (name.equals("")) {
                    name = mContext.getString(R.string.TV_name);
                }
                author_name.setText(name);
                Glide.with(mContext).load(news.getAuthorLogo()).apply(mUserOptions).into(author_logo);
                // getView passes mCmd as cmd, and this branch runs only when mCmd is not
                // "getlist", so here the button is made visible.
                if (!cmd.equals("getlist")) {
                    shareBt.setVisibility(View.VISIBLE);
                } else {
                    shareBt.setVisibility(View.GONE);
                }

                shareBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Share.shareVideo(mContext, App.instance().mWeixin, news, "", false);
                    }
                });
                // Same "getmypost" rule as the other holders: no author listener in that mode.
                if (!(mCmd.equals("getmypost")))
                    author_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mTextClickListener.onTextClick(news);
                        }
                    });
            }
            // The overlay follows playback: hidden while playing, shown with the player title
            // hidden once the video completes.
            mPlayer.setStateListener(new JZVideoPlayerStandard.onStateListener() {
                @Override
                public void onPlaying() {
                    if (mShareLayout != null) {
                        mShareLayout.setVisibility(View.GONE);
                    }
                    if (mRetryBt != null)
                        mRetryBt.setVisibility(View.GONE);
                }

                @Override
                public void onComplete() {
                    mPlayer.setShowTitle(false);
                    if (mShareLayout != null) {
                        mShareLayout.setVisibility(View.VISIBLE);
                    }
                    if (mRetryBt != null)
                        mRetryBt.setVisibility(View.VISIBLE);
                }
            });
            // Each overlay share button passes the News and the link from Share.getShareurl; the
            // first two call Share.shareWX and differ only in the final boolean.
            mbtnShareWeixin.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Share.shareWX(mContext, App.instance().mWeixin, news,
                            Share.getShareurl(news), false);
                }
            });

            mbtnShareToFriend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Share.shareWX(mContext, App.instance().mWeixin, news,
                            Share.getShareurl(news), true);
                }
            });

            mbtnShareQQ.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Share.shareToQQ(mContext, news,
                            Share.getShareurl(news), App.instance().mTencent);
                }
            });
            mbtnShareQzone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Share.shareToQzone(mContext, news,
                            Share.getShareurl(news), App.instance().mTencent);
                }
            });
            // Retry shows the title again and replays by clicking the player's own start button.
            mRetryBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayer.setShowTitle(true);
                    mPlayer.startButton.performClick();
                }
            });

        }
    }

    /**
     * Two-image row chosen for video items at multiples of 5 whose second image is non-empty.
     */
    public class VideoNewsHolder2 {
        ImageView select_bt, img0, img1, type, user_logo;
        TextView title, date, from, visit;
        View author_info;

        public VideoNewsHolder2(View convertView) {
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            img0 = (ImageView) convertView.findViewById(R.id.image0);
            img1 = (ImageView) convertView.findViewById(R.id.image1);
            type = (ImageView) convertView.findViewById(R.id.type);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
            author_info = convertView.findViewById(R.id.author_info);
        }

        public void setText(final News news) {
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(news.getAuthorLogo()).apply(mUserOptions).into(user_logo);
            Glide.with(mContext).load(news.getImg(0)).apply(mImgOptions).into(img0);
            // A missing second image falls back to the ic_launcher drawable so a recycled row does
            // not show the previous picture.
            if (news.getImg(1) != null) {
                Glide.with(mContext).load(news.getImg(1)).apply(mImgOptions).into(img1);
            } else {
                img1.setImageResource(R.drawable.ic_launcher);
            }
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            type.setVisibility(View.VISIBLE);
            Utils.setNewsTypeImage(type, news.getType());
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (visit != null)
                visit.setText(news.getVisit() + "浏览");
            if (!(mCmd.equals("getmypost"))) {
                author_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextClickListener.onTextClick(news);
                    }
                });
            }
        }

        public TextView getTitle() {
            return title;
        }
    }


    /**
     * Audio row with avatar, title, date, source and visit count but no content image.
     */
    public class AudioHolder {
        ImageView select_bt, user_logo;
        TextView title, date, from, visit;
        View author_info;

        public AudioHolder(View convertView) {
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            user_logo = (ImageView) convertView.findViewById(R.id.user_logo);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
            author_info = convertView.findViewById(R.id.author_info);
        }

        public void setText(final News news) {
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            Glide.with(mContext).load(news.getAuthorLogo()).apply(mUserOptions)
                    .into(user_logo);

            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (visit != null)
                visit.setText(news.getVisit() + "浏览");
            if (!(mCmd.equals("getmypost"))) {
                author_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTextClickListener.onTextClick(news);
                    }
                });
            }

        }

        public TextView getTitle() {
            return title;
        }
    }
}
