/*
 * Robolectric tests that drive the search screen, the source list and its offline fallback against
 * the TestSupport backend. Each test launches an activity and waits with waitFor for rows that
 * load asynchronously. It reads the shown texts with the recursive texts helper, taps a cell and
 * checks the intent the app starts next through nextStarted. DialectShowApplication.user and
 * startfrom are static and outlive a test, so setUp clears the user and tests assert startfrom
 * right after the tap that sets it.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.SourceDetailInfo;
import com.obnotor.dialectshow.orm.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchSourceActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts against the backend TestSupport sets up;
        // SharePopWindowTest calls it again to undo a changed server address.
        TestSupport.backend();
        // Tests here run as a visitor; a user left logged in by an earlier test in the same
        // process would otherwise carry over.
        DialectShowApplication.user = null;
    }

    /** The texts of the shown views with the id under root, in screen order. */
    private static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Only views that are actually shown count, so a same-id view in a hidden tab or row is
        // skipped. A matching view is cast to TextView, so the id must belong to a TextView.
        if (root.isShown() && root.getId() == id) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            // Depth-first in child order, so the list follows layout order, for example grid rows
            // top to bottom and cells left to right.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** Taps the first cell of the first row of a grid list. */
    private static void tapFirst(ListView grid) {
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
    }

    private static SearchSourceActivity openSearch() {
        MainActivity main = launch(MainActivity.class, new Intent());
        // clickMenuItem returns true only if the menu item was handled; the intent it starts is
        // then used to launch the search screen, so the real navigation intent is exercised.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        return launch(SearchSourceActivity.class, nextStarted());
    }

    @Test
    public void wordOfOneFilmTitleFindsThatFilmAndItsSource() {
        SearchSourceActivity search = openSearch();
        ((EditText) search.findViewById(R.id.searchEdit)).setText("报菜名");
        search.findViewById(R.id.btnSearch).performClick();
        View sources = search.findViewById(R.id.sourceList);
        // The search answer arrives asynchronously, so the test waits for exactly one title before
        // comparing.
        waitFor(() -> texts(sources, R.id.title).size() == 1);
        assertEquals(List.of("相声·报菜名"), texts(sources, R.id.title));
        // Source results sit in a staggered grid; tapping its first cell starts the source's
        // screen, whose sourceId extra must be that of the matching source.
        tapFirst(search.findViewById(R.id.staggeredGridView));
        assertEquals("2003", nextStarted().getStringExtra("sourceId"));

        // Switching to the film tab runs the film search for the same word, and its results show
        // in a separate grid.
        search.findViewById(R.id.tabFilm).performClick();
        ListView films = search.findViewById(R.id.filmGrid);
        waitFor(() -> !texts(films, R.id.title).isEmpty());
        assertEquals(List.of("海淀报菜名"), texts(films, R.id.title)); // not the private 报菜名·私房版
        tapFirst(films);
        Intent detail = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3003", detail.getStringExtra("filmId"));
    }

    @Test
    public void oddNumberOfHotKeywordsShowsWithTheRankingLinkLast() {
        SearchSourceActivity search = openSearch();
        ListView hot = search.findViewById(R.id.hotList);
        // Hot keywords are fetched asynchronously; rows exist only after they arrive.
        waitFor(() -> hot.getChildCount() > 0);
        List<String> cells = texts(hot, R.id.textView1);
        List<String> seconds = texts(hot, R.id.textView2);
        // Each row holds two keywords, textView1 and textView2, and the ranking link takes the
        // second cell of the last row.
        assertEquals("热搜榜", seconds.get(seconds.size() - 1));
        assertEquals("开国大典", cells.get(0)); // the most searched seed keyword
        // Keywords are all cells except the link. For example, 5 keywords fill 3 rows, giving 3
        // first cells and 3 second cells: 3 + 3 - 1 = 5, and 5 % 2 = 1.
        assertEquals(1, (cells.size() + seconds.size() - 1) % 2); // an odd number of keywords
    }

    @Test
    public void keywordPickedInTheRankingComesBackToTheSearchBox() {
        SearchSourceActivity search = openSearch();
        ListView hot = search.findViewById(R.id.hotList);
        waitFor(() -> hot.getChildCount() > 0);
        // The ranking link starts the ranking for a result and tags the request with the calling
        // screen in fromWhere.
        hot.getChildAt(hot.getChildCount() - 1).findViewById(R.id.textView2).performClick(); // 热搜榜
        Intent request = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals("SearchSourceActivity", request.getStringExtra("fromWhere"));

        // The ranking is launched with the very request intent, so it sees the same fromWhere
        // extra.
        HotSearchRankActivity rank = launch(HotSearchRankActivity.class, request);
        ListView list = rank.findViewById(R.id.listview);
        // More than one row must be present so that index 1 exists.
        waitFor(() -> list.getChildCount() > 1);
        String second = texts(list, R.id.name).get(1);
        // Picking a row sets the result and finishes the ranking.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(rank.isFinishing());

        // Robolectric does not deliver results between activities by itself; receiveResult hands
        // the ranking's result intent to the search screen as its answer to that request.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(rank).getResultIntent());
        assertEquals(second, ((EditText) search.findViewById(R.id.searchEdit)).getText().toString());
        waitFor(() -> !texts(search.findViewById(R.id.sourceList), R.id.title).isEmpty()); // searched at once
    }

    @Test
    public void sourceListShowsNewestFirstAndOpensThePreparation() {
        MainActivity main = launch(MainActivity.class, new Intent());
        ListView menu = main.findViewById(R.id.main_menu);
        // The source page is opened from the main menu by its position, PAGE_SOURCE.
        menu.performItemClick(menu.getChildAt(MainActivity.PAGE_SOURCE), MainActivity.PAGE_SOURCE, 0);
        SourceListActivity sources = launch(SourceListActivity.class, nextStarted());
        View list = sources.findViewById(R.id.swipeList);
        // The test waits for the oldest title; once it is shown, the newer ones are shown too.
        waitFor(() -> texts(list, R.id.title).contains("开国大典·旁白"));
        List<String> titles = texts(list, R.id.title);
        assertTrue(titles.indexOf("相声·报菜名") < titles.indexOf("茶馆·第一幕"));
        assertTrue(titles.indexOf("茶馆·第一幕") < titles.indexOf("开国大典·旁白"));

        // A source tapped in the list goes to CushionActivity, and startfrom records the list as
        // where the dub began.
        tapFirst(sources.findViewById(R.id.staggeredGridView));
        assertEquals(CushionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(StartFrom.START_FROM_SOURCELIST, DialectShowApplication.startfrom);
    }

    @Test
    public void offlineSourceListShowsTheCachedSources() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the local ORMLite cache with one source. Gson's lenient parsing accepts the
        // unquoted keys and single quotes.
        DatabaseHelper.getHelper(app).getDao(SourceDetailInfo.class).createOrUpdate(new Gson().fromJson(
                "{sourceId:'2002', sourceUserId:'1001', title:'茶馆·第一幕'}", SourceDetailInfo.class));
        // A null active network makes the app see no connection, so the list is filled from the
        // cache into offlineList.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SourceListActivity sources = launch(SourceListActivity.class, new Intent());
        ListView offline = sources.findViewById(R.id.offlineList);
        waitFor(() -> offline.getChildCount() > 0);
        assertEquals(List.of("茶馆·第一幕"), texts(offline, R.id.title));
        // Offline rows are plain list items and are clicked directly, not through a grid cell.
        offline.getChildAt(0).performClick();
        assertEquals("2002", nextStarted().getStringExtra("sourceId"));
        assertEquals(StartFrom.START_FROM_OFFLINE, DialectShowApplication.startfrom);
    }
}
