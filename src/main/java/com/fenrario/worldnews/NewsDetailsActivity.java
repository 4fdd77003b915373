/*
 * Fills the article screen once, in onCreate, from string extras of the starting intent. Picasso
 * fetches the image into the header ImageView in the background, while the title, source,
 * formatted time, description and link are set as text straight away.
 */
package com.fenrario.worldnews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrario.worldnews.utility.Utils;
import com.squareup.picasso.Picasso;

/**
 * Article screen: shows the article that NewsAdapter puts in the intent's extras.
 */
public class NewsDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        Bundle extras = getIntent().getExtras();
        Picasso.with(this).load(extras.getString("imageUrl"))
                .into((ImageView) findViewById(R.id.iv_news_details));
        ((TextView) findViewById(R.id.tv_news_details_title)).setText(extras.getString("news_title"));
        ((TextView) findViewById(R.id.tv_news_details_source)).setText(extras.getString("source"));
        ((TextView) findViewById(R.id.tv_news_details_time))
                .setText(Utils.getTime(extras.getString("time")));
        ((TextView) findViewById(R.id.tv_news_details_desc)).setText(extras.getString("desc"));
        ((TextView) findViewById(R.id.tv_news_details_url)).setText(extras.getString("url"));
    }
}
