/*
 * Builds the rows of an author list, choosing one of four layouts per Author from its diary. There
 * is an audio layout, a text-only layout when the diary has no images, a single-thumbnail layout
 * for one or two images, and a three-thumbnail layout for three or more. getView first recovers
 * whatever holder a recycled row carries in its tag, inflates and tags a new row when that holder
 * does not match the chosen layout, then calls the matching holder's setText. Every holder shows
 * the author's name and avatar, the latest date, the diary title and the viewed count followed by
 * 浏览.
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
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;

public class AuthorListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	public Context mContext;
	private ArrayList<Author> mList;
	private DiaryListAdapter.DiaryListener mListener;
	/**
	 * Shared by all four holders for avatar loads, so a failed avatar falls back to the icon_user
	 * drawable.
	 */
	RequestOptions options = new RequestOptions()
			.error(R.drawable.icon_user);
	
	
	public AuthorListAdapter(Context context, ArrayList<Author> listData,
							DiaryListAdapter.DiaryListener listener) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = listData;
		mListener = listener;
		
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
	
	/**
	 * Text-only row, used when the diary's image array is null or empty.
	 */
	public class ItemHolder0 {
		private ImageView user_logo;
		private TextView from;
		private TextView date;
		private TextView title;
		private TextView visit;

		public ItemHolder0(View container) {
			user_logo = (ImageView) container.findViewById(R.id.user_logo);
			from = (TextView) container.findViewById(R.id.from);
			date = (TextView) container.findViewById(R.id.date);
			title = (TextView) container.findViewById(R.id.title);
			visit = (TextView) container.findViewById(R.id.visit);
		}
		
		public void setText(Author item) {
			from.setText(item.getName());
			title.setText(item.getDiary().getTitle());
			date.setText(item.getLastestDate());
			visit.setText(item.getDiary().getViewedString() + "浏览");
			Glide.with(mContext)
					.load(item.getImage())
					.apply(options)
					.into(user_logo);
			
		}
	}
	
	/**
	 * Row for diaries with one or two images.
	 */
	public class ItemHolder1 {
		private ImageView user_logo;
		private ImageView type;
		private ImageView image;
		private TextView from;
		private TextView title;
		private TextView date;
		private TextView visit;
		
		public ItemHolder1(View view) {
			user_logo = (ImageView) view.findViewById(R.id.user_logo);
			type = (ImageView) view.findViewById(R.id.type);
			image = (ImageView) view.findViewById(R.id.image);
			from = (TextView) view.findViewById(R.id.from);
			title = (TextView) view.findViewById(R.id.title);
			date = (TextView) view.findViewById(R.id.date);
			visit = (TextView) view.findViewById(R.id.visit);
		}
		
		public void setText(Author item) {
			Glide.with(mContext)
					.load(item.getImage())
					.apply(options)
					.into(user_logo);
			
			// Only thumbnail 0 is shown. When it is null or empty the view is set GONE so it takes
			// no space; otherwise it is set VISIBLE again, because a recycled row may have hidden
			// it.
			String url = item.getDiaryThumb(0);
			if (url != null && !url.equals("")) {
				image.setVisibility(View.VISIBLE);
				Glide.with(mContext)
						.load(url)
						.apply(new RequestOptions()
								.error(R.drawable.img_placeholder))
						.into(image);
				
			} else {
				image.setVisibility(View.GONE);
			}
			
			Utils.setNewsTypeImage(type, item.getDiary().getType());
			from.setText(item.getName());
			title.setText(item.getDiary().getTitle());
			date.setText(item.getLastestDate());
			visit.setText(item.getDiary().getViewedString() + "浏览");
		}
	}
	
	/**
	 * Row for diaries with three or more images, showing up to NUM thumbnails in a strip.
	 */
	public class ItemHolder3 {
		private static final int NUM = 3;
		private ImageView user_logo;
		private ImageView image;
		private TextView from;
		private TextView title;
		private TextView date;
		private ImageView type;
		private View images_layout;
		private TextView visit;

		/**
		 * Indexed by thumbnail position 0 to NUM-1, so setText can pair slot i with
		 * getDiaryThumb(i).
		 */
		private ImageView[] images = new ImageView[NUM];
		
		public ItemHolder3(View view) {
			user_logo = (ImageView) view.findViewById(R.id.user_logo);
			image = (ImageView) view.findViewById(R.id.image);
			from = (TextView) view.findViewById(R.id.from);
			title = (TextView) view.findViewById(R.id.title);
			date = (TextView) view.findViewById(R.id.date);
			type = (ImageView) view.findViewById(R.id.type);
			visit = (TextView) view.findViewById(R.id.visit);

			images_layout = view.findViewById(R.id.images);

			// The thumbnail views use consecutive ids starting at image1
			for (int i = 0; i < NUM; i++) {
				images[i] = (ImageView) view.findViewById(R.id.image1 + i);
			}
		}
		
		public void setText(Author item) {
			Glide.with(mContext)
					.load(item.getImage())
					.apply(options)
					.into(user_logo);

			// Declared outside the loop so that afterwards it holds the number of leading
			// thumbnails that were present.
			int i = 0;
			String url;
			// The loop stops at the first null or empty URL, so thumbnails after a gap are not
			// shown. Example: thumbs 0 and 1 set and thumb 2 empty gives i = 2.
			for (i = 0; i < NUM; i++) {
				url = item.getDiaryThumb(i);
				if (url != null && !url.equals("")) {
					images[i].setVisibility(View.VISIBLE);
					Glide.with(mContext)
							.load(url)
							.apply(new RequestOptions()
									.error(R.drawable.img_placeholder))
							.into(images[i]);
				} else {
					break;
				}
			}
			
			// With i = 0 the whole strip is hidden. Otherwise slots from i on become INVISIBLE
			// rather than GONE, so the filled slots keep their positions. With i = 2, slot 2 is
			// hidden and slots 0 and 1 stay.
			if (i == 0) {
				images_layout.setVisibility(View.GONE);
			} else {
				images_layout.setVisibility(View.VISIBLE);
				for (int j = i; j < NUM; j++) {
					images[j].setVisibility(View.INVISIBLE);
				}
			}
			
			url = item.getDiaryThumb(i);
			if (url != null && !url.equals("")) {
			}

			type.setVisibility(View.VISIBLE);
			Utils.setNewsTypeImage(type, item.getDiary().getType());
			from.setText(item.getName());
			title.setText(item.getDiary().getTitle());
			date.setText(item.getLastestDate());
			visit.setText(item.getDiary().getViewedString() + "浏览");
		}
	}
	
	/**
	 * Row for audio diaries; it does not read the diary's images at all.
	 */
	public class ItemHolderAudio {
		private ImageView user_logo;
		private TextView from;
		private TextView date;
		private TextView title;
		private TextView visit;

		public ItemHolderAudio(View container) {
			user_logo = (ImageView) container.findViewById(R.id.user_logo);
			from = (TextView) container.findViewById(R.id.from);
			date = (TextView) container.findViewById(R.id.date);
			title = (TextView) container.findViewById(R.id.title);
			visit = (TextView) container.findViewById(R.id.visit);
		}
		
		public void setText(Author item) {
			from.setText(item.getName());
			title.setText(item.getDiary().getTitle());
			date.setText(item.getLastestDate());
			visit.setText(item.getDiary().getViewedString() + "浏览");
			Glide.with(mContext)
					.load(item.getImage())
					.apply(options)
					.into(user_logo);
			
		}
	}
	
	/**
	 * Forwards a diary click to the listener passed to the constructor.
	 */
	protected void onDiaryClick(View view, Diary diary) {
		mListener.onDiaryClick(view, diary);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// At most one of these becomes non-null from the tag: the holder type the recycled row was
		// built with.
		ItemHolder0 holder0 = null;
		ItemHolder1 holder1 = null;
		ItemHolder3 holder3 = null;
		ItemHolderAudio holderAudio = null;
		
		Author item = mList.get(position);
		
		if (convertView != null) {
			Object temp = convertView.getTag();
			if (temp instanceof ItemHolder0) {
				holder0 = (ItemHolder0)temp;
			}
			else if (temp instanceof ItemHolder1) {
				holder1 = (ItemHolder1)temp;
			}
			else if (temp instanceof ItemHolder3) {
				holder3 = (ItemHolder3)temp;
			}
			else if (temp instanceof ItemHolderAudio) {
				holderAudio = (ItemHolderAudio)temp;
			}
		}

		// Type 3 is audio; otherwise the layout depends on the number of images
		if (item.getDiary().getType() == News.TYPE_AUDIO) {
			// Each branch inflates only when the recycled row carries a different holder type, and
			// the new row replaces convertView.
			if (holderAudio == null) {
				convertView = mInflater.inflate(R.layout.list_item_author_audio, null);
				holderAudio = new ItemHolderAudio(convertView);
				convertView.setTag(holderAudio);
			}
		} else if (item.getDiary().getImages() == null
				|| item.getDiary().getImages().length == 0) {
			if (holder0 == null) {
				convertView = mInflater.inflate(R.layout.list_item_author0, null);
				holder0 = new ItemHolder0(convertView);
				convertView.setTag(holder0);
			}
		} else if (item.getDiary().getImages().length > 0 && item.getDiary().getImages().length < 3) {
			// Example: a diary with two images lands here and shows only its first thumbnail.
			if (holder1 == null) {
				convertView = mInflater.inflate(R.layout.list_item_author1, null);
				holder1 = new ItemHolder1(convertView);
				convertView.setTag(holder1);
			}
		} else if (item.getDiary().getImages().length >= 3) {
			// Three images or more use the three-slot layout, which shows the first three.
			if (holder3 == null) {
				convertView = mInflater.inflate(R.layout.list_item_author3, null);
				holder3 = new ItemHolder3(convertView);
				convertView.setTag(holder3);
			}
		}

		// This chain repeats the tests above in the same order, so the holder it calls is the one
		// the first chain found or created. If the two chains drift apart, a null holder would be
		// called.
		if (item.getDiary().getType() == News.TYPE_AUDIO) {
			holderAudio.setText(item);
		} else if (item.getDiary().getImages() == null
				|| item.getDiary().getImages().length == 0) {
			holder0.setText(item);
		} else if (item.getDiary().getImages().length > 0 && item.getDiary().getImages().length < 3) {
			holder1.setText(item);
		} else if (item.getDiary().getImages().length >= 3) {
			holder3.setText(item);
		}
		
		// Either the recycled row or the one inflated above, already bound to this author.
		return convertView;
	}
	
}
