/*
 * Feeds a pull-to-refresh news list with one row per News record, optionally headed by an
 * auto-scrolling image carousel when a non-empty focus list is supplied. getView picks a row
 * layout by checking, in order, the adapter-wide command string, the column type, each record's ad
 * flag, its news type and its image fields. It reuses a recycled row only when the row's tagged
 * holder is of the class that layout needs. Inner holder classes cache a row's child views and
 * fill them from one record, reading shared adapter state such as the selection-mode flag and the
 * Glide options. The carousel is built once, on the first request for position 0, by wrapping the
 * focus records in an ImagePagerAdapter that reports page changes back through onPageChanged to
 * update a counter.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
import com.tallania.news.view.CircleImageView;

import java.util.ArrayList;

/**
 * The adapter is both the list's data source and the page listener of the carousel adapter it
 * creates, so carousel page changes come back into onPageChanged here.
 */
public class NewsListAdapter1 extends BaseAdapter implements ImagePagerAdapter.OnPageListener {
    @SuppressWarnings("unused")
    private static final String TAG = "NewsListAdapter1";

    private Context mContext;
    /**
     * Records shown as rows, kept by reference exactly as passed in and read on every getCount and
     * getView call.
     */
    private ArrayList<News> mList;
    private LayoutInflater mInflater;
    /**
     * Carousel records; when null or empty there is no header row and every list position maps
     * straight to an index in mList.
     */
    private ArrayList<News> mListFocus;
    private onImageClickListener mListener;
    private com.handmark.pulltorefresh.library.PullToRefreshListView mListView;

    // 区分栏目类型，为了加载不同的布局view
    private int mType;
    /**
     * Compared with equals on every getView call, so it must not be null; "getvideolist" and
     * "getlist" force the video-player row and "getlivelist" the live row for every record.
     */
    private String mCmd; // 用于区分不同的数据项
    private ViewPager mViewPager;
    private TextView mCountText;
    private ImagePagerAdapter mAdatper;
    /**
     * Cached header view; once set, getFocusView returns it without rebuilding, so later changes
     * to mListFocus do not reach the carousel.
     */
    private View mFocusView;
    /**
     * Carousel pages built by setFocusList, holding focus size plus two views after the single
     * build.
     */
    private ArrayList<View> mViewList = new ArrayList<View>();

    private onTextClickListener mTextClickListener;

    /**
     * Selection mode: when true, holders show each row's select button with the record's checked
     * state; it is read only while a row is being bound.
     */
    private boolean isShowSelet = false;

    /**
     * Only stores references; no views are inflated until the list asks for rows, and the carousel
     * is built on the first request for position 0.
     */
    public NewsListAdapter1(Context context, PullToRefreshListView listView,
                            ArrayList<News> list, ArrayList<News> listFocus,
                            onImageClickListener listener, int type, String cmd, onTextClickListener textClickListener) {
        mListView = listView;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mList = list;
        this.mListFocus = listFocus;
        mListener = listener;
        mType = type;
        mCmd = cmd;
        mTextClickListener = textClickListener;
    }

    /**
     * One extra row is reported for the carousel header. Example: 10 records and 3 focus items
     * give 11 rows, with the header at position 0.
     */
    public int getCount() {
        return hasFocus() ? mList.size() + 1 : mList.size();
    }

    public Object getItem(int position) {
        // Positions are shifted down by one when the header exists, so row 5 returns mList index
        // 4; position 0 is the header and has no record of its own.
        return hasFocus() ? mList.get(position - 1) : mList.get(position);
    }

