/*
 * Shows a list of Author entries, each with avatar, name and an attention button. Row clicks go to
 * mItemClickListener with the current adapter position. The attention button calls
 * mAttenClickListener with the author's id and, when App reports the user as logged in, removes
 * that author from mAuthorList. When the list becomes empty it also notifies the NewsListAdapter
 * given at construction, so that adapter rebinds its rows.
 */
package com.tallania.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.App;
import com.tallania.news.model.Author;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.List;

public class UserRecListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private RecyclerViewWithFooter.OnMyItemClickListener mItemClickListener;
    private List<Author> mAuthorList;
    private NewsListAdapter mNewsListAdapter;
    private OtherListAdapter.onAttenClickListener mAttenClickListener;

    /**
     * Avatar loads show the icon_user drawable while loading and on failure, without a fade
     * animation.
     */
    RequestOptions mUserOptions = new RequestOptions()
            .placeholder(R.drawable.icon_user)
            .dontAnimate()
            .error(R.drawable.icon_user);

    public UserRecListAdapter(Context context, List<Author> authorList, NewsListAdapter adapter) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mNewsListAdapter = adapter;
        mAuthorList = authorList;
    }


    public void setOnMyItemClickListener(RecyclerViewWithFooter.OnMyItemClickListener clickListener){
        mItemClickListener = clickListener;
    }

    public void setAttenClickListener(OtherListAdapter.onAttenClickListener listener) {
        mAttenClickListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.list_item_user, parent, false);
        final UserHolder userHolder = new UserHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners must be set before rows are tapped, since the click handlers call
                // them directly.
                mItemClickListener.onItemClick(v, userHolder.getAdapterPosition());
            }
        });
        return userHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserHolder userHolder = (UserHolder) holder;
        userHolder.setText(mAuthorList.get(position),position);
    }


    public class UserHolder extends RecyclerView.ViewHolder {

        TextView  user_name, attent_bt;
        CircleImageView user_logo;


        public UserHolder(View itemView) {
            super(itemView);
            user_logo = (CircleImageView) itemView.findViewById(R.id.user_logo);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            attent_bt = (TextView) itemView.findViewById(R.id.attention_btn);
        }

        /**
         * position is the one bound in onBindViewHolder and is captured by the button's listener.
         * Because a removal calls notifyDataSetChanged, every row is rebound and gets a fresh
         * listener with its new position.
         */
        public void setText(final Author author, final int position) {
            Glide.with(mContext).load(author.getImage()).apply(mUserOptions).into(user_logo);
            user_name.setText(author.getName());

            attent_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAttenClickListener.onAttenClick(author.getId());
                    if (App.instance().getUser_2().isLogined()) {
                        // Removal happens only after the callback and only for a logged-in user;
                        // otherwise the author stays in the list.
                        mAuthorList.remove(position);
                        notifyDataSetChanged();
                        if(mAuthorList.size()==0)
                            mNewsListAdapter.notifyDataSetChanged();
                    }
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        return mAuthorList.size();
    }
}
