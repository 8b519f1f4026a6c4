/*
 * Tests the message centre under Robolectric: notices that come from comments, cooperation
 * invitations and system messages, as shown on MainActivity's messages page and on the screens it
 * opens. The static helpers publish a dub over HTTP, find a list view by id (a plain ListView or
 * the grid inside a SwipePintinterestBar), count its items, build an item's view through the app's
 * own adapter and read TextViews. Tests register and log in users through TestSupport, create the
 * data through the backend, then open screens and follow the intents they start. summaryRow
 * launches a new MainActivity each time, so a second call shows the state left by the first visit.
 */
package com.obnotor.dialectshow.ui;

import static com.obnotor.dialectshow.TestSupport.launch;
import static com.obnotor.dialectshow.TestSupport.nextStarted;
import static com.obnotor.dialectshow.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.obnotor.dialectshow.DialectShowApplication;
import com.obnotor.dialectshow.R;
import com.obnotor.dialectshow.TestSupport;
import com.obnotor.dialectshow.adapter.CooperInviterItemAdapter;
import com.obnotor.dialectshow.config.HttpConfig;
import com.obnotor.dialectshow.config.StartFrom;
import com.obnotor.dialectshow.entity.CooperInviterItem;
import com.obnotor.dialectshow.entity.DubbingExtraPara;
import com.obnotor.dialectshow.entity.User;
import com.obnotor.dialectshow.util.HttpClient;
import com.obnotor.dialectshow.view.SwipePintinterestBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    /** The logged-in user publishes a dub of a source (UPLOAD_AUDIO in one piece); returns the film id. */
    static String publish(String sourceId, String title, String... extra) throws Exception {
        // The file holds only four bytes, so the whole upload fits in one segment from byte 0 to
        // byte 3 and end is 1.
        File wav = Files.write(File.createTempFile("dub", ".wav").toPath(), "RIFF".getBytes()).toFile();
        // fileId comes from System.nanoTime so each upload uses a different id.
        Map<String, String> map = new HashMap<>(Map.of("fileId", "" + System.nanoTime(), "end", "1", "sourceId", sourceId, "title", title));
        // extra holds key and value pairs in turn; an odd count would make extra[i + 1] run past
        // the end.
        for (int i = 0; i < extra.length; i += 2) map.put(extra[i], extra[i + 1]);
        JSONObject[] answer = new JSONObject[1];
        HttpClient.postSegmentFile(RuntimeEnvironment.getApplication(), HttpConfig.UPLOAD_AUDIO, map, 0, wav.length() - 1,
                "audio/x-wav", wav, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        answer[0] = response;
                    }
                });
        waitFor(() -> answer[0] != null);
        // The film id is read from the data object of the upload's JSON answer.
        return answer[0].getJSONObject("data").getString("film_id");
    }

    static ListView list(Activity activity, int id) {
        View v = activity.findViewById(id);
        // Any other kind of view under that id is cast to SwipePintinterestBar, and its grid view
        // is used.
        return v instanceof ListView ? (ListView) v : ((SwipePintinterestBar<?>) v).getStaggeredGridView();
    }

    static int count(Activity activity, int id) {
        ListView list = list(activity, id);
        // -1 while there is no adapter, so a wait for zero items cannot pass before a list has
        // loaded; footer views are not counted as items.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /** The view the app's adapter made for an item (a grid of one column: its row's cell). */
    static View row(Activity activity, int id, int position) {
        ListView list = list(activity, id);
        View v = list.getAdapter().getView(position, null, list);
        // With a null convertView the adapter builds a fresh view; for a StaggeredGridView that
        // view is a row, and its first child is the item.
        return list instanceof grid.StaggeredGridView ? ((ViewGroup) v).getChildAt(0) : v;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row of a kind on the messages page of MainActivity, by the name it shows. */
    private static View summaryRow(String name) {
        // Each call launches a new MainActivity on the messages page and waits until its list has
        // at least one row.
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("index", MainActivity.PAGE_MESSAGE));
        waitFor(() -> main.findViewById(R.id.listview) != null && count(main, R.id.listview) > 0);
        for (int i = 0; i < count(main, R.id.listview); i++) {
            if (name.equals(text(row(main, R.id.listview, i), R.id.name))) return row(main, R.id.listview, i);
        }
        // Reaching this point means no row showed that name.
        throw new AssertionError("no row " + name);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent, int rows) {
        T activity = launch(cls, intent);
        // For an empty list the empty text must also be showing, so an adapter that is merely
        // empty before its answer arrives is not taken as the result.
        waitFor(() -> count(activity, R.id.swipeList) == rows && (rows > 0 || activity.findViewById(R.id.emptyText).isShown()));
        return activity;
    }

    @Test
    public void commentByAnotherUserShowsAsCommentNoticeThatOpensTheFilm() throws Exception {
        User owner = TestSupport.register("13900001101", "abc123");
        String filmId = publish("2001", "我的开国大典");
        User other = TestSupport.register("13900001102", "abc123");
        // Robolectric's media player needs media info for each data source it is given; this
        // registers the source video at 3000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.backend().url() + "files/sources/2001.mp4"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoDetailActivity detail = launch(VideoDetailActivity.class,
                new Intent().putExtra("filmId", filmId).putExtra("filmUserId", owner.getUser_id()));
        waitFor(() -> "我的开国大典".equals(text(detail, R.id.title)));
        detail.findViewById(R.id.commentCount).performClick();
        ((EditText) detail.findViewById(R.id.commentEdit)).setText("说得真地道");
        detail.findViewById(R.id.commentSend).performClick();
        waitFor(() -> "提交评论成功".equals(ShadowToast.getTextOfLatestToast()));

        // The comment is read as the film's owner, who must see one comment notice naming the
        // commenter.
        TestSupport.login("13900001101", "abc123");
        View row = summaryRow("评论");
        assertEquals("1", text(row, R.id.account));
        assertEquals(other.getUser_name() + "：说得真地道", text(row, R.id.content));
        row.performClick();
        Intent composite = nextStarted();
        // The comment row opens CompositeActivity with type 2, and that screen lists the one
        // notice.
        assertEquals(2, composite.getIntExtra("type", 0));
        CompositeActivity notices = open(CompositeActivity.class, composite, 1);
        View notice = row(notices, R.id.swipeList, 0);
        assertEquals("说得真地道", text(notice, R.id.content));
        notice.performClick();
        Intent film = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), film.getComponent().getClassName());
        assertEquals(filmId, film.getStringExtra("filmId"));
        assertEquals(owner.getUser_id(), film.getStringExtra("filmUserId"));
        // the notices were read: no count any more
        assertEquals(View.GONE, summaryRow("评论").findViewById(R.id.account).getVisibility());
    }

    @Test
    public void acceptingAnInvitationPreparesTheSourceWithTheCooperation() throws Exception {
        User invitee = TestSupport.register("13900001104", "abc123");
        User inviter = TestSupport.register("13900001103", "abc123");
        // The inviter publishes with cooUserId set to the invitee, so the invitee gets an
        // invitation carrying the role and message.
        String filmId = publish("2002", "茶馆合作", "cooUserId", invitee.getUser_id(), "role", "王掌柜",
                "cooperaId", "0", "cooMessage", "一起配茶馆");

        TestSupport.login("13900001104", "abc123");
        View summary = summaryRow("合作邀请");
        assertEquals("1", text(summary, R.id.account));
        summary.performClick();
        CooperInviterActivity invitations = open(CooperInviterActivity.class, nextStarted(), 1);
        View row = row(invitations, R.id.swipeList, 0);
        assertEquals(inviter.getUser_name(), text(row, R.id.username));
        assertEquals("一起配茶馆", text(row, R.id.content));
        assertEquals("茶馆·第一幕", text(row, R.id.txtSourceTitle));
        row.findViewById(R.id.accept).performClick();
        Intent[] next = new Intent[1];
        // nextStarted is stored inside the condition, since the intent is only started after the
        // accept request is answered.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(CushionActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(StartFrom.START_FROM_COOPER, DialectShowApplication.startfrom);
        assertEquals("2002", next[0].getStringExtra("sourceId"));
        assertEquals(filmId, next[0].getStringExtra("coo_id"));
        DubbingExtraPara para = (DubbingExtraPara) next[0].getSerializableExtra("dubbingExtraPara");
        assertEquals(filmId, para.getCoo_id());
        // The role to record is not the role sent when publishing, and the audio at audioPath must
        // already hold data.
        assertEquals("常四爷", para.getRec_role());
        assertTrue(new File(para.getAudioPath()).length() > 0);

        // A second accept of the same invitation must be refused with a toast.
        row.findViewById(R.id.accept).performClick();
        waitFor(() -> "已经接受过该邀请".equals(ShadowToast.getTextOfLatestToast()));
        row.findViewById(R.id.delete).performClick();
        waitFor(() -> count(invitations, R.id.swipeList) == 0);
        // A fresh CooperInviterActivity must also show the empty list, so the delete reached the
        // backend.
        open(CooperInviterActivity.class, new Intent(invitations, CooperInviterActivity.class), 0);

        // a recycled row shows the role icons of its own source: two women, then one man
        CooperInviterItemAdapter adapter = new CooperInviterItemAdapter(invitations, null);
        Gson gson = new Gson();
        adapter.updateListView(Arrays.asList(gson.fromJson("{\"source_info\":{\"gender\":4}}", CooperInviterItem.class),
                gson.fromJson("{\"source_info\":{\"gender\":1}}", CooperInviterItem.class)));
        // The view made for position 0 is passed as convertView for position 1, so the adapter has
        // to set the icon again instead of keeping the old one.
        View recycled = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals(R.drawable.all_icon_male,
                shadowOf(((ImageView) recycled.findViewById(R.id.imgBoy)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheMessagesPageBeforeItsListArrives() {
        TestSupport.register("13900001108", "abc123");
        // the page asks for its list as it starts, and is gone before the answer
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", MainActivity.PAGE_MESSAGE))
                .create().start().stop().destroy();
        // the page's answer comes before that of the same list asked for after it
        boolean[] later = new boolean[1];
        // The same list is asked for once more after the page was destroyed; its answer comes
        // after the page's own.
        HttpClient.get(RuntimeEnvironment.getApplication(), HttpConfig.GET_MYMESSAGELIST, new HashMap<>(Map.of("date", "")),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        later[0] = true;
                    }
                });
        waitFor(() -> later[0]);
        // A second of main-looper time lets the page's answer reach its handler after the page is
        // gone; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void systemMessagesCountOnlyUntilTheMessageCentreWasSeen() throws Exception {
        TestSupport.register("13900001107", "abc123");
        // The first visit shows one system notice counted.
        assertEquals("1", text(summaryRow("系统通知"), R.id.account));
        // The second summaryRow call launches the page again, and the count is gone because the
        // message centre was seen.
        assertEquals(View.GONE, summaryRow("系统通知").findViewById(R.id.account).getVisibility());
    }
}
