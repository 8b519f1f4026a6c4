/*
 * Tests of user spaces and relation lists: following from a space, the fans and follows lists and
 * their buttons, keyword search for related users, the films an owner sees against what others
 * see, and the login redirect for visitors. Helpers from MessageCentreTest open screens and read
 * rows and texts. register leaves the new user logged in, so the order of register and login calls
 * decides who acts. A follow button's state is read from the drawable resource it was created
 * from.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static com.obnotor.dialectshow.ui.MessageCentreTest.count;
import static com.obnotor.dialectshow.ui.MessageCentreTest.list;
import static com.obnotor.dialectshow.ui.MessageCentreTest.open;
import static com.obnotor.dialectshow.ui.MessageCentreTest.publish;
import static com.obnotor.dialectshow.ui.MessageCentreTest.row;
import static com.obnotor.dialectshow.ui.MessageCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.adapter.FansListAdapter;
import com.obnotor.dialectshow.entity.FansListItem;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSpaceTest {

    private static UserActivity space(String userId) {
        return launch(UserActivity.class, new Intent().putExtra("spaceUserId", userId));
    }

    /** The logged-in user follows another from that user's space. */
    private static void followFromSpace(String userId) {
        UserActivity space = space(userId);
        // The follow button and the fan count load asynchronously; clicking earlier would act on a
        // screen that is not ready.
        waitFor(() -> text(space, R.id.followBn).equals("关注") && !text(space, R.id.fansCount).isEmpty());
        space.findViewById(R.id.followBn).performClick();
        waitFor(() -> text(space, R.id.followBn).equals("已关注"));
        // The followed user is new, so the single follow makes the count exactly one.
        assertEquals("粉丝 1", text(space, R.id.fansCount));
    }

    private static RelationActivity relations(String spaceUserId, int type, int rows) {
        // As used here, type 1 lists a user's fans and type 2 those the user follows; rows is the
        // row count open waits for, so 0 checks an emptied list.
        return open(RelationActivity.class, new Intent().putExtra("spaceUserId", spaceUserId).putExtra("type", type), rows);
    }

    /** Clicks the row's follow button; the image it then shows. */
    private static int follow(Activity activity, String toast) {
        // Old toasts are cleared so the wait sees only the toast from this click.
        ShadowToast.reset();
        row(activity, R.id.swipeList, 0).findViewById(R.id.iv_follow).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // The row is fetched again because the list may rebuild it after the click.
        return shadowOf(((ImageView) row(activity, R.id.swipeList, 0).findViewById(R.id.iv_follow)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        // Each adapter row is a line of cells, and cells without a title view are skipped.
        for (int r = 0; r < count(activity, R.id.swipeFilms); r++) {
            // getView without a convertView or parent builds a fresh line, so the titles do not
            // depend on what is on screen.
            ViewGroup line = (ViewGroup) list(activity, R.id.swipeFilms).getAdapter().getView(r, null, null);
            for (int c = 0; c < line.getChildCount(); c++) {
                if (line.getChildAt(c).findViewById(R.id.title) != null) titles.add(text(line.getChildAt(c), R.id.title));
            }
        }
        return titles;
    }

    @Test
    public void followFromTheFansListShowsOnBothListsAndUnfollowRemovesIt() {
        User a = TestSupport.register("13900001201", "abc123");
        User b = TestSupport.register("13900001202", "abc123");
        // b registered last and is the logged-in user, so b follows a.
        followFromSpace(a.getUser_id());

        TestSupport.login("13900001201", "abc123");
        RelationActivity fans = relations(a.getUser_id(), 1, 1);
        assertEquals(b.getUser_name(), text(row(fans, R.id.swipeList, 0), R.id.tv_user_name));
        // a user without a head, bound to that fan's recycled row, gets the default head
        FansListAdapter adapter = new FansListAdapter(fans, 1, 0);
        adapter.updateListView(Arrays.asList((FansListItem) list(fans, R.id.swipeList).getAdapter().getItem(0), new FansListItem()));
        View recycled = adapter.getView(0, null, null);
        ImageView head = (ImageView) recycled.findViewById(R.id.iv_user_logo);
        // b's head loads asynchronously; until it does, the image is still the default.
        waitFor(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.default_all_head_26); // b's head
        // Binding position 1 into the view built for position 0 is how a list reuses rows; the
        // check fails if b's loaded head stays.
        adapter.getView(1, recycled, null);
        assertEquals(R.drawable.default_all_head_26, shadowOf(head.getDrawable()).getCreatedFromResId());
        // a follows b back from the fans list, so the button shows both following each other.
        assertEquals(R.drawable.all_button_followeach, follow(fans, "关注成功"));

        assertEquals(a.getUser_name(), text(row(relations(b.getUser_id(), 1, 1), R.id.swipeList, 0), R.id.tv_user_name));
        RelationActivity follows = relations(a.getUser_id(), 2, 1);
        assertEquals(b.getUser_name(), text(row(follows, R.id.swipeList, 0), R.id.tv_user_name));
        // Unfollowing from a's follows list shows the plain follow button again.
        assertEquals(R.drawable.all_button_unfollow, follow(follows, "取消关注成功"));
        // Both sides of the relation must now be empty.
        relations(b.getUser_id(), 1, 0);
        relations(a.getUser_id(), 2, 0);

        // the related users are found by keywords, with no user named
        RelationActivity related = open(RelationActivity.class, new Intent().putExtra("type", 3).putExtra("keywords", "13900001202"), 1);
        assertEquals(b.getUser_name(), text(row(related, R.id.swipeList, 0), R.id.tv_user_name));
    }

    @Test
    public void ownSpaceListsTheUsersFilmsAndOthersSeeThePublicOnes() throws Exception {
        User owner = TestSupport.register("13900001203", "abc123");
        publish("2001", "公开的作品");
        // privacy 1 makes this film private.
        publish("2003", "私房作品", "privacy", "1");
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("index", MainActivity.PAGE_SPACE));
        // Waits for both films and the tab count, so the owner sees the private film too.
        waitFor(() -> titles(main).size() == 2 && text(main, R.id.tabFilm).equals("作品 2"));
        // Newest first: the private film was published last.
        assertEquals(List.of("私房作品", "公开的作品"), titles(main));
        assertEquals(owner.getUser_name(), text(main, R.id.userName));
        // A new user has no hometown, so the prompt is shown.
        assertEquals("设置家乡", text(main, R.id.region));

        // A second user, now logged in, visits the owner's space.
        TestSupport.register("13900001204", "abc123");
        UserActivity other = space(owner.getUser_id());
        waitFor(() -> titles(other).size() == 1 && text(other, R.id.tabFilm).equals("作品 1"));
        assertEquals(List.of("公开的作品"), titles(other));
    }

    @Test
    public void loggedOutVisitorSeesFansAndIsSentToLoginToFollow() {
        User star = TestSupport.register("13900001205", "abc123");
        TestSupport.register("13900001206", "abc123");
        followFromSpace(star.getUser_id());
        // Both the in-memory user and the stored one are cleared, so the app sees a logged-out
        // visitor.
        DialectShowApplication.user = null;
        SettingUtil.setUser(RuntimeEnvironment.getApplication(), null);

        View row = row(relations(star.getUser_id(), 1, 1), R.id.swipeList, 0);
        row.findViewById(R.id.iv_follow).performClick();
        // A visitor's follow tap opens the login screen instead of following.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
