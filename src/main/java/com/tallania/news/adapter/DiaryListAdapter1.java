/*
 * Binds a list of Diary entries to ListView rows built from the home list layout, one ItemHolder
 * per reused row. Each row shows the title, the first image, a viewed label and a publish date.
 * The constructor takes a News header but stores only the context, list and listener. getWebView
 * separately builds a web view showing a News item rendered to HTML by Utils.getHtml.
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
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.VideoEnabledWebView;

import java.util.ArrayList;

public class DiaryListAdapter1 extends BaseAdapter {
    private static final String TAG = "DiaryListAdapter1";
    private VideoEnabledWebView mWebView;
    public Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Diary> mList;
    private DiaryListener mListener;

    public DiaryListAdapter1(Context context, News header, ArrayList<Diary> list, DiaryListener listener) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        mListener = listener;

    }

    @Override
    public int getCount() {
        // No header row here, so positions map straight onto list indexes.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ItemHolder holder = null;

        // A recycled row is reused only when its tag holds an ItemHolder. A null tag leads to a
        // fresh inflate.
        if (convertView != null)
            holder = (ItemHolder) convertView.getTag();
        if (holder == null) {
            convertView = mInflater.inflate(R.layout.list_item_home, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        }
        holder.setText((Diary) getItem(position));
        return convertView;

    }



    /**
     * Each call inflates a new layout and points mWebView at its web view, so the field always
     * refers to the most recently built one.
     */
    private View getWebView(News news) {
        View contentView;
        contentView = mInflater.inflate(R.layout.list_item_webview, null);
        mWebView = (VideoEnabledWebView) contentView.findViewById(R.id.web_news);

        int fontSize = 18;

        // The font size passed to the HTML builder is fixed at 18.
        String html = Utils.getHtml(news.getTitle(), news.getFrom(), news.getDateString(), news.getContent(), fontSize);
        // With a null base URL the HTML is loaded as a string in UTF-8, not fetched from any
        // address.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        return contentView;
    }

    protected void onDiaryClick(View v, Diary diary) {
        mListener.onDiaryClick(v, diary);
    }

    private class ItemHolder {
        ImageView img;
        ImageView type;
        TextView title;
        TextView desc;
        TextView from;
        TextView date;

        public ItemHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.image);
            type = (ImageView) convertView.findViewById(R.id.type);
            title = (TextView) convertView.findViewById(R.id.title);
            desc = (TextView) convertView.findViewById(R.id.desc);
            from = (TextView) convertView.findViewById(R.id.from);
        }

        public void setText(Diary news) {

            title.setText(news.getTitle());
            // Only the first image is used, and only a null URL hides it.
            String url = news.getImage(0);
            if (url != null) {
                img.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(url).into(img);

            } else {
                img.setVisibility(View.GONE);
            }
            // The from and desc views may be missing from the layout, since findViewById returns
            // null for an id it does not find. The null checks cover that.
            if (from != null) {
                String viewedString = mContext.getResources().getString(R.string.btn_viewed);
                viewedString += news.getViewedString();
                from.setText(viewedString);
            }
            if (desc != null) {
                // A diary without a date (0) shows none, so a recycled row drops the last one.
                if (news.getDate() > 0) {
                    // The date is shown only when it is greater than 0, prefixed with the publish
                    // label.
                    desc.setText("发布：" + news.getNormalDateString());
                } else {
                    desc.setText("");
                }
            }

        }
    }

    public interface DiaryListener {
        void onDiaryClick(android.view.View view, Diary diary);
    }

}
