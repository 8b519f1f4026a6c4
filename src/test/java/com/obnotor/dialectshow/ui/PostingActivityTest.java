/*
 * Drives the community list (TestActivity), post detail, post writing and the film chooser against
 * TestSupport's backend under Robolectric. setUp gives the media player info for three source
 * videos so film previews can start. views walks the view tree depth first and collects TextViews
 * by id, texts turns them into strings, and tap clicks the first ancestor of a matching TextView
 * that has a click listener, so tests find list items by what they show instead of by position. A
 * result from the chooser is handed back to PostingActivity with receiveResult, since the started
 * activity is only recorded, not run.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.view.SearchBar;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The community list, a post's detail, writing a post with a film chosen in PostChooseVideoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PostingActivityTest {

    @Before
    public void setUp() {
        // Media info is registered per source URL, each 5000 ms long.
        String files = TestSupport.backend().url() + "files/sources/";
        for (String v : new String[]{"2001", "2002", "2003"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + v + ".mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    /** The texts of the views with this id under the root, in screen order. */
    private static List<TextView> views(View root, int id, List<TextView> out) {
        // A view is added before its children, so the list follows the order of the tree.
        if (root.getId() == id && root instanceof TextView) {
            out.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), id, out);
            }
        }
        return out;
    }

    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView v : views(activity.getWindow().getDecorView(), id, new ArrayList<TextView>())) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    /** Taps the list cell whose view `id` shows the text (the cell's own click listener). */
    private static void tap(Activity activity, int id, String text) {
        // The text may only appear once the list's answer arrives, so it is waited for before
        // searching.
        waitFor(() -> texts(activity, id).contains(text));
        for (TextView v : views(activity.getWindow().getDecorView(), id, new ArrayList<TextView>())) {
            if (v.getText().toString().equals(text)) {
                View cell = v;
                // The TextView itself usually has no listener; climbing parents reaches the cell
                // or row that handles the click.
                while (!cell.hasOnClickListeners()) {
                    cell = (View) cell.getParent();
                }
                cell.performClick();
                return;
            }
        }
    }

    private static PostChooseVideoActivity chooser() {
        PostChooseVideoActivity activity = launch(PostChooseVideoActivity.class, new Intent());
        // hasSuccessGetData is set once the chooser's first load has come back.
        waitFor(() -> ((SwipePintinterestBar<?>) activity.findViewById(R.id.swipeList)).getListInfo().hasSuccessGetData);
        return activity;
    }

    private static void preview(PostChooseVideoActivity activity, String title) {
        tap(activity, R.id.title, title);
        waitFor(() -> activity.findViewById(R.id.videoContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void postWithChosenFilmIsListedFirstWithTheFilmTitleAndLinksToTheFilm() {
        TestSupport.login("13800138000", "abc123");
        // postid 0 opens the screen for a new post.
        PostingActivity posting = launch(PostingActivity.class, new Intent().putExtra("postid", "0"));
        ((EditText) posting.findViewById(R.id.postTitle)).setText("我的茶馆配音");
        posting.findViewById(R.id.chooseFilm).performClick();
        // The chooser is only recorded as started for a result, so the test launches its own one
        // below and feeds the result back.
        Intent choose = shadowOf(posting).getNextStartedActivityForResult().intent;
        assertEquals(PostChooseVideoActivity.class.getName(), choose.getComponent().getClassName());

        PostChooseVideoActivity chooser = chooser();
        preview(chooser, "茶馆·东城腔");
        chooser.findViewById(R.id.btnSelect).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result intent is handed to the waiting PostingActivity with RESULT_OK,
        // which must fill in the film title.
        shadowOf(posting).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("茶馆·东城腔", ((TextView) posting.findViewById(R.id.filmTitle)).getText().toString());
        // clickMenuItem returns true when the send item was handled.
        assertTrue(shadowOf(posting).clickMenuItem(R.id.action_send));
        waitFor(posting::isFinishing);

        TestActivity list = launch(TestActivity.class, new Intent());
        waitFor(() -> texts(list, R.id.title).size() > 1);
        assertEquals("我的茶馆配音", texts(list, R.id.title).get(1)); // first after the pinned post
        assertEquals("茶馆·东城腔", texts(list, R.id.filmTitle).get(1));

        tap(list, R.id.title, "我的茶馆配音");
        // The detail is launched with the very intent the list started.
        PostDetailActivity detail = launch(PostDetailActivity.class, nextStarted());
        waitFor(() -> detail.findViewById(R.id.filmContainer).getVisibility() == View.VISIBLE);
        assertEquals("茶馆·东城腔", ((TextView) detail.findViewById(R.id.filmTitle)).getText().toString());
        detail.findViewById(R.id.filmContainer).performClick();
        // The film link carries 3004, the id of the film chosen above.
        assertEquals("3004", nextStarted().getStringExtra("filmId"));
    }

    @Test
    public void postInTheListOpensItsDetailWithReplies() {
        TestActivity list = launch(TestActivity.class, new Intent());
        tap(list, R.id.title, "大家平时说哪里的方言？");
        ListView rows = ((SwipePintinterestBar<?>) list.findViewById(R.id.swipeList)).getStaggeredGridView();
        // The list is a grid of one column, so each row holds one post cell.
        assertEquals(1, ((ViewGroup) rows.getAdapter().getView(0, null, rows)).getChildCount()); // one post a row
        Intent open = nextStarted();
        // Tapping the post must pass its id as postid.
        assertEquals("7001", open.getStringExtra("postid"));
        PostDetailActivity detail = launch(PostDetailActivity.class, open);
        waitFor(() -> texts(detail, R.id.content).contains("我们西城说“您”说得多"));
        assertTrue(texts(detail, R.id.content).contains("我先来：东城胡同里长大的。"));
        assertEquals(View.GONE, detail.findViewById(R.id.filmContainer).getVisibility());
    }

    @Test
    public void filmChosenFromTheSearchReturnsItsIds() {
        // A different user logs in here; the search must still find the film, and the result
        // carries its id, its owner's id and its title.
        TestSupport.login("13800138001", "abc123");
        PostChooseVideoActivity chooser = chooser();
        ((SearchBar) chooser.findViewById(R.id.searchBar)).getClearEditText().setText("报菜名");
        chooser.findViewById(R.id.btnSearch).performClick();
        preview(chooser, "海淀报菜名");
        chooser.findViewById(R.id.btnSelect).performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals("3003", result.getStringExtra("filmid"));
        assertEquals("1003", result.getStringExtra("filmuserid"));
        assertEquals("海淀报菜名", result.getStringExtra("filmtitle"));
    }

    @Test
    public void backClosesThePreviewThenLeavesTheScreen() {
        TestSupport.login("13800138000", "abc123");
        PostChooseVideoActivity chooser = chooser();
        preview(chooser, "东城版开国大典");
        // The first back press only hides the preview and leaves the screen open.
        chooser.onBackPressed();
        assertEquals(View.GONE, chooser.findViewById(R.id.videoContainer).getVisibility());
        assertFalse(chooser.isFinishing());
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void loadingMoreOfMyFilmsGoesOnFromTheSmallestIdWithoutRepeats() {
        TestSupport.login("13800138000", "abc123");
        PostChooseVideoActivity chooser = chooser();
        SwipePintinterestBar<?> list = (SwipePintinterestBar<?>) chooser.findViewById(R.id.swipeList);
        waitFor(() -> texts(chooser, R.id.title).contains("东城版开国大典"));
        int shown = texts(chooser, R.id.title).size();
        // onScroll with first visible 0, 2 visible and 2 in total means the last item is visible,
        // which asks for more.
        list.onScroll(null, 0, 2, 2); // scrolled to the end
        // canLoadMore turns false once the next page answers with nothing new.
        waitFor(() -> !list.getListInfo().canLoadMore);
        waitFor(() -> true);
        // The number of titles is unchanged, so loading more added no repeats.
        assertEquals(shown, texts(chooser, R.id.title).size());
    }

    @Test
    public void editingSomeoneElsesPostIsRefused() {
        TestSupport.login("13800138001", "abc123");
        // Post 7003 belongs to another user, so sending an edit must be refused.
        PostingActivity posting = launch(PostingActivity.class,
                new Intent().putExtra("postid", "7003").putExtra("content", "改一下"));
        assertTrue(shadowOf(posting).clickMenuItem(R.id.action_send));
        waitFor(() -> "这不是你的帖子".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open.
        assertFalse(posting.isFinishing());
    }
}
