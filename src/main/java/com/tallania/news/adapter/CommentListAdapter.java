/*
 * Feeds a ListView with one row per Comment, reusing each row's views through a NewsHolder kept as
 * the row's tag. getView attaches the like and avatar click handlers only when the matching
 * listener has been set, then fills the row through NewsHolder.setText. The like handler reports
 * to the listener first and then changes the Comment itself, so the new count and icon appear the
 * next time that row is bound. Both listener types are the interfaces declared in
 * CommentReplayListAdapter.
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
import com.tallania.news.model.Comment;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {

    /**
     * getView attaches the avatar handler at bind time, so only rows bound after this call pick it
     * up.
     */
    public void setOnLogoClickListener(CommentReplayListAdapter.onLogoClickListener clickListener) {
        this.mLogoClickListener = clickListener;
    }

    private CommentReplayListAdapter.onLogoClickListener mLogoClickListener;

    private LayoutInflater mInflater;

    public void setPostLoveListener(CommentReplayListAdapter.onPostLoveListener loveListener) {
        this.mPostLoveListener = loveListener;
    }

    private CommentReplayListAdapter.onPostLoveListener mPostLoveListener;
    private ArrayList<Comment> mList;

    /**
     * The list is kept by reference, not copied. Changes to it show up once the ListView asks for
     * rows again, for example after notifyDataSetChanged.
     */
    public CommentListAdapter(Activity c, ArrayList<Comment> list) {
        mInflater = LayoutInflater.from(c);
        mActivity = c;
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
        // The id is just the position, so it does not follow a comment if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = mList.get(position);
        NewsHolder holder = null;
        // A recycled view is reused only if its tag is a NewsHolder. Any other tag, or none, leads
        // to a newly inflated row.
        if (convertView != null) {
            Object objTag = convertView.getTag();
            if (objTag instanceof NewsHolder) {
                holder = (NewsHolder) objTag;
            }
        }
        if (holder == null) {
            convertView = mInflater.inflate(R.layout.list_item_comment, null);
            holder = new NewsHolder(convertView);
            convertView.setTag(holder);
        }

        //点赞事件处理
        if (mPostLoveListener != null) {
            // A new handler is made on every bind, capturing the comment and position shown now. A
            // recycled row therefore reports the comment it currently displays.
            holder.loveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPostLoveListener.onPostLove(comment, position);
                    // Only the model changes here. With a count of 3, the Comment now holds 4 and
                    // "Y", but the row keeps showing 3 and the plain icon until getView runs
                    // again.
                    comment.setLoveNum(comment.getLoveNum() + 1);
                    comment.setIsLvoe("Y");
                }
            });
        }

        //设置头像点击事件
        if (mLogoClickListener != null) {
            holder.ulogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLogoClickListener.onLogoClick(comment);
                }
            });
        }

        holder.setText(comment);
        return convertView;
    }

    /**
     * Used by NewsHolder.setText as the Glide context for the avatar.
     */
    private Activity mActivity;

    public class NewsHolder {
        CircleImageView ulogo;
        TextView user_name;
        TextView content;
        TextView date;
        TextView replayNum;
        TextView loveNum;
        ImageView loveImg;
        View loveView;

        public NewsHolder(View convertView) {
            ulogo = (CircleImageView) convertView.findViewById(R.id.user_logo);
            user_name = (TextView) convertView.findViewById(R.id.user_name);
            content = (TextView) convertView.findViewById(R.id.content);
            loveImg = (ImageView) convertView.findViewById(R.id.loveImg);
            loveNum = (TextView) convertView.findViewById(R.id.lovenum);
            loveView = convertView.findViewById(R.id.loveView);
            date = (TextView) convertView.findViewById(R.id.date);
            replayNum = (TextView) convertView.findViewById(R.id.replaynum);
        }

        public void setText(Comment comment) {
            user_name.setText(comment.getName());
            // The count is turned into a String first, because setText(int) would treat a bare int
            // as a string resource id.
            loveNum.setText(comment.getLoveNum() + "");
            content.setText(comment.getContent());
            date.setText(comment.getDate());
            // A null child list is shown as zero replies. Otherwise the label is the list size
            // followed by the reply text.
            if (comment.getChildComments() != null) {
                replayNum.setText(comment.getChildComments().size() + "回复");
            } else {
                replayNum.setText("0回复");
            }
            // The same user icon is used while loading and when loading fails. dontAnimate stops a
            // fade onto the circular view.
            Glide.with(mActivity).load(comment.getUlogo())
                    .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user)).into(ulogo);

            // getIsLvoe() must not return null here, or this throws. "Y" shows the liked icon,
            // any other value the plain one.
            if (comment.getIsLvoe().equals("Y")) {
                loveImg.setImageResource(R.drawable.a0z);
            } else {
                loveImg.setImageResource(R.drawable.love_normal);
            }
        }
    }
}
