/*
 * Binds a list of NewsInfo articles to RecyclerView rows, one news_list_item layout per article.
 * Each row shows title, description and source label, the single icon given to the constructor,
 * and the article image loaded by Picasso. Tapping a row opens NewsDetailsActivity with that
 * article's fields as extras.
 */
package com.fenrario.worldnews.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrario.worldnews.NewsDetailsActivity;
import com.fenrario.worldnews.R;
import com.fenrario.worldnews.models.NewsInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up on the next
     * bind or notify; getItemCount reads its size each time.
     */
    private List<NewsInfo> newsInfoList;
    private Context mContext;
    private Drawable iconDrawable=null;
    /**
     * Inner class so its click handler can read the adapter's list and context.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_news_item_title;
        public TextView tv_news_item_desc;
        public TextView tv_news_item_source;
        private ImageView iv_news_item;
        private ImageView iv_news_item_icon;


        public MyViewHolder(View view) {
            super(view);
            tv_news_item_desc=(TextView) view.findViewById(R.id.tv_news_item_desc);
            tv_news_item_title=(TextView) view.findViewById(R.id.tv_news_item_title);
            tv_news_item_source=(TextView) view.findViewById(R.id.tv_news_item_source);
            iv_news_item=(ImageView)view.findViewById(R.id.iv_news_item);
            iv_news_item_icon=(ImageView)view.findViewById(R.id.iv_news_item_icon);
            view.setOnClickListener(this);
        }

        /**
         * Looks up the article at the holder's current adapter position and passes its fields as
         * string extras; the source extra carries the getAuthor value that the list shows as
         * source.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext,NewsDetailsActivity.class);
            intent.putExtra("imageUrl",newsInfoList.get(getAdapterPosition()).getUrlToImage());
            intent.putExtra("news_title",newsInfoList.get(getAdapterPosition()).getTitle());
            intent.putExtra("source",newsInfoList.get(getAdapterPosition()).getAuthor());
            intent.putExtra("time",newsInfoList.get(getAdapterPosition()).getPublishedAt());
            intent.putExtra("desc",newsInfoList.get(getAdapterPosition()).getDescription());
            intent.putExtra("url",newsInfoList.get(getAdapterPosition()).getUrl());

            mContext.startActivity(intent);
        }
    }


    public NewsAdapter(Context context, List<NewsInfo> newsInfoList,Drawable icon) {
        this.newsInfoList = newsInfoList;
        mContext=context;
        iconDrawable=icon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.tv_news_item_title.setText(newsInfoList.get(position).getTitle());
        holder.tv_news_item_desc.setText(newsInfoList.get(position).getDescription());
        holder.tv_news_item_source.setText(newsInfoList.get(position).getAuthor());
        // Every row gets the same icon, the one passed to the constructor.
        holder.iv_news_item_icon.setImageDrawable(iconDrawable);
        // Picasso loads the image into the view asynchronously, scaled to 640 by 332 pixels.
        Picasso.with(mContext).load(newsInfoList.get(position).getUrlToImage()).resize(640,332).into(holder.iv_news_item);
    }

    @Override
    public int getItemCount() {
        return newsInfoList.size();
    }
}