    /**
     * The row position itself is used as the id, header row included.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a row in two passes: the first chooses a layout and holder, reusing convertView only
     * when its tag is the holder type that layout needs, and the second fills that holder. Both
     * passes branch on the same conditions in the same order, so the holder used in the second
     * pass is always the one set in the first; changing a branch in one pass without the other
     * leaves a null holder.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cached header view is returned as is, bypassing the convertView checks; for data
        // rows the position is moved back into mList's index range.
        if (hasFocus()) {
            if (position == 0) {
                return getFocusView();
            } else {
                position = position - 1;
            }
        }
        News news = mList.get(position);

        // At most one of these is set from the recycled row's tag; the rest stay null, and a null
        // holder for the needed layout means a fresh layout is inflated.
        ArticleNewsHolder0 articleHolder0 = null;
        ArticleNewsHolder1 articleHolder1 = null;
        AudioHolder audioHolder = null;
        VideoNewsHolder videoNewsHolder = null;
        AlbumNewsHolder albumHolder = null;
        LiveHolder liveHolder = null;
        ReporterNewsHolder reporterNewsHolder = null;

        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof ArticleNewsHolder0) {
                articleHolder0 = (ArticleNewsHolder0) tag;
            } else if (tag instanceof ArticleNewsHolder1) {
                articleHolder1 = (ArticleNewsHolder1) tag;
            } else if (tag instanceof VideoNewsHolder) {
                videoNewsHolder = (VideoNewsHolder) tag;
            } else if (tag instanceof AlbumNewsHolder) {
                albumHolder = (AlbumNewsHolder) tag;
            } else if (tag instanceof AudioHolder) {
                audioHolder = (AudioHolder) tag;
            } else if (!(tag instanceof VideoHolder)) {
                if (tag instanceof LiveHolder) {
                    liveHolder = (LiveHolder) tag;
                } else if (tag instanceof ReporterNewsHolder) {
                    reporterNewsHolder = (ReporterNewsHolder) tag;
                }
            }
        }

        // Command-level layouts take priority over all per-record checks: in these modes every row
        // uses the same layout regardless of news type or ad flag.
        if (mCmd.equals("getvideolist") || mCmd.equals("getlist")) {
            if (videoNewsHolder == null) {
                convertView = mInflater.inflate(R.layout.list_item_video, null);
                videoNewsHolder = new VideoNewsHolder(convertView);
                convertView.setTag(videoNewsHolder);
            }
        } else if (mCmd.equals("getlivelist")) {
            if (liveHolder == null) {
                convertView = mInflater.inflate(R.layout.list_item_live, null);
                liveHolder = new LiveHolder(convertView);
                convertView.setTag(liveHolder);
            }
        } else if (mType == 3) {
            convertView = mInflater.inflate(
                    R.layout.list_item_home_reporter, null);
            reporterNewsHolder = new ReporterNewsHolder(convertView);
            convertView.setTag(reporterNewsHolder);
        } else if (news.getIsAd() == 1) {

            switch (news.getType()) {
                case News.TYPE_VIDEO:
                    if (articleHolder1 == null) {
                        convertView = mInflater.inflate(R.layout.list_item_home1, null);
                        articleHolder1 = new ArticleNewsHolder1(convertView);
                        convertView.setTag(articleHolder1);
                    }
                    break;
                case News.TYPE_ARTICLE:
                case News.TYPE_LINK:
                default:
                    // Layout follows how many images the record carries: a non-empty third image
                    // gives the three-image album row, a cover URL alone gives the single-image
                    // row, and neither gives the text-only row. Example: img3 empty and picurl set
                    // picks list_item_home1. These equals calls need non-null strings from the
                    // record.
                    if (!news.getImg3().equals("")) {
                        if (albumHolder == null) {
                            convertView = mInflater.inflate(
                                    R.layout.list_item_album, null);
                            albumHolder = new AlbumNewsHolder(convertView);
                            convertView.setTag(albumHolder);
                        }
                    } else if (!news.getPicurl().equals("") && news.getImg3().equals("")) {
                        if (articleHolder1 == null) {
                            convertView = mInflater.inflate(
                                    R.layout.list_item_home1, null);
                            articleHolder1 = new ArticleNewsHolder1(convertView);
                            convertView.setTag(articleHolder1);
                        }
                    } else {
                        if (articleHolder0 == null) {
                            convertView = mInflater.inflate(
                                    R.layout.list_item_home, null);
                            articleHolder0 = new ArticleNewsHolder0(convertView);
                            convertView.setTag(articleHolder0);
                        }
                    }
                    break;
            }
        } else {

            // Non-ad records: video and live share the single-image layout, album and audio have
            // their own, and article, link and any unknown type use the image-count rule. The
            // default label sits before the album and audio cases, but Java still sends those
            // exact values to their own cases.
            switch (news.getType()) {
                case News.TYPE_VIDEO:
                case News.TYPE_LIVE:
                    if (articleHolder1 == null) {
                        convertView = mInflater
                                .inflate(R.layout.list_item_home1, null);
                        articleHolder1 = new ArticleNewsHolder1(convertView);
                        convertView.setTag(articleHolder1);
                    }
                    break;
                case News.TYPE_ARTICLE:
                case News.TYPE_LINK:
                default:
                    if (!news.getImg3().equals("")) {
                        if (albumHolder == null) {
                            convertView = mInflater.inflate(
                                    R.layout.list_item_album, null);
                            albumHolder = new AlbumNewsHolder(convertView);
                            convertView.setTag(albumHolder);
                        }
                    } else if (!news.getPicurl().equals("") && news.getImg3().equals("")) {
                        if (articleHolder1 == null) {
                            convertView = mInflater.inflate(
                                    R.layout.list_item_home1, null);
                            articleHolder1 = new ArticleNewsHolder1(convertView);
                            convertView.setTag(articleHolder1);
                        }
                    } else {
                        if (articleHolder0 == null) {
                            convertView = mInflater.inflate(
                                    R.layout.list_item_home, null);
                            articleHolder0 = new ArticleNewsHolder0(convertView);
                            convertView.setTag(articleHolder0);
                        }
                    }
                    break;
                case News.TYPE_ALBUM:
                    if (albumHolder == null) {
                        convertView = mInflater.inflate(
                                R.layout.list_item_album, null);
                        albumHolder = new AlbumNewsHolder(convertView);
                        convertView.setTag(albumHolder);
                    }
                    break;
                case News.TYPE_AUDIO:
                    if (audioHolder == null) {
                        convertView = mInflater.inflate(
                                R.layout.list_item_audio, null);
                        audioHolder = new AudioHolder(convertView);
                        convertView.setTag(audioHolder);
                    }
                    break;
            }
        }

        // Second pass: binds the record into the holder chosen above, following the same branch
        // order.
        if (mCmd.equals("getvideolist") || mCmd.equals("getlist")) {
            videoNewsHolder.setText(news, mCmd);
        } else if (mCmd.equals("getlivelist")) {
            liveHolder.setText(news);
        } else if (mType == 3) {
            // Records marked read (getReaded() == 1) get a gray title and all others black; the
            // colour is set on every bind because a recycled TextView keeps whatever colour it had
            // before.
            if (news.getReaded() == 1) {
                reporterNewsHolder.title.setTextColor(mContext.getResources()
                        .getColor(R.color.common_text_gray));
            } else {
                reporterNewsHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
            }
            reporterNewsHolder.setText(news);
        } else if (news.getIsAd() == 1) {
            switch (news.getType()) {
                case News.TYPE_VIDEO:
                    if (news.getReaded() == 1) {
                        articleHolder1.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                    } else {
                        articleHolder1.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                    }
                    articleHolder1.setText(news);
                    break;
                case News.TYPE_ARTICLE:
                case News.TYPE_LINK:
                default:
                    if (!news.getImg3().equals("")) {
                        if (news.getReaded() == 1) {
                            albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                        } else {
                            albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                        }
                        albumHolder.setText(news);
                    } else if (!news.getPicurl().equals("") && news.getImg3().equals("")) {
                        if (news.getReaded() == 1) {
                            articleHolder1.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                        } else {
                            articleHolder1.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                        }
                        articleHolder1.setText(news);
                    } else {
                        if (news.getReaded() == 1) {
                            articleHolder0.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                        } else {
                            articleHolder0.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));

                        }
                        articleHolder0.setText(news);
                    }
                    break;
            }

        } else {
            switch (news.getType()) {
                case News.TYPE_VIDEO:
                case News.TYPE_LIVE:
                    if (news.getReaded() == 1) {
                        articleHolder1.title.setTextColor(mContext.getResources()
                                .getColor(R.color.common_text_gray));

                    } else {
                        articleHolder1.title.setTextColor(mContext.getResources()
                                .getColor(R.color.common_text_black));
                    }
                    articleHolder1.setText(news);
                    break;
                case News.TYPE_ARTICLE:
                case News.TYPE_LINK:
                default:
                    if (!news.getImg3().equals("")) {
                        if (news.getReaded() == 1) {
                            albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                        } else {
                            albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                        }
                        albumHolder.setText(news);
                    } else if (!news.getPicurl().equals("") && news.getImg3().equals("")) {
                        if (news.getReaded() == 1) {
                            articleHolder1.title.setTextColor(mContext.getResources()
                                    .getColor(R.color.common_text_gray));

                        } else {
                            articleHolder1.title.setTextColor(mContext.getResources()
                                    .getColor(R.color.common_text_black));
                        }
                        articleHolder1.setText(news);
                    } else {
                        if (news.getReaded() == 1) {
                            articleHolder0.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                        } else {
                            articleHolder0.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));

                        }
                        articleHolder0.setText(news);
                    }
                    break;
                case News.TYPE_ALBUM:
                    if (news.getReaded() == 1) {
                        albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_gray));
                    } else {
                        albumHolder.title.setTextColor(mContext.getResources().getColor(R.color.common_text_black));
                    }
                    albumHolder.setText(news);
                    break;
                case News.TYPE_AUDIO:
                    if (news.getReaded() == 1) {
                        audioHolder.title.setTextColor(mContext.getResources()
                                .getColor(R.color.common_text_gray));

                    } else {
                        audioHolder.title.setTextColor(mContext.getResources()
                                .getColor(R.color.common_text_black));
                    }
                    audioHolder.setText(news);
                    break;
            }
        }
        return convertView;
    }

    /**
     * The header exists only when the focus list is non-null and has at least one item, which also
     * keeps setFocusList from indexing an empty list.
     */
    private boolean hasFocus() {
        return mListFocus != null && mListFocus.size() > 0;
    }

