package com.tallania.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallania.news.quanjiao.R;

import java.util.List;

/**
 * Cells of the share / post sheets: an icon with its name under it. The icon list is kept by
 * reference, so the caller can swap an icon and call notifyDataSetChanged. Without names (or
 * past their end) a cell shows only its icon.
 */
public class ShareAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Integer> mIcons;
    private String[] mNames;

    public ShareAdapter(Context context, List<Integer> icons) {
        mInflater = LayoutInflater.from(context);
        mIcons = icons;
    }

    public void setShareNames(String[] names) {
        mNames = names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return mIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.views_share_item, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.views_share_icon);
            holder.name = (TextView) convertView.findViewById(R.id.views_share_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(mIcons.get(position));
        if (mNames != null && position < mNames.length) {
            holder.name.setText(mNames[position]);
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.name.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
