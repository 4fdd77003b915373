/*
 * Robolectric tests drive the three activities end to end over real HTTP. startServer starts an
 * in-process server on a free port and saves its address as the news server. answer registers a
 * canned JSON body for a source, and waitFor pumps the main looper until the UI shows the
 * response. The handler picks its reply when each request arrives, so a test sets bodies before it
 * starts or switches a source; a source with no body gets status 500. The logged request URIs let
 * tests check exactly what the app asked for.
 */
package com.fenrario.worldnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrario.worldnews.utility.Constants;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app against a news server on 127.0.0.1 that records the requests it gets. */
@RunWith(RobolectricTestRunner.class)
public class WorldNewsTest {
    /**
     * The server's own dispatcher thread writes to this list while the test thread reads it, which
     * is why it is a copy-on-write list.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Each source's response body; other sources get status 500. */
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and address reads the chosen port back. A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            // The regex keeps only what follows source= up to the next &. For example,
            // /v1?source=google-news&sortBy=top&apiKey=k gives google-news. A URI without source=
            // is left whole, matches no key and gets status 500.
            String body = bodies.get(uri.replaceAll(".*source=([^&]*).*", "$1"));
            // A response length of 0 selects chunked encoding, so a body of any size, or none, can
            // follow the headers.
            exchange.sendResponseHeaders(body == null ? 500 : 200, 0);
            exchange.getResponseBody().write(body == null ? new byte[0] : body.getBytes());
            exchange.close();
        });
        server.start();
        // commit writes the value before the activity is built, so its first fetch already uses
        // this prefix. The app then appends the source name to it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.PREF_NEWS_SERVER, address("/v1?source=")).commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The default time zone is JVM-wide and clickedRowOpensItsArticle changes it; passing null
        // makes the JVM determine it again.
        TimeZone.setDefault(null);
    }

    private String address(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void answer(String source, String... titles) {
        String articles = "";
        for (String title : titles) {
            // Single quotes keep the literal readable and become double quotes below. A title must
            // not contain a quote, or the JSON breaks.
            articles += ",{'title':'" + title + "','description':'About " + title
                    + "','url':'http://example.com/" + title + "','urlToImage':'"
                    + address("/image.png") + "','publishedAt':'2017-05-01T10:00:00Z'}";
        }
        // substring(1) drops the first article's leading comma, so every call needs at least one
        // title; with none, it throws on the empty string.
        bodies.put(source, ("{'status':'ok','source':'" + source + "','articles':["
                + articles.substring(1) + "]}").replace('\'', '"'));
    }

    /** Runs the main looper, where Volley delivers its responses, until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds. Each sleep gives Volley's network thread
        // time, and each idle runs what that thread has posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checking again makes a timeout fail the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_news_main);
    }

    private static View row(MainActivity activity, int position) {
        // A child index matches an adapter position only while the list shows its first rows,
        // which holds for these short lists. The result is null while no row is laid out.
        return list(activity).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static MainActivity startShowing(String firstTitle) throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitForList(activity, firstTitle);
        return activity;
    }

    private static void waitForList(MainActivity activity, String firstTitle)
            throws InterruptedException {
        // Waiting for a particular first title, not just any row, tells a new response apart from
        // rows the previous source left in place.
        waitFor(() -> row(activity, 0) != null
                && text(row(activity, 0), R.id.tv_news_item_title).equals(firstTitle));
    }

    /** Runs the drawer's slide, which Android steps on each frame that it draws. */
    private static boolean drawerOpenAfterSlide(DrawerLayout drawer) {
        // Runs 100 frames of 16 ms, about 1.6 s of animation. computeScroll advances the drawer's
        // scroller the way each drawn frame would.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void startListsGoogleNewsTopArticles() throws Exception {
        answer("google-news", "First", "Second");
        MainActivity activity = startShowing("First");

        // The first request shows that the app starts with google-news sorted by top and appends
        // the key to the saved prefix.
        assertEquals("/v1?source=google-news&sortBy=top&apiKey=" + Constants.API_KEY,
                requests.get(0));
        View second = row(activity, 1);
        assertEquals("About Second", text(second, R.id.tv_news_item_desc));
        assertEquals("Google news", text(second, R.id.tv_news_item_source));
        // getCreatedFromResId tells which drawable resource Robolectric built the row icon from.
        assertEquals(R.drawable.google_news, shadowOf(((ImageView) second
                .findViewById(R.id.iv_news_item_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_main).getVisibility());
    }

    @Test
    public void drawerSourceReplacesListAndClosesDrawer() throws Exception {
        answer("google-news", "First");
        MainActivity activity = startShowing("First");
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each drawer item title must be Spanned, with a TextAppearanceSpan that starts at the
        // first character and runs to the end.
        for (int i = 0; i < menu.size(); i++) {
            Spanned header = (Spanned) menu.getItem(i).getTitle();
            TextAppearanceSpan span = header.getSpans(0, 1, TextAppearanceSpan.class)[0];
            assertEquals(header.length(), header.getSpanEnd(span));
        }

        int[] items = {R.id.nav_four_four_two, R.id.nav_reddit, R.id.nav_the_guardian_uk};
        String[] sources = {"four-four-two", "reddit-r-all", "the-guardian-uk"};
        for (int i = 0; i < items.length; i++) {
            // Each source answers with one article named after the source itself, so waitForList
            // can tell which response arrived.
            answer(sources[i], sources[i]);
            // Opening without animation puts the drawer fully open before the item acts, so the
            // later slide check sees it close.
            drawer.openDrawer(GravityCompat.START, false);
            menu.performIdentifierAction(items[i], 0);

            waitForList(activity, sources[i]);
            assertTrue(requests.contains("/v1?source=" + sources[i] + "&sortBy=top&apiKey="
                    + Constants.API_KEY));
            assertEquals(1, list(activity).getAdapter().getItemCount());
            // assertSame requires the row to hold the very Drawable instance of the menu item's
            // icon.
            assertSame(menu.findItem(items[i]).getIcon(), ((ImageView) row(activity, 0)
                    .findViewById(R.id.iv_news_item_icon)).getDrawable());
            assertFalse(drawerOpenAfterSlide(drawer));
        }
        // A source picked before the last one's answer comes replaces it, here with no rows.
        answer("bbc-news", "BBC");
        menu.performIdentifierAction(R.id.nav_bbc_news, 0);
        menu.performIdentifierAction(R.id.nav_ign, 0);
        // ign has no body, so its request gets status 500. The sleep lets both replies reach the
        // main looper's queue before waitFor first idles it, so the check sees the result after
        // both replies, not before the BBC one.
        Thread.sleep(300);
        waitFor(() -> list(activity).getChildCount() == 0);
    }

    @Test
    public void backClosesOpenDrawerElseLeaves() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);

        // While the drawer is open, the first back press only closes it and the activity stays.
        activity.onBackPressed();
        assertFalse(drawerOpenAfterSlide(drawer));
        assertFalse(activity.isFinishing());
        // With the drawer closed, back falls through to the default behaviour, which finishes the
        // activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedFetchHidesProgressAndLeavesListEmpty() throws Exception {
        // No body is registered, so the first google-news fetch gets status 500.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        waitFor(() -> activity.findViewById(R.id.pb_main).getVisibility() == View.GONE);
        // The failed fetch leaves the adapter unset: it is null, not an empty adapter.
        assertEquals(null, list(activity).getAdapter());
    }

    @Test
    public void savedNewsServerTakesTheNextFetch() throws Exception {
        answer("google-news", "First");
        MainActivity activity = startShowing("First");

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Robolectric records the intent instead of starting the activity, so the settings screen
        // is built from that intent here.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditTextPreference newsServer = (EditTextPreference) ((PreferenceFragment) settings
                .getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(Constants.PREF_NEWS_SERVER);
        // The field shows the address startServer saved rather than its default, so both sides use
        // the same shared preferences.
        assertEquals(address("/v1?source="), newsServer.getText());
        // setText stores the value at once, so MainActivity's next fetch reads the new prefix.
        newsServer.setText(address("/saved?source="));

        answer("bbc-news", "BBC");
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_bbc_news, 0);
        waitForList(activity, "BBC");
        // The handler answers any path by source, so only this prefix check shows that the saved
        // address was used.
        assertTrue(requests.stream().anyMatch(uri -> uri.startsWith("/saved?source=bbc-news&")));
    }

    @Test
    public void clickedRowOpensItsArticle() throws Exception {
        answer("google-news", "First", "Second");
        MainActivity activity = startShowing("First");
        // Set after the list loads but before the details screen formats the time: 10:00 UTC plus
        // two hours shows as 12:00 PM below.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));

        row(activity, 1).performClick();
        View screen = Robolectric.buildActivity(NewsDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        assertEquals("Second", text(screen, R.id.tv_news_details_title));
        assertEquals("Google news", text(screen, R.id.tv_news_details_source));
        assertEquals("Mon, 1 May 2017, 12:00 PM", text(screen, R.id.tv_news_details_time));
        assertEquals("About Second", text(screen, R.id.tv_news_details_desc));
        // getUrls reads the view's URL spans, so the link text must have been turned into a
        // clickable link.
        assertEquals("http://example.com/Second",
                ((TextView) screen.findViewById(R.id.tv_news_details_url)).getUrls()[0].getURL());
    }

    @Test
    public void unreadableTimeShowsNoTime() {
        // Only title and time are given, so every other extra is absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("news_title", "Title").putExtra("time", "yesterday");
        View screen = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get()
                .getWindow().getDecorView();
        assertEquals("Title", text(screen, R.id.tv_news_details_title));
        assertEquals("", text(screen, R.id.tv_news_details_time));
    }
}
