/*
 * Binds a RecyclerView list of News items, choosing one of four row kinds per item from its type
 * and image fields. getItemViewType maps each item to a TYPE_NEWS_* code. onCreateViewHolder
 * inflates the matching layout and wires its click to mItemClickListener with the holder's current
 * adapter position. onBindViewHolder hands the item at that position to the holder's setText. All
 * holders share the isShowSelet flag for the selection marker, mImgOptions for Glide loads, and
 * the same rule for the source label.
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
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.List;

public class OtherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<News> mNewsList;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. IMAGE0 is
     * the text-only row, IMAGE1 has one picture, IMAGE3 has three pictures and AUDIO is the audio
     * row.
     */
    public static final int TYPE_NEWS_IMAGE0 = 100;
    public static final int TYPE_NEWS_IMAGE1 = 101;
    public static final int TYPE_NEWS_IMAGE3 = 102;
    public static final int TYPE_NEWS_AUDIO = 103;

	private onAttenClickListener mAttenClickListener;

	/**
	 * Called with an author's id; UserRecListAdapter invokes it from its attention button.
	 */
	public interface onAttenClickListener {
		void onAttenClick(String id);
	}

	public void setAttenClickListener(onAttenClickListener listener) {
		mAttenClickListener = listener;
	}

	private RecyclerViewWithFooter.OnMyItemClickListener mItemClickListener;

	/**
	 * The listener is called from every row's click handler created in onCreateViewHolder, so it
	 * must be set before the user can tap a row.
	 */
	public void setOnMyItemClickListener(RecyclerViewWithFooter.OnMyItemClickListener clickListener){
		mItemClickListener = clickListener;
	}
	
	private String mCmd;

    /**
     * When true, every holder shows select_bt with the item's isChecked state; when false,
     * select_bt is cleared and set to GONE. Defaults to false.
     */
    private boolean isShowSelet;
	
	/**
	 * Unlike the other adapters, only an error drawable is set here, with no placeholder while
	 * loading.
	 */
	RequestOptions mImgOptions = new RequestOptions()
								 .dontAnimate()
								 .error(R.drawable.img_placeholder);
	
	
	/**
	 * Keeps the given list itself rather than a copy, so changes the caller makes to it show after
	 * a notify call.
	 */
	public OtherListAdapter(Context c, String cmd, List<News> list){
		mInflater = LayoutInflater.from(c);
		mContext = c;
		mCmd = cmd;
		mNewsList = list;
	}

	/**
	 * Chooses the row kind from the item at position. RecyclerView passes this value to
	 * onCreateViewHolder and only reuses holders of the same kind for a position.
	 */
	@Override
	public int getItemViewType(int position) {
		News news = mNewsList.get(position);
		// Starts at IMAGE0, which is also the result for any type not listed in the switch.
		int type = TYPE_NEWS_IMAGE0;
		switch (news.getType()){
			// Videos always use the one-picture row.
			case News.TYPE_VIDEO:
                type = TYPE_NEWS_IMAGE1;
                break;

			// For example, an article with img3 "c.jpg" becomes IMAGE3, one with img3 "" and
			// picurl "a.jpg" becomes IMAGE1, and one with both "" becomes IMAGE0. The empty checks
			// call equals on the getter results, so those getters must return non-null strings.
			case News.TYPE_ARTICLE:
                // layout depends on which images the item carries
                if(!news.getImg3().equals(""))
                {
                    type = TYPE_NEWS_IMAGE3;
                    break;
                }
                if(!news.getPicurl().equals("") && news.getImg3().equals("")) {
                    type = TYPE_NEWS_IMAGE1;
                    break;
                }
                type = TYPE_NEWS_IMAGE0;
                break;

            // Albums always use the three-image row, whatever images they carry.
            case News.TYPE_ALBUM:
                type = TYPE_NEWS_IMAGE3;
                break;

			case News.TYPE_AUDIO:
                type = TYPE_NEWS_AUDIO;
                break;

            default:
                break;
		}

		return type;
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for a viewType outside the four codes, but getItemViewType only returns those
		// four.
		RecyclerView.ViewHolder result = null;
		View v;
		switch (viewType){
			case TYPE_NEWS_IMAGE0:
                // Inflated with the parent and attachToRoot false, so the row gets the
                // RecyclerView's layout params without being added to it here.
                v = mInflater.inflate(R.layout.list_item_home, parent, false);
                final ArticleNewsHolder0 newsHolder0 = new ArticleNewsHolder0(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, not captured at creation, so
                        // the reported position follows later inserts and removals.
                        mItemClickListener.onItemClick(v, newsHolder0.getAdapterPosition());
                    }
                });
                result = newsHolder0;
                break;

			case TYPE_NEWS_IMAGE1:
                v = mInflater.inflate(R.layout.list_item_home1, parent, false);
                final ArticleNewsHolder1 newsHolder1 = new ArticleNewsHolder1(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, newsHolder1.getAdapterPosition());
                    }
                });
                result = newsHolder1;
                break;
			case TYPE_NEWS_IMAGE3:
                v = mInflater.inflate(R.layout.list_item_album, parent, false);
                final ArticleNewsHolder3 newsHolder3 = new ArticleNewsHolder3(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, newsHolder3.getAdapterPosition());
                    }
                });
                result = newsHolder3;
                break;
			case TYPE_NEWS_AUDIO:
                v = mInflater.inflate(R.layout.list_item_audio, parent, false);
                final AudioHolder audioHolder = new AudioHolder(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onItemClick(v, audioHolder.getAdapterPosition());
                    }
                });
                result = audioHolder;
                break;
		}
		
		return result;
	}
	

	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Dispatches on the holder's class rather than on the position. Each holder reads the item
		// at the given position and fills its own views.
		if(holder instanceof ArticleNewsHolder0) {
            ArticleNewsHolder0 newsHolder0 = (ArticleNewsHolder0) holder;
            News news = mNewsList.get(position);
            newsHolder0.setText(news);
        } else if(holder instanceof ArticleNewsHolder1) {
            ArticleNewsHolder1 newsHolder1 = (ArticleNewsHolder1) holder;
            News news = mNewsList.get(position);
            newsHolder1.setText(news);
        } else if(holder instanceof ArticleNewsHolder3) {
            ArticleNewsHolder3 newsHolder3 = (ArticleNewsHolder3) holder;
            News news = mNewsList.get(position);
            newsHolder3.setText(news);
        } else if(holder instanceof AudioHolder) {
            AudioHolder audioHolder = (AudioHolder) holder;
            News news = mNewsList.get(position);
            audioHolder.setText(news);
        }
	}

	@Override
	public int getItemCount() {
		return mNewsList.size();
	}

	/**
	 * Text-only row used for IMAGE0 items, showing title, selection marker, short date, source and
	 * visit count.
	 */
	public class ArticleNewsHolder0 extends RecyclerView.ViewHolder {
        TextView title, date, from, visit;
        ImageView select_bt;

        public ArticleNewsHolder0(View convertView) {
            super(convertView);
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            from = (TextView) convertView.findViewById(R.id.from);
			visit = (TextView) convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
            title.setText(news.getTitle());
            // select_bt is reset in both branches because holders are reused across different
            // items.
            if(isShowSelet) {
                select_bt.setSelected(news.isChecked());
                select_bt.setVisibility(View.VISIBLE);
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            date.setText(Utils.getShortestDateString(news.getDate()));
            // The source label falls back to R.string.TV_name when getFrom is empty, and a
            // non-empty author name then overrides either value. For example, from "A" with author
            // "B" shows "B", and from "" with author "" shows TV_name.
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }

            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }

			if (visit != null) {
                // Shows the visit count followed by a fixed suffix string.
                visit.setText(news.getVisit() + "浏览");
			}	
        }

        public TextView getTitle() {
            return title;
        }
    }
	
	/**
	 * Row with one picture and a type icon, used for videos and for articles that have a picurl
	 * but no img3.
	 */
	public class ArticleNewsHolder1 extends RecyclerView.ViewHolder {
        ImageView img, type;
        TextView title, date, from, visit;
        ImageView select_bt;

        public ArticleNewsHolder1(View convertView) {
            super(convertView);
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            img = (ImageView) convertView.findViewById(R.id.image);
            type = (ImageView) convertView.findViewById(R.id.type);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
            if(isShowSelet) {
                select_bt.setVisibility(View.VISIBLE);
                select_bt.setSelected(news.isChecked());
            } else {
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }

            // Loads the single picture from getPicurl into img; on failure the error drawable is
            // shown.
            Glide.with(mContext)
                    .load(news.getPicurl())
                    .apply(mImgOptions)
                    .into(img);

			title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            type.setVisibility(View.VISIBLE);
            // type is made visible before Utils.setNewsTypeImage picks its icon from the item's
            // type code.
            Utils.setNewsTypeImage(type, news.getType());

			if (from != null && !news.getFrom().equals("")) {
				from.setText(news.getFrom());
			} else {
				from.setText(mContext.getText(R.string.TV_name));
			}

			if (from != null && !news.getAuthorName().equals("")) {
				from.setText(news.getAuthorName());
			}

			if (visit != null) {
				visit.setText(news.getVisit() + "浏览");
			}
		}

        public TextView getTitle() {
            return title;
        }
    }
	
	/**
	 * Row for albums and for articles with a non-empty img3, filling three image views from
	 * getImg(0), getImg(1) and getImg(2).
	 */
	public class ArticleNewsHolder3 extends RecyclerView.ViewHolder {
        ImageView img0, img1, img2, type;
        ImageView select_bt;
        TextView title, date, from, visit;


        public ArticleNewsHolder3(View convertView) {
            super(convertView);
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            img0 = (ImageView) convertView.findViewById(R.id.image0);
            type = (ImageView) convertView.findViewById(R.id.type);
            img1 = (ImageView) convertView.findViewById(R.id.image1);
            img2 = (ImageView) convertView.findViewById(R.id.image2);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
           }

        public void setText(News news) {
		      	
        		if(isShowSelet) {
	    			select_bt.setVisibility(View.VISIBLE);
	    			select_bt.setSelected(news.isChecked());
	    		} else {
	    			select_bt.setSelected(false);
	    			select_bt.setVisibility(View.GONE);
	    		}

                // Slot 0 always goes through Glide. Slots 1 and 2 show R.drawable.ic_launcher
                // instead when getImg returns null, so a recycled row does not keep an earlier
                // item's picture there.
                Glide.with(mContext)
                     .load( news.getImg(0))
                     .apply(mImgOptions)
                     .into(img0);

                if (news.getImg(1) != null) {
                    Glide.with(mContext)
                         .load( news.getImg(1))
                         .apply(mImgOptions)
                         .into(img1);
                    
				} else {
					img1.setImageResource(R.drawable.ic_launcher);
				}
		   		
		   		if (news.getImg(2) != null) {
                    Glide.with(mContext)
                      .load(news.getImg(2))
                      .apply(mImgOptions)
                      .into(img2);
				} else {
					img2.setImageResource(R.drawable.ic_launcher);
				}

				title.setText(news.getTitle());
				date.setText(Utils.getShortestDateString(news.getDate()));
				type.setVisibility(View.VISIBLE);
				Utils.setNewsTypeImage(type, news.getType());
				
				if (from != null && !news.getFrom().equals("")) {
					from.setText(news.getFrom());
				} else {
					from.setText(mContext.getText(R.string.TV_name));
				}
				
				if (from != null && !news.getAuthorName().equals("")) {
					from.setText(news.getAuthorName());
				}
				

				if (visit != null) {
	                visit.setText(news.getVisit() + "浏览");
				}
                
        }
        
        public TextView getTitle() {
            return title;
        }
	}




	/**
	 * Row for TYPE_AUDIO items, laid out like the text-only row with no picture: selection marker,
	 * title, short date, source and visits.
	 */
	public class AudioHolder extends RecyclerView.ViewHolder {
        ImageView select_bt;
        TextView title, date, from, visit;

        public AudioHolder(View convertView) {
            super(convertView);
            select_bt = (ImageView) convertView.findViewById(R.id.select_bt);
            title = (TextView) convertView.findViewById(R.id.title);
            date = (TextView) convertView.findViewById(R.id.date);
            from = (TextView) convertView.findViewById(R.id.from);
            visit = (TextView) convertView.findViewById(R.id.visit);
        }

        public void setText(News news) {
			if(isShowSelet){
                select_bt.setVisibility(View.VISIBLE);
				select_bt.setSelected(news.isChecked());
			}else{
                select_bt.setSelected(false);
                select_bt.setVisibility(View.GONE);
            }
            title.setText(news.getTitle());
            date.setText(Utils.getShortestDateString(news.getDate()));
            if (from != null && !news.getFrom().equals("")) {
                from.setText(news.getFrom());
            } else {
                from.setText(mContext.getText(R.string.TV_name));
            }

            if (from != null && !news.getAuthorName().equals("")) {
                from.setText(news.getAuthorName());
            }

			if (visit != null) {
                visit.setText(news.getVisit() + "浏览");
			}
        }

        public TextView getTitle() {
            return title;
        }
    }
}
