/*
 * Binds Comment items to RecyclerView rows, all built from the list_item_comment layout and held
 * by ReplayHolder. With isReplay set, each row shows a plain reply label instead of a reply count.
 * onBindViewHolder attaches the item, like and avatar click handlers only for listeners that have
 * been set, then fills the row through ReplayHolder.setText. onCreateViewHolder ignores viewType,
 * so every row has the same holder type. Also declares the two listener interfaces that
 * CommentListAdapter uses.
 */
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
import com.tallania.news.model.Comment;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.List;

public class CommentReplayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //comment评论数据
    public static final int TYPE_COMMENT = 0;

    //replay回复数据
    public static final int TYPE_REPLAY = 1;
    RequestOptions mUserOptions;

    private LayoutInflater mInflater;
    private List<Comment> mCommentList;
    private Context mContext;
    /**
     * True for the reply list: the counter shows the word alone instead of a count of child
     * comments.
     */
    private boolean isReplay = false;
    private onPostLoveListener mPostLoveListener;
    private onLogoClickListener mLogoClickListener;
    private RecyclerViewWithFooter.OnMyItemClickListener mItemClickListener;

    /**
     * The list is kept by reference, so the caller's later changes are visible after it notifies
     * the adapter.
     */
    public CommentReplayListAdapter(Context c, List<Comment> list, boolean isReplay) {
        mUserOptions = new RequestOptions().placeholder(R.drawable.icon_user)
                .dontAnimate().error(R.drawable.icon_user);
        mInflater = LayoutInflater.from(c);
        mContext = c;
        this.isReplay = isReplay;
        mCommentList = list;
    }

    public void setOnLogoClickListener(onLogoClickListener clickListener) {
        this.mLogoClickListener = clickListener;
    }

    public void setPostLoveListener(onPostLoveListener loveListener) {
        this.mPostLoveListener = loveListener;
    }

    public void setOnMyItemClickListener(RecyclerViewWithFooter.OnMyItemClickListener l) {
        this.mItemClickListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view is inflated against the parent with attachToRoot false, so it gets the
        // RecyclerView's layout params, but the RecyclerView itself attaches it.
        View view = mInflater.inflate(R.layout.list_item_comment, viewGroup, false);
        return new ReplayHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds nothing but ReplayHolder.
        final ReplayHolder replayHolder = (ReplayHolder) holder;

        if (mItemClickListener != null) {
            //为ItemView设置监听器
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was last bound, not a value
                    // looked up at click time.
                    mItemClickListener.onItemClick(v, position);
                }
            });
        }

        //点赞事件处理
        if (mPostLoveListener != null) {
            replayHolder.loveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPostLoveListener.onPostLove(mCommentList.get(position), position);
                    // The shown count is the model's count plus one, set directly on the view. The
                    // Comment itself is not changed, so a rebind shows the model's count and the
                    // plain icon again.
                    replayHolder.loveNum.setText((mCommentList.get(position).getLoveNum() + 1) + "");
                    replayHolder.loveImg.setImageResource(R.drawable.a0z);
                }
            });
        }

        //设置头像点击事件
        if (mLogoClickListener != null) {
            replayHolder.ulogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLogoClickListener.onLogoClick(mCommentList.get(position));
                }
            });
        }

        // Runs after the handlers are set, and it resets the like icon to the plain one on every
        // bind.
        replayHolder.setText(mCommentList.get(position));

    }

    @Override
    public int getItemCount() {
        // The adapter has one row per entry in the list.
        return mCommentList.size();
    }

    public class ReplayHolder extends RecyclerView.ViewHolder {
        CircleImageView ulogo;
        TextView user_name;
        TextView content;
        TextView date;
        TextView replayNum;
        TextView loveNum;
        ImageView loveImg;
        View loveLayout;

        public ReplayHolder(View itemView) {
            super(itemView);
            loveLayout = itemView.findViewById(R.id.loveView);
            ulogo = (CircleImageView) itemView.findViewById(R.id.user_logo);
            loveImg = (ImageView) itemView.findViewById(R.id.loveImg);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            content = (TextView) itemView.findViewById(R.id.content);
            loveNum = (TextView) itemView.findViewById(R.id.lovenum);
            date = (TextView) itemView.findViewById(R.id.date);
            replayNum = (TextView) itemView.findViewById(R.id.replaynum);
        }

        public void setText(Comment comment) {
            user_name.setText(comment.getName());
            loveNum.setText(comment.getLoveNum() + "");
            // The icon always starts plain on bind. Only a click in this adapter turns it to the
            // liked icon, and only until the next rebind.
            loveImg.setImageResource(R.drawable.love_normal);
            content.setText(comment.getContent());
            date.setText(comment.getDate());
            // In reply mode the child list is never read, so a null child list does not matter
            // there.
            if (isReplay) {
                replayNum.setText("回复");
            } else {
                // Outside reply mode, a null child list counts as zero. With three child comments,
                // the label is "3" followed by the reply text.
                if (comment.getChildComments() != null) {
                    replayNum.setText(comment.getChildComments().size() + "回复");
                } else {
                    replayNum.setText("0回复");
                }
            }

            Glide.with(mContext).load(comment.getUlogo())
                    .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user)).into(ulogo);
        }

    }


    /**
     * Called with the Comment whose avatar was tapped.
     */
    public interface onLogoClickListener {
        void onLogoClick(Comment comment);
    }

    /**
     * Called before any local change to the view or model, with the list position the row was
     * bound at.
     */
    public interface onPostLoveListener {
        void onPostLove(Comment comment, int position);
    }
}
