/*
 * Shows an author header followed by one row per Diary in a ListView, so the adapter reports one
 * more row than the list holds. The header is inflated once, filled from the Author by initHeader
 * and cached in mViewHeader, then returned every time position 0 is asked for. Diary rows are
 * shifted by one: position p shows mList.get(p - 1). Each row reuses an ItemHolder kept in its tag
 * and shows up to three images, hiding each one whose URL is null or empty.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;

public class DiaryListAdapter extends BaseAdapter {
    private static final String TAG = "DiaryListAdapter";
    /**
     * Options for the second and third diary images, which use the same image while loading and on
     * failure.
     */
    RequestOptions mImgOptions = new RequestOptions().dontAnimate().placeholder(R.drawable.img_placeholder)
            .error(R.drawable.img_placeholder);
    RequestOptions mUserOptions = new RequestOptions().placeholder(R.drawable.icon_user)
            .dontAnimate().error(R.drawable.icon_user);
    public Context mContext;
    private Author mAuthor;
    private LayoutInflater mInflater;
    private ArrayList<Diary> mList;
    private DiaryListener mListener;
    /**
     * The cached header view, built the first time position 0 is requested and never recycled
     * through convertView.
     */
    private View mViewHeader;

    /**
     * The author must not be null, because initHeader reads it as soon as the header is first
     * shown.
     */
    public DiaryListAdapter(Context context, Author header, ArrayList<Diary> list, DiaryListener listener) {
        mContext = context;
        mAuthor = header;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mListener = listener;

    }

    @Override
    public int getCount() {
        // The extra 1 is the header row: five diaries give six rows.
        return mList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the header and has no item. Position 3 maps to mList.get(2).
        return position == 0 ? null : mList.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The header is inflated and filled only once. Later calls return the same view, so
            // changes to mAuthor after that are not shown.
            if (mViewHeader == null) {
                mViewHeader = mInflater.inflate(R.layout.list_item_diary_header, null);
                // This must follow the assignment above, because initHeader reads its views from
                // mViewHeader.
                initHeader();
            }
            return mViewHeader;
        } else {
            ItemHolder holder = null;

            // The header never gets a tag. If the ListView passes it back as a recycled view,
            // holder stays null and a fresh diary row is inflated.
            if (convertView != null)
                holder = (ItemHolder) convertView.getTag();
            if (holder == null) {
                convertView = mInflater.inflate(R.layout.list_item_diary, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
            // getItem does the minus-one shift, so position 1 binds the first diary.
            holder.setText((Diary) getItem(position));
            return convertView;
        }
    }

    /**
     * Fills the header from the Author: the name, the background image with no placeholder, and
     * the avatar with the user-icon options.
     */
    private void initHeader() {
        View header = mViewHeader;
        ImageView image = (ImageView) header.findViewById(R.id.image_user);
        TextView textName = (TextView) header.findViewById(R.id.name);
        textName.setText(mAuthor.getName());

        ImageView imageUserBg = (ImageView) header.findViewById(R.id.image_author_bg);
        Glide.with(mContext).load(mAuthor.getBgimg()).into(imageUserBg);
        Glide.with(mContext).load(mAuthor.getImage()).apply(mUserOptions).into(image);
    }

    /**
     * Passes the click on to the listener given to the constructor. A null listener would make
     * this throw.
     */
    protected void onDiaryClick(View v, Diary diary) {
        mListener.onDiaryClick(v, diary);
    }

    private class ItemHolder {
        ImageView img0;
        ImageView img1;
        ImageView img2;
        TextView title;
        TextView day;
        TextView month;
        TextView viewed;
        TextView love;

        public ItemHolder(View convertView) {
            img0 = (ImageView) convertView.findViewById(R.id.image0);
            img1 = (ImageView) convertView.findViewById(R.id.image1);
            img2 = (ImageView) convertView.findViewById(R.id.image2);
            title = (TextView) convertView.findViewById(R.id.title);
            day = (TextView) convertView.findViewById(R.id.day);
            month = (TextView) convertView.findViewById(R.id.month);
            love = (TextView) convertView.findViewById(R.id.love);
            viewed = (TextView) convertView.findViewById(R.id.viewed);
        }

        /**
         * Each image slot is shown only when its URL is non-null and non-empty. Otherwise it is
         * GONE, so a recycled row does not keep a picture from an earlier diary.
         */
        public void setText(Diary news) {

            title.setText(news.getTitle());
            day.setText(news.getDay());
            month.setText(news.getMonth());

            if (news.getImage(0) != null && !news.getImage(0).equals("")) {
                img0.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(news.getImage(0)).into(img0);
            } else {
                img0.setVisibility(View.GONE);
            }

            if (news.getImage(1) != null && !news.getImage(1).equals("")) {
                img1.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(news.getImage(1)).apply(mImgOptions).into(img1);
            } else {
                img1.setVisibility(View.GONE);
            }

            if (news.getImage(2) != null && !news.getImage(2).equals("")) {
                img2.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(news.getImage(2)).apply(mImgOptions).into(img2);
            } else {
                img2.setVisibility(View.GONE);
            }

            love.setText(news.getLoveString());
            viewed.setText(news.getViewedString());

            // The final love text is the btn_love string followed by the love string, replacing
            // the plain value set just above. The viewed text below is built the same way.
            String loveString = mContext.getResources().getString(R.string.btn_love);
            loveString += news.getLoveString();
            love.setText(loveString);
            String viewedString = mContext.getResources().getString(R.string.btn_viewed);
            viewedString += news.getViewedString();
            viewed.setText(viewedString);

        }
    }

    /**
     * Callback for a tap on a diary, given the tapped view and its Diary.
     */
    public interface DiaryListener {
        void onDiaryClick(android.view.View view, Diary diary);
    }

}
