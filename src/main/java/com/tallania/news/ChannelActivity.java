package com.tallania.news;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.fragments.HomeMainFragment2;
import com.tallania.news.helper.ChannelManage;
import com.tallania.news.helper.FullyGridLayoutManager;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel management, opened by the home screen for result. Shows the user's channels (the home
 * tabs) and the other channels. A tap on another channel adds it to the user's; a long press on a
 * user channel moves it one place forward; in edit mode a tap on a user channel moves it back to
 * the others (one channel always stays). Outside edit mode a tap on a user channel opens it.
 * Changes are saved through ChannelManage when the screen closes. Results for
 * HomeMainFragment2.onActivityResult: CHANNELRESULT (10) when closed with changes,
 * CHANNELRESULT_POSITION (12) when a channel was opened after changes, NO_CHANNELRESULT (11) when
 * a channel was opened without changes; the opened channel's index is the int extra "position".
 * Closed without changes it returns RESULT_CANCELED.
 */
public class ChannelActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_POSITION = "position";

    private static final int COLUMNS = 4;

    private ArrayList<ChannelItem> mUserChannels = new ArrayList<ChannelItem>();
    private ArrayList<ChannelItem> mOtherChannels = new ArrayList<ChannelItem>();
    private ChannelAdapter mUserAdapter;
    private ChannelAdapter mOtherAdapter;
    private TextView mEditBt;
    private TextView mHint;
    private boolean mEditMode = false;
    private boolean mChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.views_channel;
    }

    @Override
    public void initView() {
        ChannelManage manage = ChannelManage.getManage();
        // getUserChannel must come first: it decides whether getOtherChannel falls back to the
        // defaults. Copies, so the manager's own lists are never changed here.
        List<ChannelItem> user = manage.getUserChannel();
        List<ChannelItem> other = manage.getOtherChannel();
        if (user != null) {
            mUserChannels.addAll(user);
        }
        if (other != null) {
            mOtherChannels.addAll(other);
        }

        findViewById(R.id.views_title_back).setOnClickListener(this);
        mEditBt = (TextView) findViewById(R.id.views_channel_edit);
        mEditBt.setOnClickListener(this);
        mHint = (TextView) findViewById(R.id.views_channel_hint);

        RecyclerView userList = (RecyclerView) findViewById(R.id.views_channel_user);
        userList.setLayoutManager(new FullyGridLayoutManager(this, COLUMNS, RecyclerView.VERTICAL, false));
        mUserAdapter = new ChannelAdapter(mUserChannels, true);
        userList.setAdapter(mUserAdapter);

        RecyclerView otherList = (RecyclerView) findViewById(R.id.views_channel_other);
        otherList.setLayoutManager(new FullyGridLayoutManager(this, COLUMNS, RecyclerView.VERTICAL, false));
        mOtherAdapter = new ChannelAdapter(mOtherChannels, false);
        otherList.setAdapter(mOtherAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.views_title_back:
                onBackPressed();
                break;
            case R.id.views_channel_edit:
                mEditMode = !mEditMode;
                mEditBt.setText(mEditMode ? R.string.views_channel_done : R.string.views_channel_edit);
                mHint.setText(mEditMode ? R.string.views_channel_hint_edit : R.string.views_channel_hint_normal);
                mUserAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void onUserChannelClick(int position) {
        if (!mEditMode) {
            // Open this channel on the home screen.
            saveIfChanged();
            Intent data = new Intent();
            data.putExtra(KEY_POSITION, position);
            setResult(mChanged ? HomeMainFragment2.CHANNELRESULT_POSITION : HomeMainFragment2.NO_CHANNELRESULT, data);
            finish();
            return;
        }
        if (mUserChannels.size() <= 1) {
            Toast.makeText(this, R.string.views_channel_keep_one, Toast.LENGTH_SHORT).show();
            return;
        }
        ChannelItem item = mUserChannels.remove(position);
        mUserAdapter.notifyItemRemoved(position);
        mUserAdapter.notifyItemRangeChanged(position, mUserChannels.size() - position);
        mOtherChannels.add(0, item);
        mOtherAdapter.notifyItemInserted(0);
        mChanged = true;
    }

    private void onUserChannelLongClick(int position) {
        if (position <= 0) {
            return;
        }
        ChannelItem item = mUserChannels.remove(position);
        mUserChannels.add(position - 1, item);
        mUserAdapter.notifyItemMoved(position, position - 1);
        mUserAdapter.notifyItemRangeChanged(position - 1, 2);
        mChanged = true;
    }

    private void onOtherChannelClick(int position) {
        ChannelItem item = mOtherChannels.remove(position);
        mOtherAdapter.notifyItemRemoved(position);
        mOtherAdapter.notifyItemRangeChanged(position, mOtherChannels.size() - position);
        mUserChannels.add(item);
        mUserAdapter.notifyItemInserted(mUserChannels.size() - 1);
        mChanged = true;
    }

    /**
     * Writes both lists when something changed. The table is emptied first, because the rows of
     * both lists are written again with their new order and selected flag.
     */
    private void saveIfChanged() {
        if (!mChanged) {
            return;
        }
        ChannelManage manage = ChannelManage.getManage();
        manage.deleteAllChannel();
        manage.saveUserChannel(mUserChannels);
        manage.saveOtherChannel(mOtherChannels);
    }

    @Override
    public void onBackPressed() {
        if (mChanged) {
            saveIfChanged();
            setResult(HomeMainFragment2.CHANNELRESULT, new Intent());
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    private class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.Holder> {
        private final List<ChannelItem> mItems;
        private final boolean mUser;

        ChannelAdapter(List<ChannelItem> items, boolean user) {
            mItems = items;
            mUser = user;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.views_channel_item, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            String name = mItems.get(position).getName();
            // In edit mode the user's channels carry a cross: a tap removes them.
            holder.name.setText(mUser && mEditMode ? name + " ×" : name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mUser) {
                        onUserChannelClick(index);
                    } else {
                        onOtherChannelClick(index);
                    }
                }
            });
            if (mUser) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int index = holder.getAdapterPosition();
                        if (index != RecyclerView.NO_POSITION) {
                            onUserChannelLongClick(index);
                        }
                        return true;
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView name;

            Holder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.views_channel_name);
            }
        }
    }
}
