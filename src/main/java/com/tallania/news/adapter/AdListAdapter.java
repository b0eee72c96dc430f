/*
 * Builds one image row per News item, loading the item's picture URL with Glide and showing a
 * placeholder drawable if the load fails. getView reuses a recycled row only when its tag holds a
 * NewsHolder; otherwise it inflates a new row and tags it. It then sets the image height for the
 * row's position and binds the picture.
 */
package com.tallania.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;

public class AdListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mActivity;
	private ArrayList<News> mList;
	
	public AdListAdapter(Activity context, ArrayList<News> list) {
		mInflater = LayoutInflater.from(context);
		mActivity = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsHolder holder = null;
		
		News news = mList.get(position);
		
		// A recycled row whose tag is not a NewsHolder is treated as absent, so the null check
		// below inflates a fresh row.
		if (convertView != null) {
			Object temp = convertView.getTag();
			if (temp instanceof NewsHolder) {
				holder = (NewsHolder)temp;
			}
		}
		
		if (holder == null) {
			convertView = mInflater.inflate(R.layout.list_item_link_ad, null);
			holder = new NewsHolder(convertView);
			convertView.setTag(holder);
		}
		
		// The last ad is shown taller than the others
		ViewGroup.LayoutParams para;
        para = holder.img.getLayoutParams();
        // Both branches assign a height because rows are recycled: a row that was last and grew to
        // 190dp can come back at another position and must shrink again. With five items, position
        // 4 gets 190dp and positions 0 to 3 get 75dp.
        if (position == mList.size() - 1) {
            para.height = Utils.dip2px(mActivity, 190.0F);
            holder.img.setLayoutParams(para);
        } else {
            para.height = Utils.dip2px(mActivity, 75.0F);
            holder.img.setLayoutParams(para);
        }
		
		holder.setText(news);
		
		return convertView;
	}

	public class NewsHolder {
		ImageView img;

		public NewsHolder(View container) {
			this.img = (ImageView) container.findViewById(R.id.image);
		}
		
		/**
		 * The load is tied to the activity with animations disabled, and any error shows
		 * img_placeholder in the same view.
		 */
		public void setText(News news) {
			Glide.with(mActivity)
					.load(news.getPicurl())
					.apply(new RequestOptions()
							.dontAnimate()
							.error(R.drawable.img_placeholder))
					.into(img);
		}
	}
}
