/*
 * Feeds a grid of News items to an AdapterView, reusing row views through a NewsHolder kept in
 * each view's tag. The cmd string given at construction picks one of two row layouts. Each bind
 * loads the item's picture with Glide and sets its title.
 */
package com.tallania.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;

public class NewsGridAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<News> mList;
	/**
	 * Compared with "getservicelist" in getView. It is final, so every row of one adapter gets the
	 * same layout, which is what lets a recycled view be reused without checking which layout it
	 * holds.
	 */
	private final String mCmd;

    public NewsGridAdapter(Activity act, ArrayList<News> list, String cmd) {
        mInflater = LayoutInflater.from(act);
		mActivity = act;
		mCmd = cmd;
		mList = list;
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
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }
    
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        News news = mList.get(position);
		NewsHolder holder = null;
		// A recycled view is reused only if its tag is a NewsHolder. Otherwise a new row is
		// inflated and its holder is stored in the tag for the next reuse.
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof NewsHolder) {
				holder = (NewsHolder) tag;
			}
		}
		if (holder == null) {
            if(mCmd.equals("getservicelist")) {
                convertView = mInflater.inflate(R.layout.list_item_service_grid, null);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_news_grid, null);
            }
			holder = new NewsHolder(convertView);
			convertView.setTag(holder);
		}

		holder.setText(news);
		return convertView;
	}

	public class NewsHolder {
        TextView title;
		ImageView img;

		public NewsHolder(View convertView) {
            img = (ImageView) convertView.findViewById(R.id.image);
            title = (TextView) convertView.findViewById(R.id.title);
        }
		
		public void setText(News news) {
            Glide.with(mActivity)
                .load(news.getPicurl())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .placeholder(R.drawable.img_placeholder)
                        .error(R.drawable.img_placeholder))
                .into(img);
            title.setText(news.getTitle());
		}
        
        public TextView getTitle() {
            return title;
        }
	}
}