    /**
     * Builds the carousel header once and caches it. The pager and counter views must be looked up
     * before setItmeText and setFocusList run, because both write through those fields.
     */
    private View getFocusView() {
        if (mFocusView != null) {
            return mFocusView;
        }
        View view = mInflater.inflate(R.layout.list_item_subject_focus, null);
        mViewPager = view.findViewById(R.id.image_pager);
        mCountText = view.findViewById(R.id.itemCount);
        // The counter starts on the first item, for example "1/4" for four focus records.
        setItmeText(0);
        setFocusList(mListFocus);
        mFocusView = view;
        return mFocusView;
    }

    // 无限轮播：首尾各多加一页
    private void setFocusList(ArrayList<News> focusList) {
        // Pages wrap around: with three items A, B and C, pages 0 to 4 show C, A, B, C, A, and
        // starting on page 1 shows A with a neighbour on each side.
        int count = focusList.size();
        // The bound is inclusive, so the loop runs count + 2 times.
        for (int i = 0; i <= count + 1; i++) {
            View imageLayout = mInflater
                    .inflate(R.layout.focus_pager_item, null, false);
            ImageView imageView = imageLayout
                    .findViewById(R.id.image);
            String url;
            if(i == 0){
                url = focusList.get(count - 1).getPicurl();
            }else if(i == count + 1){
                url = focusList.get(0).getPicurl();
            }else{
                url = focusList.get(i - 1).getPicurl();
            }

            // A failed image load falls back to the placeholder drawable; nothing is shown in its
            // place while the load is still running.
            Glide.with(mContext).load(url).apply(new RequestOptions().error(R.drawable.img_placeholder)).into(imageView);
            // Pages are appended to mViewList, which is never cleared; getFocusView's cache keeps
            // this method to a single call.
            mViewList.add(imageLayout);
        }

        // The pager adapter receives the focus records, the prepared pages, the image click
        // listener, the pager and this adapter as its page listener.
        mAdatper = new ImagePagerAdapter(focusList, mViewList, mContext,
                mListener, mViewPager, this);
        mViewPager.setAdapter(mAdatper);
        mViewPager.setCurrentItem(1);// 让viewPager看上去是能循环滚动
        // Auto-play pauses while a finger is down or moving and restarts on lift or any other
        // action such as cancel. Returning false leaves the event to the ViewPager, so swiping
        // still works.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        mAdatper.startDelayPlay();
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mAdatper.cancelDelayPlay();
                        break;
                    default:
                        mAdatper.startDelayPlay();
                        break;
                }
                return false;
            }
        });
        // Auto-play starts as soon as the pager is set up, before any touch.
        mAdatper.startDelayPlay();

    }

    /**
     * Called back by ImagePagerAdapter with a page index; the counter shows it one-based over the
     * focus list size.
     */
    public void onPageChanged(int item) {
        setItmeText(item);
    }

    /**
     * Text-only row holder. Its setText reads the adapter's selection flag, so a change to that
     * flag shows only after the row is bound again.
     */
    public class ArticleNewsHolder0 {
        TextView ad_type;
        ImageView select_bt;
        TextView title;
        TextView desc;
        TextView date;
        TextView from;
        TextView visit;

        public ArticleNewsHolder0(View convertView) {
            ad_type = convertView.findViewById(R.id.ad_type);
            select_bt = convertView.findViewById(R.id.select_bt);
            title = convertView.findViewById(R.id.title);
            desc = convertView.findViewById(R.id.desc);
            date = convertView.findViewById(R.id.date);
            from = convertView.findViewById(R.id.from);
            visit = convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
            title.setText(news.getTitle());
            if (isShowSelet) {
                select_bt.setSelected(news.isChecked());
                select_bt.setVisibility(View.VISIBLE);
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            if(news.getIsAd() == 1){
                ad_type.setVisibility(View.VISIBLE);
            }else{
                ad_type.setVisibility(View.GONE);
            }
            date.setText(Utils.getShortestDateString(news.getDate()));
            // Source line precedence: the author name if non-empty, else the record's source, else
            // the app's own name string. Example: source "X" and author "Y" show "Y".
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }
            if (visit != null) {
                // The view count gets the 浏览 suffix, so 120 becomes "120浏览".
                visit.setText(news.getVisit() + "浏览");
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Single-image row holder, also used for video and live records, where a type badge marks the
     * cover.
     */
    public class ArticleNewsHolder1 {
        TextView ad_type;
        ImageView select_bt;
        ImageView img;
        ImageView type;
        TextView title;
        TextView date;
        TextView from;
        TextView visit;

        public ArticleNewsHolder1(View convertView) {
            ad_type = convertView.findViewById(R.id.ad_type);
            select_bt = convertView.findViewById(R.id.select_bt);
            img = convertView.findViewById(R.id.image);
            type = convertView.findViewById(R.id.type);
            title = convertView.findViewById(R.id.title);
            date = convertView.findViewById(R.id.date);
            from = convertView.findViewById(R.id.from);
            visit = convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            if(news.getIsAd() == 1){
                ad_type.setVisibility(View.VISIBLE);
            }else{
                ad_type.setVisibility(View.GONE);
            }
            // The cover loads with mImgOptions, which shows the placeholder while loading and on
            // failure, without a fade animation.
            Glide.with(mContext).load(news.getPicurl()).apply(mImgOptions).into(img);
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            type.setVisibility(View.VISIBLE);
            // The badge icon is chosen by Utils from the news type, and visibility is set to
            // visible again on each bind.
            Utils.setNewsTypeImage(type, news.getType());
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }
            if (visit != null) {
                visit.setText(news.getVisit() + "浏览");
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Three-image row holder for records with a third image or of album type.
     */
    public class AlbumNewsHolder {
        TextView ad_type;
        ImageView select_bt;
        ImageView img0;
        ImageView img1;
        ImageView img2;
        TextView title;
        TextView date;
        TextView from;
        TextView visit;

        public AlbumNewsHolder(View convertView) {
            ad_type = convertView.findViewById(R.id.ad_type);
            select_bt = convertView.findViewById(R.id.select_bt);
            img0 = convertView.findViewById(R.id.image0);
            img1 = convertView.findViewById(R.id.image1);
            img2 = convertView.findViewById(R.id.image2);
            title = convertView.findViewById(R.id.title);
            date = convertView.findViewById(R.id.date);
            from = convertView.findViewById(R.id.from);
            visit = convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            if(news.getIsAd() == 1){
                ad_type.setVisibility(View.VISIBLE);
            }else{
                ad_type.setVisibility(View.GONE);
            }
            // The first image is always requested; the second and third fall back to the launcher
            // icon when getImg returns null, so a recycled row does not keep an earlier picture.
            Glide.with(mContext).load(news.getImg(0)).apply(mImgOptions).into(img0);
            if (news.getImg(1) != null) {
                Glide.with(mContext).load(news.getImg(1)).apply(mImgOptions).into(img1);
            } else {
                img1.setImageResource(R.drawable.ic_launcher);
            }

            if (news.getImg(2) != null) {
                Glide.with(mContext).load(news.getImg(2)).apply(mImgOptions).into(img2);
            } else {
                img2.setImageResource(R.drawable.ic_launcher);
            }
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }
            if (visit != null) {
                visit.setText(news.getVisit() + "浏览");
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Audio row holder with text fields and the select button only, no images.
     */
    public class AudioHolder {
        ImageView select_bt;
        TextView title;
        TextView date;
        TextView from;
        TextView visit;

        public AudioHolder(View convertView) {
            select_bt = convertView.findViewById(R.id.select_bt);
            title = convertView.findViewById(R.id.title);
            date = convertView.findViewById(R.id.date);
            from = convertView.findViewById(R.id.from);
            visit = convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
            if (isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }
            if (visit != null) {
                visit.setText(news.getVisit() + "浏览");
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Single-image holder without selection or ad controls; getView treats a row tagged with it as
     * not reusable.
     */
    public class VideoHolder {
        ImageView img;
        ImageView type;
        TextView title;
        TextView date;
        TextView from;
        TextView visit;

        public VideoHolder(View convertView) {
            img = convertView.findViewById(R.id.image);
            type = convertView.findViewById(R.id.type);
            title = convertView.findViewById(R.id.title);
            date = convertView.findViewById(R.id.date);
            from = convertView.findViewById(R.id.from);
            visit = convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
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
            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }
            if (visit != null) {
                visit.setText(news.getVisit() + "浏览");
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Row holder for the command-level video modes, wrapping a JZ video player with author info
     * and a share button.
     */
    public class VideoNewsHolder {
        JZVideoPlayerStandard mPlayer;
        TextView btn_atten;
        View video_info;
        TextView date;
        CircleImageView author_logo;
        ImageView img;
        TextView author_name;
        ImageView shareBt;
        View author_info;


        public VideoNewsHolder(View convertView) {
            mPlayer = convertView.findViewById(R.id.jc_videoplayer);
            btn_atten = convertView.findViewById(R.id.btn_atten);
            date = convertView.findViewById(R.id.date);
            author_logo = convertView.findViewById(R.id.author_logo);
            img = convertView.findViewById(R.id.image);
            author_name = convertView.findViewById(R.id.author_name);
            shareBt = convertView.findViewById(R.id.btn_share);
            author_info = convertView.findViewById(R.id.author_info);
        }

        public void setText(final News news, String cmd) {

            // The player is set up with the record's URL, list-window mode and title on every
            // bind, replacing whatever the recycled row held.
            mPlayer.setUp(news.getUrl(), JZVideoPlayer.SCREEN_WINDOW_LIST, news.getTitle());

            // A non-empty URL is also written into the record's video URL field, changing the News
            // object that mList holds.
            if(!news.getUrl().equals("")){
                news.setVideourl(news.getUrl());
            }
            Glide.with(mContext).load(news.getPicurl()).apply(new RequestOptions().placeholder(R.drawable.default_loading).error(R.drawable.default_loading)).into(mPlayer.thumbImageView);
            String from = news.getFrom();
            // In getlist mode the row shows the source name with the launcher icon and no share
            // button; other modes also show the date, load the author logo and show sharing.
            if (mCmd.equals("getlist")) {
                if (from.equals("")) {
                    from = mContext.getString(R.string.TV_name);
                }
                author_name.setText(from);
                author_logo.setImageResource(R.drawable.ic_launcher);
                shareBt.setVisibility(View.GONE);
            } else {
                date.setText(Utils.getShortestDateString(news.getDate()));
                if (from.equals("")) {
                    from = mContext.getString(R.string.TV_name);
                }
                author_name.setText(from);
                Glide.with(mContext).load(news.getAuthorLogo()).apply(new RequestOptions().error(R.drawable.default_loading_big)).into(author_logo);
                if (!cmd.equals("getlist")) {
                    shareBt.setVisibility(View.VISIBLE);
                } else {
                    shareBt.setVisibility(View.GONE);
                }
                // Click listeners are replaced on every bind so a recycled row acts on the record
                // it now shows; the final parameter lets the anonymous classes capture it.
                shareBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sharing goes through the app-wide WeChat handle held by App.instance().
                        Share.shareVideo(mContext, App.instance().mWeixin, news, "", false);
                    }
                });
                author_info.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Author taps go to the listener given to the constructor; it is not
                        // null-checked, so it must be supplied when the adapter runs outside
                        // getlist mode.
                        mTextClickListener.onTextClick(news);
                    }
                });
            }
        }
    }

    /**
     * Live row holder: cover, title and a plain-text description.
     */
    public class LiveHolder {
        ImageView img;
        TextView title;
        TextView desc;

        public LiveHolder(View convertView) {
            img = convertView.findViewById(R.id.image);
            title = convertView.findViewById(R.id.title);
            desc = convertView.findViewById(R.id.desc);
        }

        public void setText(News news) {
            Glide.with(mContext).load(news.getPicurl()).into(img);
            title.setText(news.getTitle());

            // HTML tags are stripped first; an empty result sets the description to GONE so it
            // takes no space in the row.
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
     * Reporter row holder for column type 3; its picture is loaded through Utils at fit width
     * rather than with the shared Glide options.
     */
    public class ReporterNewsHolder {
        TextView title;
        ImageView image;
        TextView from;
        TextView visit;

        public ReporterNewsHolder(View convertView) {
            title = convertView.findViewById(R.id.title);
            image = convertView.findViewById(R.id.image);
            from = convertView.findViewById(R.id.from);
            visit = convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
            Utils.loadIntoUseFitWidth(mContext, news.getPicurl(), image);
            title.setText(news.getTitle());

            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }
            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }
            if (visit != null) {
                visit.setText(news.getVisit() + "浏览");
            }
        }

        public TextView getTitle() {
            return title;
        }
    }

    /**
     * Shared by the image holders; field initializers run before the constructor body, so it is
     * ready before any bind even though it is declared late.
     */
    private RequestOptions mImgOptions = new RequestOptions().dontAnimate()
            .placeholder(R.drawable.img_placeholder)
            .error(R.drawable.img_placeholder);

    private RequestOptions mUserOptions = new RequestOptions().placeholder(R.drawable.icon_user).dontAnimate()
            .error(R.drawable.icon_user);

    /**
     * Writes position + 1 over the focus list size, for example position 2 of 5 shows "3/5";
     * mCountText must already be set.
     */
    private void setItmeText(int position) {
        mCountText.setText(position + 1 + "/" + mListFocus.size());
    }


    /**
     * Image taps in the carousel are forwarded through ImagePagerAdapter, which is given this
     * listener.
     */
    public interface onImageClickListener {
        void onImageClick(News news);
    }

    /**
     * Implemented by the caller to react to author taps in video rows.
     */
    public interface onTextClickListener {
        void onTextClick(News news);
    }
    /**
     * Returns null until the header has been built by the first request for position 0.
     */
    public ImagePagerAdapter getmAdatper() {
        return mAdatper;
    }

    /**
     * Only stores the flag; visible rows change when the list next binds them through getView.
     */
    public void setShowSelet(boolean showSelet) {
        isShowSelet = showSelet;
    }

    public boolean isShowSelet() {
        return isShowSelet;
    }
}
