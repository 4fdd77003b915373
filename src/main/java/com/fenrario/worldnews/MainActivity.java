/*
 * Shows a scrolling list of news articles fetched over HTTP from a configurable news server, with
 * a navigation drawer for picking the news source. onCreate wires the toolbar, drawer and list,
 * then starts a fetch for a fixed first source. Each drawer pick turns the item's condensed title
 * into a source id, empties the shared article list and fetches again. getNews builds the request
 * URL, parses the JSON reply into NewsInfo objects in that shared list and hands the list to a
 * NewsAdapter, and one Volley queue created in onCreate carries every request.
 */
package com.fenrario.worldnews;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenrario.worldnews.adapters.NewsAdapter;
import com.fenrario.worldnews.models.NewsInfo;
import com.fenrario.worldnews.utility.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private RecyclerView recyclerMain;
    private LinearLayoutManager mLayoutManager;
    /**
     * Null until a reply first yields at least one article; after that it holds the last adapter
     * built in getNews.
     */
    private RecyclerView.Adapter mAdapter;
    private ProgressBar pb_main;
    private RequestQueue requestQueue;
    /**
     * Backing list for the adapter: getNews appends to it and the adapter keeps this same
     * reference, so clearing it and notifying the adapter empties the screen.
     */
    List<NewsInfo> newsInfoArrayList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        settingNavigationDrawer();
        recyclerMain = (RecyclerView) findViewById(R.id.rv_news_main);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerMain.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        recyclerMain.setLayoutManager(mLayoutManager);
        pb_main=(ProgressBar) findViewById(R.id.pb_main);
        newsInfoArrayList.clear();
        // Stays visible until the news server answers.
        pb_main.setVisibility(View.VISIBLE);
        requestQueue = Volley.newRequestQueue(this);
        // The first screen always fetches the google-news source sorted by top, with the
        // google_news drawable as the row icon.
        getNews("google-news","top",getResources().getDrawable(R.drawable.google_news));
    }
    /**
     * Appends source, sort order and API key to the server setting as query text, e.g. source
     * example-source and sort top give the server string followed by
     * example-source&sortBy=top&apiKey= and the key, so the stored server value must end where the
     * source name belongs. The drawable is only handed on to the adapter as the icon for every
     * row.
     */
    private void getNews(String source, String sort_type, final Drawable drawable){
        // The news server address is a setting (SettingsActivity), newsapi.org's by default.
        String newsServer = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(Constants.PREF_NEWS_SERVER, Constants.GET_NEWS);
        StringRequest stringRequest = new StringRequest(newsServer +
                source + "&sortBy="+sort_type+"&apiKey="+Constants.API_KEY,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing so it goes away even when the body is not valid JSON.
                pb_main.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A body without "status", or with any status other than "ok", adds nothing.
                    if (jsonObject.has("status")){
                        if (jsonObject.getString("status").equalsIgnoreCase("ok")){
                            // The articles value is read as a string and parsed again, so a
                            // missing key throws JSONException and nothing is added.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("articles"));
                            for (int i = 0;i<jsonArray.length();i++){
                                JSONObject jArticles = jsonArray.getJSONObject(i);
                                // The label comes from the reply's top-level source field, not
                                // from the article, so every row shares it: the first letter is
                                // uppercased and hyphens become spaces, e.g. google-news gives
                                // Google news. The adapter reads this first value back through
                                // getAuthor. A missing article field throws JSONException and ends
                                // the loop, so only the articles before it stay in the list.
                                newsInfoArrayList.add(new NewsInfo(
                                        (jsonObject.getString("source").substring(0,1).toUpperCase()+
                                        jsonObject.getString("source").substring(1)).replace("-"," "),
                                        jArticles.getString("title"),
                                        jArticles.getString("description"),
                                        jArticles.getString("url"),
                                        jArticles.getString("urlToImage"),
                                        jArticles.getString("publishedAt")

                                ));
                                // A new adapter is created and attached after every article, so
                                // rows already parsed are on screen even if a later article fails.
                                mAdapter=new NewsAdapter(MainActivity.this,
                                        newsInfoArrayList,drawable);
                                recyclerMain.setItemAnimator(new DefaultItemAnimator());
                                recyclerMain.setAdapter(mAdapter);
                            }
                        }

                    }
                }
                catch (JSONException jse){
                    // Parse failures are only logged; the progress bar is already hidden and the
                    // list keeps whatever was added.
                    jse.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only hides the progress bar; the list stays as cleared
                // before the fetch, so no articles are shown.
                pb_main.setVisibility(View.GONE);
            }
        });
        // A pending fetch of the source picked before is dropped.
        requestQueue.cancelAll(this);
        // The tag lets the cancelAll of the next getNews call find this request; it is set after
        // this call's cancelAll so the new request is not cancelled by it.
        stringRequest.setTag(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Back first closes an open drawer and only leaves the activity when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Only the settings item is handled here, opening SettingsActivity; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(MainActivity.this,SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Turns the tapped item's condensed title into the server's source id: two titles are mapped
     * by hand, all others are lowercased, spaces turned into hyphens and parentheses dropped, e.g.
     * Foo Bar (Baz) gives foo-bar-baz.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        String source = (String) item.getTitleCondensed();
        String mainFormatSource="";
        if(source.equals("FourFourTwo"))
            mainFormatSource="four-four-two";
        else if (source.equals("Reddit"))
            mainFormatSource="reddit-r-all";
        else{
            mainFormatSource=source.toLowerCase().replace(" ",
                    "-").replace("(","").replace(")","");
        }

        // Empty the shared list and tell the adapter before fetching, so the old source's rows
        // vanish while the new request runs; the adapter is null until a reply has produced rows.
        newsInfoArrayList.clear();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        // The tapped item's icon becomes the icon on every row of the new list.
        getNews(mainFormatSource,"top",item.getIcon());
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Restyles nine drawer menu items with TextAppearanceNavHeader by wrapping each title in a
     * span over its full length, then registers this activity for item taps. Each findItem result
     * is used without a null check, so every one of these ids must exist in the nav_view menu.
     */
    private void settingNavigationDrawer(){
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem menu_general = menu.findItem(R.id.menu_general);
        SpannableString s = new SpannableString(menu_general.getTitle());
        s.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s.length(), 0);
        menu_general.setTitle(s);

        MenuItem menu_business = menu.findItem(R.id.menu_business);
        SpannableString s1 = new SpannableString(menu_business.getTitle());
        s1.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s1.length(), 0);
        menu_business.setTitle(s1);

        MenuItem menu_technology = menu.findItem(R.id.menu_technology);
        SpannableString s2 = new SpannableString(menu_technology.getTitle());
        s2.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s2.length(), 0);
        menu_technology.setTitle(s2);

        MenuItem menu_politics = menu.findItem(R.id.menu_politics);
        SpannableString s3 = new SpannableString(menu_politics.getTitle());
        s3.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s3.length(), 0);
        menu_politics.setTitle(s3);

        MenuItem menu_sports = menu.findItem(R.id.menu_sports);
        SpannableString s4 = new SpannableString(menu_sports.getTitle());
        s4.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s4.length(), 0);
        menu_sports.setTitle(s4);

        MenuItem menu_entertainment= menu.findItem(R.id.menu_entertainment);
        SpannableString s5 = new SpannableString(menu_entertainment.getTitle());
        s5.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s5.length(), 0);
        menu_entertainment.setTitle(s5);

        MenuItem menu_gaming= menu.findItem(R.id.menu_gaming);
        SpannableString s6 = new SpannableString(menu_gaming.getTitle());
        s6.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s6.length(), 0);
        menu_gaming.setTitle(s6);

        MenuItem menu_music= menu.findItem(R.id.menu_music);
        SpannableString s7 = new SpannableString(menu_music.getTitle());
        s7.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s7.length(), 0);
        menu_music.setTitle(s7);

        MenuItem menu_sn= menu.findItem(R.id.menu_sn);
        SpannableString s8 = new SpannableString(menu_sn.getTitle());
        s8.setSpan(new TextAppearanceSpan(
                this, R.style.TextAppearanceNavHeader
        ), 0, s8.length(), 0);
        menu_sn.setTitle(s8);
        // Show the menu item icons in their own colors
        // instead of tinting them.
        navigationView.setItemIconTintList(null);
        // Without this, drawer taps would not reach onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }
}
