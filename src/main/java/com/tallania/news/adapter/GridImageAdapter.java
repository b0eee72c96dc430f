package com.tallania.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;

/**
 * Photo grid of the post screen: one thumbnail per picked file, each with a delete badge, and
 * after them an "add" cell while fewer than the maximum are picked. Taps go to the
 * onAddPicClickListener: type 0 = the add cell, type 1 = the delete badge of the file at
 * position (the listener removes it from the list and notifies the removal).
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_PICTURE = 2;

    public interface onAddPicClickListener {
        void onAddPicClick(int type, int position);
    }

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<LocalMedia> mList = new ArrayList<LocalMedia>();
    private int mSelectMax = 9;
    private onAddPicClickListener mOnAddPicClickListener;
    private RequestOptions mOptions = new RequestOptions().centerCrop().dontAnimate();

    public GridImageAdapter(Context context, onAddPicClickListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mOnAddPicClickListener = listener;
    }

    public void setSelectMax(int selectMax) {
        mSelectMax = selectMax;
    }

    /** Shows list; the list object is kept, so later changes by the caller show after a notify. */
    public void setList(ArrayList<LocalMedia> list) {
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size() < mSelectMax ? mList.size() + 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == mList.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.views_grid_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.image.setVisibility(View.INVISIBLE);
            holder.add.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick(0, holder.getAdapterPosition());
                    }
                }
            });
            return;
        }

        holder.image.setVisibility(View.VISIBLE);
        holder.add.setVisibility(View.GONE);
        holder.delete.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
        LocalMedia media = mList.get(position);
        Glide.with(mContext).load(media.getPath()).apply(mOptions).into(holder.image);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION || index >= mList.size() || mOnAddPicClickListener == null) {
                    return;
                }
                int before = mList.size();
                mOnAddPicClickListener.onAddPicClick(1, index);
                // At the maximum there was no add cell; the listener's removal brings it back.
                if (before == mSelectMax && mList.size() == before - 1) {
                    notifyItemInserted(mList.size());
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView add;
        TextView delete;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.views_grid_image);
            add = (TextView) view.findViewById(R.id.views_grid_add);
            delete = (TextView) view.findViewById(R.id.views_grid_delete);
        }
    }
}
