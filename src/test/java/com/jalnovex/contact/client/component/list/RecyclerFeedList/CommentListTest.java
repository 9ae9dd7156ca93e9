/*
 * Robolectric tests for the COMMENTLIST window in MainActivity, with their own server and document
 * setup instead of ListTestBase. The document's onLoad signs u1 in before it sets dataSource, so
 * the first load already knows who is reading. rows() idles the main looper, lays the list out at
 * a fixed size and reads each row's name and text. Tests then check the masking of private
 * comments, sending, the private toggle, adding and removing, long press once senderId is set, and
 * failed and empty loads.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommentListTest {
    // Newest first, as the feed's comment list answers; C3 and C2 are private, by u2 and u1.
    private static final String COMMENTS = "{\"responseMessage\":\"OK\",\"comments\":["
            + "{\"feedCommentSeqId\":\"C3\",\"feedRecordSeqId\":\"F1\",\"writerId\":\"u2\",\"userName\":\"Lee\",\"comment\":\"see%20you\",\"isPrivate\":\"Y\",\"lastUpdatedStamp\":\"1700000300000\"},"
            + "{\"feedCommentSeqId\":\"C2\",\"feedRecordSeqId\":\"F1\",\"writerId\":\"u1\",\"userName\":\"Kim\",\"comment\":\"mine\",\"isPrivate\":\"Y\",\"lastUpdatedStamp\":\"1700000200000\"},"
            + "{\"feedCommentSeqId\":\"C1\",\"feedRecordSeqId\":\"F1\",\"writerId\":\"u2\",\"userName\":\"Lee\",\"comment\":\"hello\",\"isPrivate\":\"N\",\"lastUpdatedStamp\":\"1700000100000\"}]}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MainActivity host;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the comments and a document whose onLoad signs u1 in and points the list at them. */
    private void load(String dataSource) throws Exception {
        // The file must exist before serving starts, because each test calls load once.
        MomlTestSupport.write(data.getRoot(), "ctl/feedCommentList.json", COMMENTS);
        server = MomlTestSupport.serve(data.getRoot());
        // login_id is set first in onLoad, so the first load already masks other users' private
        // comments.
        host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml onLoad=\"saveVariable.yooiccert.login_id = 'u1'; comments.dataSource = '"
                + server.url(dataSource) + "'\">"
                + "<window id=\"comments\" type=\"COMMENTLIST\" x=\"0\" y=\"0\" w=\"720\" h=\"1230\" onLoadData=\"function.onLoadData\""
                + " onSend=\"function.onSend\" onListItemLongClick=\"function.onLongClick\"/></moml>");
    }

    private String run(String script) {
        return host.getMomlView().getRoot().runScript(script);
    }

    private RecyclerView list() {
        // The list is found by its resource id, not through the window id.
        return host.findViewById(R.id.messagesList);
    }

    /** "name: text" of each row, top to bottom, after a layout pass. */
    private List<String> rows() {
        RecyclerView list = list();
        // Runs posted work, such as adapter updates, before the layout pass.
        shadowOf(host.getMainLooper()).idle();
        // An explicit measure and layout at 720 by 1200 makes sure rows are attached as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        List<String> rows = new ArrayList<>();
        // Each row is inserted at index 0, so the result lists children in reverse child order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(0, ((TextView) row.findViewById(R.id.userName)).getText() + ": " + ((TextView) row.findViewById(R.id.messageText)).getText());
        }
        return rows;
    }

    @Test
    public void showsAFeedsCommentsAndSendsTheTypedOne() throws Exception {
        load("/ctl/feedCommentList?feedRecordSeqId=F1");

        String loaded = MomlTestSupport.awaitCalls("onLoadData", 1).get(0);
        assertTrue(loaded, loaded.startsWith("function.onLoadData(success, refresh|OK|null, 3, {"));
        // As u1: C3 is another user's private comment and shows "Secret comment", C2 is u1's own
        // private comment and shows its text with a marker after the name, and C1 is public.
        assertEquals("[Lee: Secret comment, Kim (Secret comment): mine, Lee: hello]", rows().toString());

        ExMessageInput input = host.findViewById(R.id.messagesInput);
        input.getInputEditText().setText("nice");
        // The input's third child is clicked here as the send control.
        input.getChildAt(2).performClick();
        assertEquals("[function.onSend(nice)]", MomlTestSupport.calls("onSend").toString());
        // Sending clears the input field.
        assertEquals("", input.getInputEditText().getText().toString());
    }

    @Test
    public void privateCommentsShowOnlyToTheirWriter() throws Exception {
        load("/ctl/feedCommentList?feedRecordSeqId=F1");
        MomlTestSupport.awaitCalls("onLoadData", 1);

        // Switching the login to u2 and refreshing reverses the masking between C3 and C2.
        run("saveVariable.yooiccert.login_id = 'u2'; comments.refresh()");
        MomlTestSupport.awaitCalls("onLoadData", 2);
        // The encoded "see%20you" is shown decoded.
        assertEquals("[Lee (Secret comment): see you, Kim: Secret comment, Lee: hello]", rows().toString());
    }

    @Test
    public void writesPrivatelyAddsRemovesAndKeepsItsRowsAndLongPressWhenTheSenderIsSet() throws Exception {
        load("/ctl/feedCommentList?feedRecordSeqId=F1");
        MomlTestSupport.awaitCalls("onLoadData", 1);
        ExMessageInput input = host.findViewById(R.id.messagesInput);
        // Messages start as not private. The attachment button toggles the flag to Y.
        assertEquals("N", run("comments.isPrivateSendMessage"));
        input.getAttachmentButton().performClick();
        // The toggle also switches the button's icon to comment_lock.
        assertEquals("Y", run("comments.isPrivateSendMessage"));
        assertEquals(R.drawable.comment_lock, shadowOf(input.getAttachmentButton().getDrawable()).getCreatedFromResId());

        run("comments.senderId = 'u1'; comments.refresh()");
        MomlTestSupport.awaitCalls("onLoadData", 2);
        // addComment takes writer, name, icon URL, encoded text, comment id, feed id and stamp.
        // removeAt takes a comment id, not a position.
        run("comments.addComment('u1', 'Kim', '" + server.url("/u1.png") + "', 'new%20one', 'C4', 'F1', '1700000400000'); comments.removeAt('C1')");
        assertEquals("[Kim: new one, Lee: Secret comment, Kim (Secret comment): mine]", rows().toString());
        // All three rows fit on screen, so the visible range is 0 to 2.
        assertEquals("0", run("comments.firstVisibleItemPosition()"));
        assertEquals("2", run("comments.lastVisibleItemPosition()"));

        // Child 2 holds the new C4 row. The long press reports its writer id and comment id.
        list().getChildAt(2).performLongClick();
        assertEquals("[function.onLongClick(u1, C4)]", MomlTestSupport.calls("onLongClick").toString());
    }

    @Test
    public void aFailedRequestReportsFailAndAnEmptyAnswerAnEmptyList() throws Exception {
        load("/ctl/noSuchList?feedRecordSeqId=F1");
        // A missing path gives the failure callback with the error class and no data.
        assertEquals("[function.onLoadData(fail, refresh|com.android.volley.ClientError, 0)]", MomlTestSupport.awaitCalls("onLoadData", 1).toString());

        MomlTestSupport.write(data.getRoot(), "ctl/empty", "");
        run("comments.dataSource = '" + server.url("/ctl/empty?feedRecordSeqId=F1") + "'");
        // An empty body is a success with count 0 and "{}" as data.
        assertEquals("function.onLoadData(success, refresh|null|null, 0, {})", MomlTestSupport.awaitCalls("onLoadData", 2).get(1));
    }
}
