/*
 * Drives the app's screens end to end under Robolectric. Each test runs against a CatalogServer
 * started on a free port, whose address is placed in the catalog.url system property. Posted work
 * only runs when the main looper is idled, so the helpers do that explicitly: waitFor polls a
 * condition while idling, loaded waits for a finished load of a given size, and click returns the
 * next started Intent. holdLoads and runHeldLoads capture AsyncTask work and run it later on
 * worker threads, which lets a test check a list before the main thread has received the result.
 */
package com.tellazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import catalog.CatalogServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Each job through the app's own classes, against the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Toast text the screens show when a catalog load fails; the failure cases wait for it to
     * appear.
     */
    private static final String FAILED = "Can't Load This Session, Check Your Internet Connection";
    private CatalogServer server;
    private final List<Runnable> heldLoads = new ArrayList<>();

    @Before
    public void startCatalog() throws Exception {
        // Port 0 lets the system choose a free port; url() reports the port actually bound.
        server = new CatalogServer(0);
        // Set before any activity is built, so each test's screens are pointed at this test's
        // server.
        System.setProperty("catalog.url", server.url());
    }

    @After
    public void stopCatalog() {
        // A test may replace server with a restart on the same port; the field names the latest
        // instance, and that is the one stopped.
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 45 s. Each round advances the main looper by 10 ms, which runs posted
        // messages and any delayed ones now due, then sleeps 10 ms of real time so worker threads
        // and the server can progress.
        for (long end = System.currentTimeMillis() + 45000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails with "timed out" instead of
        // returning quietly.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Holds back the loads that screens start from now on, until runHeldLoads. */
    private void holdLoads() {
        // The executor only stores each task, so a load's background work does not run until
        // runHeldLoads.
        ShadowPausedAsyncTask.overrideExecutor(heldLoads::add);
    }

    /** Runs the held loads in turn on a worker thread, as AsyncTask does; their results wait for the main looper. */
    private void runHeldLoads() throws InterruptedException {
        // Cleared first so that loads started from here on run normally again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable load : heldLoads) {
            Thread worker = new Thread(load);
            worker.start();
            // Each worker is joined before the next starts, so the held loads finish one at a time
            // in start order. Their results are only posted to the main looper and take effect
            // when a later call idles it.
            worker.join();
        }
        heldLoads.clear();
    }

    private static <T extends AppCompatActivity> T launch(Class<T> type, String... extras) {
        // Every launch is tagged as coming from MainActivity unless the extras set "from"
        // themselves.
        Intent intent = new Intent().putExtra("from", "MainActivity");
        // extras are name, value pairs: launch(X, "genre", "action") puts one extra, genre=action.
        // An odd count makes extras[i + 1] throw.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until a load has ended and the list holds count items. */
    private static RecyclerView loaded(AppCompatActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.postList);
        // A hidden progress bar alone could be left over from a previous load, so the item count
        // must match too. Pass 0 for a load that failed.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && list.getAdapter().getItemCount() == count);
        // A further 100 ms of looper time lets RecyclerView lay out the new rows, so
        // findViewHolderForAdapterPosition can find them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this can
        // only read rows on screen; the tests use positions 0 to 3.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.postTitle)).getText().toString();
    }

    private static Intent click(AppCompatActivity activity, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next Intent the activity started, or null if the click started none; the
        // unreachable-catalog test relies on that null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent clickItem(AppCompatActivity activity, RecyclerView list, int position) {
        return click(activity, list.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Brings the last item into view; on the home grid this alone fetches the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** Drags the list at its end, as a user does for the next page. */
    private static void drag(RecyclerView list) {
        scrollToEnd(list);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // A down at y 200, three moves 20 px apart to y 260, and an up there, all over 40 ms: a
        // short drag gesture delivered while the list sits at its end.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 200 + 20 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 260, 0));
    }

    /** Drags for the next page with the catalog stopped, then again with the catalog back. */
    private void failOneDragThenDrag(RecyclerView list) throws Exception {
        // Kept so the restarted server listens on the same address the app was given in
        // catalog.url.
        int port = URI.create(server.url()).getPort();
        server.stop();
        // Cleared so the wait below sees only this drag's failure toast, not an earlier one.
        ShadowToast.reset();
        drag(list);
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        server = new CatalogServer(port);
        drag(list);
    }

    /**
     * Selecting by id runs MainActivity's listener as a tap would; the idle afterwards applies the
     * queued fragment transaction.
     */
    private static void select(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName();
    }

    @Test
    public void startShowsTabsAndGenrePicker() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("BlankFragment", shown(main));
        select(main, R.id.navigation_search);
        assertEquals("Blank2Fragment", shown(main));
        select(main, R.id.navigation_bookmark);
        assertEquals("Blank3Fragment", shown(main));
        select(main, R.id.navigation_genre);
        Intent genres = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), genres.getComponent().getClassName());
        assertNull(genres.getStringExtra("genre"));

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, genres).setup().get();
        // With no genre extra the category screen asks for one by toast. The fab then opens the
        // genre sheet, which is found by the tag used below.
        assertEquals("Silahkan Pilih Genre Terlebih  Dahulu...", ShadowToast.getTextOfLatestToast());
        category.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) category.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        RecyclerView list = sheet.getDialog().findViewById(R.id.postList);
        // A row is created and bound directly at position 1, whose entry in R.array.genre is
        // "adventure", as the last assert shows.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 1);
        Intent picked = click(category, row.itemView);
        assertEquals(CategoryActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals("adventure", picked.getStringExtra("genre"));
    }

    @Test
    public void homeLoadsPageTwoThenAppendsOnScroll() throws Exception {
        // Held before the activity is built, so the home screen's first load is caught.
        holdLoads();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        runHeldLoads();
        // The worker leaves the grid's list alone; the page reaches it on the main thread.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.postList)).getAdapter().getItemCount());
        RecyclerView list = loaded(main, CatalogServer.PAGE_SIZE);
        // The home feed lists each three-episode series' episode 3 first, in SERIES order. Dragon
        // Ledger is the seventh of those, so finding it at position 0 shows the first load asked
        // for catalog page 2, releases 7 to 12.
        assertEquals("Dragon Ledger", title(list, 0));
        scrollToEnd(list);
        // Scrolling to the end fetched page 3, giving 12 items.
        loaded(main, 2 * CatalogServer.PAGE_SIZE);
        failOneDragThenDrag(list);
        // After the failed drag and the retry, page 4 makes 18.
        loaded(main, 3 * CatalogServer.PAGE_SIZE);
    }

    @Test
    public void searchShowsMatchesAndTakesAnotherQuery() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        select(main, R.id.navigation_search);
        SearchView search = main.findViewById(R.id.searchView);
        // "Echoes of the Deep" is not rated yet: its card has no score span.
        search.setQuery("THE", true);
        // CatalogServer matches regardless of case, so "THE" hits Blade of the Morning Star, The
        // Last Caravan and Echoes of the Deep.
        RecyclerView list = loaded(main, 3);
        assertEquals(View.GONE, search.getVisibility());
        for (int i = 0; i < 3; i++) {
            assertTrue(title(list, i).toLowerCase().contains("the"));
        }
        main.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setQuery("paper moon", true);
        loaded(main, 1);
        assertEquals("Paper Moon Cafe", title(list, 0));

        // The whole query is sent: no title holds "moon & stars".
        main.findViewById(R.id.fab).performClick();
        search.setQuery("moon & stars", true);
        // Had the & gone unencoded, the server would have split the query there and searched only
        // the text before it. That would match Paper Moon Cafe and give 1 instead of 0.
        loaded(main, 0);

        // A search replaced before its page arrives: the worker leaves the list alone, and its
        // results are dropped.
        holdLoads();
        main.findViewById(R.id.fab).performClick();
        search.setQuery("the", true);
        main.findViewById(R.id.fab).performClick();
        search.setQuery("ocean", true);
        runHeldLoads();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("Ocean Letters", title(loaded(main, 1), 0));
    }

    @Test
    public void genreListsItsSeriesByTitleAndAppendsOnScroll() throws Exception {
        holdLoads();
        // The action series sorted by title are Blade of the Morning Star, Crimson Harbor, Dragon
        // Ledger, Echoes of the Deep, Iron Lotus, Neon Runners, Shadow Dojo and Starfall Academy.
        // That is 8, so page 1 holds six and page 2 the last two.
        CategoryActivity category = launch(CategoryActivity.class, "genre", "action");
        runHeldLoads();
        assertEquals(0, ((RecyclerView) category.findViewById(R.id.postList)).getAdapter().getItemCount());
        RecyclerView list = loaded(category, CatalogServer.PAGE_SIZE);
        assertEquals("Blade of the Morning Star", title(list, 0));
        assertEquals("Crimson Harbor", title(list, 1));
        assertEquals("Echoes of the Deep", title(list, 3)); // not rated yet: no score span
        // Page 2, the last, fails once and comes with the next drag.
        failOneDragThenDrag(list);
        // Page 2 adds Shadow Dojo and Starfall Academy, for 8 in all.
        loaded(category, 8);
    }

    @Test
    public void cardsOpenTheirDetailScreens() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent episode = clickItem(main, loaded(main, CatalogServer.PAGE_SIZE), 0);
        assertEquals(DetailActivity.class.getName(), episode.getComponent().getClassName());
        // Row 0 of the home grid is Dragon Ledger's episode 3, so its card carries that release
        // page.
        assertEquals(server.url() + "/dragon-ledger-episode-3/", episode.getStringExtra("slug"));
        assertEquals("Episode 3", episode.getStringExtra("chap"));
        assertEquals(server.url() + "/cover/dragon-ledger.png", episode.getStringExtra("img"));

        CategoryActivity category = launch(CategoryActivity.class, "genre", "action");
        RecyclerView list = loaded(category, CatalogServer.PAGE_SIZE);
        Intent series = clickItem(category, list, 0);
        assertEquals(Detail2Activity.class.getName(), series.getComponent().getClassName());
        assertEquals("Blade of the Morning Star", series.getStringExtra("title"));
        assertEquals(server.url() + "/anime/blade-of-the-morning-star/", series.getStringExtra("slug"));
        // Row 3 is Echoes of the Deep, which has 0 episodes and so is a movie. Its card links to
        // its own movie-1 page, which opens DetailActivity rather than the series screen.
        Intent movie = clickItem(category, list, 3);
        assertEquals(DetailActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(server.url() + "/echoes-of-the-deep-movie-1/", movie.getStringExtra("slug"));
    }

    @Test
    public void seriesPageShowsItsDetailsAndEpisodes() throws Exception {
        Detail2Activity detail = launch(Detail2Activity.class, "slug", server.url() + "/anime/iron-lotus/");
        // Seven cards: the related series, meaning those other than Iron Lotus whose genres
        // include its first genre, action.
        loaded(detail, 7);
        assertEquals("Iron Lotus", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.textDeskripsi)).getText().toString().startsWith("Iron Lotus is a series"));
        assertTrue(((TextView) detail.findViewById(R.id.textInfo)).getText().toString().contains("Episodes: 2"));
        assertEquals("Rating 7.5", ((TextView) detail.findViewById(R.id.rate)).getText().toString());

        detail.findViewById(R.id.buttonPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("Bottom Sheet Dialog Fragment");
        RecyclerView episodes = sheet.getDialog().findViewById(R.id.postList);
        assertEquals(2, episodes.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = episodes.getAdapter().createViewHolder(episodes, 0);
        episodes.getAdapter().bindViewHolder(row, 1);
        Intent episode = click(detail, row.itemView);
        assertEquals(DetailActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals(server.url() + "/iron-lotus-episode-2/", episode.getStringExtra("slug"));
        assertEquals("Iron Lotus", episode.getStringExtra("title"));
        assertEquals(server.url() + "/cover/iron-lotus.png", episode.getStringExtra("img"));
    }

    @Test
    public void episodePagePlaysAndDownloads() throws Exception {
        String page = server.url() + "/iron-lotus-episode-2/";
        DetailActivity detail = launch(DetailActivity.class, "slug", page, "title", "Iron Lotus", "chap", "Episode 2");
        // The same seven related action series fill this page's list.
        loaded(detail, 7);
        assertTrue(((TextView) detail.findViewById(R.id.textDeskripsi)).getText().toString().startsWith("Iron Lotus Episode 2."));
        assertTrue(((TextView) detail.findViewById(R.id.textInfo)).getText().toString().contains("Series: Iron Lotus"));

        // Play passes on the player address from the page's embedded iframe, and the fab opens the
        // download address with ACTION_VIEW.
        Intent play = click(detail, detail.findViewById(R.id.buttonPlay));
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.url() + "/player/iron-lotus-episode-2/", play.getStringExtra("link"));
        Intent download = click(detail, detail.findViewById(R.id.fab));
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.url() + "/download/iron-lotus-episode-2/", download.getDataString());
    }

    @Test
    public void bookmarkIsListedAndOpensItsEpisode() throws Exception {
        String page = server.url() + "/quiet-garden-episode-1/";
        DetailActivity detail = launch(DetailActivity.class, "slug", page, "title", "Quiet Garden", "chap", "Episode 1",
                "img", server.url() + "/cover/quiet-garden.png");
        // Quiet Garden's first genre is romance, which Paper Moon Cafe and Ocean Letters share,
        // giving two related cards.
        loaded(detail, 2);
        detail.findViewById(R.id.fab2).performClick();
        assertEquals("Telah di Tambahkan ke Daftar Favorite", ShadowToast.getTextOfLatestToast());

        // A fresh MainActivity, whose bookmark tab reads back the bookmark just saved with fab2.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        select(main, R.id.navigation_bookmark);
        RecyclerView list = main.findViewById(R.id.postList);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Quiet Garden", title(list, 0));
        Intent open = clickItem(main, list, 0);
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(page, open.getStringExtra("slug"));
        assertEquals("Episode 1", open.getStringExtra("chap"));
        assertEquals(server.url() + "/cover/quiet-garden.png", open.getStringExtra("img"));
        assertFalse("MainActivity".equals(open.getStringExtra("from")));
    }

    @Test
    public void playLoadsTheLink() {
        String link = server.url() + "/player/iron-lotus-episode-1/";
        PlayActivity play = launch(PlayActivity.class, "link", link);
        WebView webView = play.findViewById(R.id.webView);
        // The WebView's shadow records the last URL passed to loadUrl.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void unreachableCatalogShowsErrorThenRecovers() throws Exception {
        int port = URI.create(server.url()).getPort();
        server.stop();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A failed load still ends with the progress bar hidden and the list empty.
        loaded(main, 0);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        select(main, R.id.navigation_search);
        // Reset so the wait below sees the search's failure toast, not the one from the home
        // screen.
        ShadowToast.reset();
        SearchView search = main.findViewById(R.id.searchView);
        search.setQuery("ocean", true);
        waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        loaded(main, 0);

        DetailActivity detail = launch(DetailActivity.class, "slug", server.url() + "/iron-lotus-episode-1/");
        loaded(detail, 0);
        assertNull(click(detail, detail.findViewById(R.id.fab))); // no download link to open

        server = new CatalogServer(port);
        main.findViewById(R.id.fab).performClick();
        search.setQuery("ocean", true);
        assertEquals("Ocean Letters", title(loaded(main, 1), 0));

        // A catalog that takes the connection and never answers: the search gives up.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket has backlog 1 and never accepts, so the connection is queued but never
            // answered. The toast can then come only from the app giving up, and it must do so
            // within waitFor's 45 s. startCatalog sets this property afresh before the next test.
            System.setProperty("catalog.url", "http://127.0.0.1:" + stalled.getLocalPort());
            main.findViewById(R.id.fab).performClick();
            search.setQuery("ocean", true);
            waitFor(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
