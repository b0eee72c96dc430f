/*
 * Backs a day-grouped news list. Items of type News.TYPE_ALBUM get a three-image album row built
 * fresh on every call. Other items reuse a list_item_news_by_day2 row through a NewsHolder kept in
 * the view tag. Read items get a gray title and unread ones a black title, and the holder fills in
 * title, day, picture and type icon.
 */
package com.tallania.news.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;

public class NewsListDayAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
    private ArrayList<News> mList;

    /**
     * Shared Glide options for every image this adapter loads: no fade-in, and the placeholder
     * drawable both while loading and on failure.
     */
    RequestOptions mImgOptions = new RequestOptions()
                                 .dontAnimate()
                                 .placeholder(R.drawable.img_placeholder)
                                 .error(R.drawable.img_placeholder);

    public NewsListDayAdapter(Activity act, ArrayList<News> newsList, String cmd) {
        mInflater = LayoutInflater.from(act);
        mList = newsList;
		mActivity = act;
    }
    
    @Override
    public int getCount() {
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
    
    private View getChildAlbum(News news, View convertView) {
        View v;
        // Album rows show exactly three slots, so getImg is asked for indexes 0, 1 and 2.
        int num = 3;

        v = mInflater.inflate(R.layout.list_item_album, null);
        for(int i = 0; i < num; i++) {
            String url;
            // Looks up the slots by adding i to R.id.album_item0, so the layout's three image ids
            // must be consecutive values starting there.
            ImageView image = (ImageView) v.findViewById(R.id.album_item0 + i);
            image.setVisibility(View.VISIBLE);
            url = news.getImg(i);

            // A slot with a null or empty url is made INVISIBLE rather than GONE, so it still
            // takes its space and the other images keep their positions.
            if(!TextUtils.isEmpty(url)) {
                Glide.with(mActivity)
                    .load(url)
                    .apply(mImgOptions)
                    .into(image);
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.INVISIBLE);
            }
        }

        TextView tv = (TextView) v.findViewById(R.id.title);
        tv.setText(news.getTitle());

        return v;
    }

    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        News news = mList.get(position);
        View view;

        // type 2 is shown as a three-image album
        if(news.getType() == News.TYPE_ALBUM) {
            view = getChildAlbum(news, convertView);
        } else {
            NewsHolder holder = null;
            // Album rows carry no NewsHolder tag, so a recycled album view fails the instanceof
            // check and a new day row is inflated instead.
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag instanceof NewsHolder) {
                    holder = (NewsHolder) tag;
                }
            }
            if (holder == null) {
                view = mInflater.inflate(R.layout.list_item_news_by_day2, null);
                holder = new NewsHolder();
                holder.img = (ImageView) view.findViewById(R.id.image);
                holder.type = (ImageView) view.findViewById(R.id.type);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.date = (TextView) view.findViewById(R.id.desc);

                holder.day = (TextView) view.findViewById(R.id.day);
                holder.month = (TextView) view.findViewById(R.id.month);
                view.setTag(holder);
            } else {
                view = convertView;
            }

            // Both branches set the colour, because a recycled row may still carry the colour of
            // the item it showed before.
            if(news.getReaded() == 1) {
                holder.title.setTextColor(Color.parseColor("gray"));
            } else {
                holder.title.setTextColor(Color.parseColor("black"));
            }

            holder.setText(news);
        }
        return view;
	}

    public class NewsHolder {
		ImageView img;
        ImageView type;
        TextView title;
        TextView date;
        TextView day;
        TextView month;

		
		public void setText(News news) {
            title.setText(news.getTitle());
            type.setVisibility(View.VISIBLE);

            String dayStr = news.getDay();
            // A null or empty day hides the day label with GONE; otherwise the label is shown with
            // the value.
            if(TextUtils.isEmpty(dayStr)) {
                day.setVisibility(View.GONE);
            } else {
                day.setVisibility(View.VISIBLE);
                day.setText(news.getDay());
            }

            Glide.with(mActivity)
                .load(news.getPicurl())
                .apply(mImgOptions)
                .into(img);

            Utils.setNewsTypeImage(type, news.getType());
		}
        
	}
}
