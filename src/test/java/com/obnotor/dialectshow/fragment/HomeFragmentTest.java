/*
 * Drives MainActivity against the shared test backend and checks the home feed. The tests cover
 * which films are listed for the stored region, and that tapping a film row or the banner starts a
 * screen with the film's ids. They also check that scrolling to the end brings in a second page,
 * and that switching to a region with no films shows the empty text without any toast.
 */
package com.obnotor.dialectshow.fragment;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.config.Param;
import com.obnotor.dialectshow.ui.MainActivity;
import com.obnotor.dialectshow.util.SettingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Each test starts with the backend running and no logged-in user, so a user stored by an
     * earlier test cannot change the feed.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
        DialectShowApplication.user = null;
    }

    /**
     * The feed's region comes from the localCode preference. commit writes synchronously, so an
     * activity launched right after already sees the new code.
     */
    private static void region(String code) {
        RuntimeEnvironment.getApplication().getSharedPreferences(SettingUtil.DIALECTSHOW, Context.MODE_PRIVATE)
                .edit().putString("localCode", code).commit();
    }

    /**
     * The list exists only after the home fragment is attached, so this waits for it first.
     */
    private static RecyclerView feed(MainActivity activity) {
        waitFor(() -> activity.findViewById(R.id.localRecyclerView) != null);
        return (RecyclerView) activity.findViewById(R.id.localRecyclerView);
    }

    /** The film titles the feed shows on screen. */
    private static List<String> titles(RecyclerView list) {
        // Only children currently laid out are read, so rows scrolled off screen are not counted,
        // and children without a title view, such as the banner, are skipped.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void homeListsTheRegionsFilmsAndOpensFilmAndBanner() {
        region("110102"); // 西城区
        MainActivity activity = launch(MainActivity.class, new Intent());
        RecyclerView list = feed(activity);
        // Waits until both film titles and the banner are present before comparing.
        waitFor(() -> titles(list).size() == 2 && list.findViewById(R.id.convenientBanner) != null);
        assertEquals(List.of("开国大典·京片子", "西城茶馆"), titles(list)); // 东城 and 海淀 films are not listed

        // Adapter position 0 holds the banner, so position 1 is the first film row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent film = nextStarted();
        assertEquals("3005", film.getStringExtra("filmId"));
        assertEquals("1002", film.getStringExtra("filmUserId"));

        ConvenientBanner<?> banner = list.findViewById(R.id.convenientBanner);
        banner.getViewPager().getChildAt(0).performClick(); // the film ad
        assertEquals("3002", nextStarted().getStringExtra("filmId"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        region("110101"); // 东城区: 11 public films, one private
        RecyclerView list = feed(launch(MainActivity.class, new Intent()));
        // 12 rows are the banner, a first page of 10 films and the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 12); // banner, 10 films, footer
        // View type 2 is the footer; once the next page arrives, position 11 becomes type 1, a
        // film row.
        assertEquals(2, list.getAdapter().getItemViewType(11));
        // The footer holder is created and bound by hand because it may not be laid out on screen
        // yet.
        RecyclerView.ViewHolder footer = list.getAdapter().createViewHolder(list, 2);
        list.getAdapter().bindViewHolder(footer, 11);
        assertEquals(View.VISIBLE, footer.itemView.getVisibility()); // shown while the next page loads

        // Scrolling to the footer starts the next-page load; the second scrollToPosition brings
        // the newly bound film row into layout.
        list.scrollToPosition(11);
        waitFor(() -> list.getAdapter().getItemViewType(11) == 1); // the footer gave way to the 11th film
        list.scrollToPosition(11);
        waitFor(() -> list.findViewHolderForAdapterPosition(11) != null);
        TextView last = list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.title);
        assertEquals("东城版开国大典", last.getText().toString());
        // Still 12: the second page holds the one remaining public film (11 minus 10), which takes
        // the footer's place instead of adding a row.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void changedRegionWithoutFilmsShowsEmptyListWithoutError() {
        region("110108");
        // Kept as a controller so the same activity can be paused and resumed later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waitFor(() -> titles(feed(main.get())).size() == 2);

        region("460202"); // 三亚 海棠区: no films
        // The flag is set before pause/resume so that the resumed screen loads the feed again for
        // the new region.
        Param.needMainChangeData = true;
        main.pause().resume();
        waitFor(() -> main.get().findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), titles(feed(main.get())));
        // An empty region must not cause an error toast.
        assertNull(ShadowToast.getLatestToast());
    }
}
