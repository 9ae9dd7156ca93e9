/*
 * Robolectric tests for the CHAT markup window, fed by a stub server serving ctl/chatList.json as
 * written by chats. The markup's onLoad makes "me" the sender and then sets the dataSource, and
 * the tests check the laid-out rows, the onLoadData and onSend callbacks and the queued request
 * URLs. A request-queue listener records every queued URL in urls, so tests can check the fromDate
 * parameter that refreshLatest appends. Rows are told apart as incoming or outgoing by whether
 * they have an avatar view.
 */
package com.jalnovex.contact.client.component.list.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
import com.stfalcon.chatkit.messages.MessageInput;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MainActivity host;
    /**
     * Synchronized so the listener can add URLs while the test reads them, without extra locking.
     */
    private final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    private final RequestQueue.RequestEventListener requests = (request, event) -> {
        // Only queued events are recorded, so each request adds its URL once.
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            urls.add(request.getUrl());
        }
    };

    @After
    public void stop() {
        // The queue belongs to the application and outlives the test, so the listener is removed
        // here.
        JalnovexApplication.getRequestQueue().removeRequestEventListener(requests);
        if (server != null) {
            server.stop();
        }
    }

    /** Serves the chat, oldest first, each message as {sender, text, stamp in s}. */
    private void chats(String[]... msgs) throws Exception {
        // storeIcon points at the stub server, and the loaded items take it over as senderIcon.
        StringBuilder json = new StringBuilder("{\"responseMessage\":\"OK\",\"msg\":{\"storeIcon\":\"" + server.url("/s1.png") + "\",\"msgs\":[");
        for (String[] m : msgs) {
            // A comma goes before every message except the first, detected by the builder still
            // ending in '['; "000" turns seconds into milliseconds, e.g. 1700000100 becomes
            // 1700000100000.
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"senderId\":\"").append(m[0])
                    .append("\",\"sendMessage\":\"").append(m[1]).append("\",\"createdStamp\":\"").append(m[2]).append("000\"}");
        }
        // Rewrites the whole file, so a later call replaces the entire served chat.
        MomlTestSupport.write(data.getRoot(), "ctl/chatList.json", json + "]}}");
    }

    /**
     * Spaces are sent as %20 and shown decoded, "hello%20there" as "hello there".
     */
    private static final String[] HI = {"S1", "hi", "1700000100"}, HELLO = {"me", "hello%20there", "1700000200"},
            HOW = {"S1", "how%20are%20you", "1700000300"}, FINE = {"me", "fine", "1700000400"};

    /** Signs "me" in as sender and points the chat at dataSource (with '|' for '&'). */
    private void load(String dataSource) throws Exception {
        server = MomlTestSupport.serve(data.getRoot());
        chats(HI, HELLO, HOW, FINE);
        JalnovexApplication.getRequestQueue().addRequestEventListener(requests);
        // Setting senderId before dataSource in onLoad means the first load already knows which
        // messages are from "me"; the '|' reaches the server as '&', as the first test's URL check
        // shows.
        host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml onLoad=\"chat.senderId = 'me'; chat.dataSource = '" + server.url(dataSource) + "'\">"
                + "<window id=\"chat\" type=\"CHAT\" x=\"0\" y=\"0\" w=\"720\" h=\"1230\" onLoadData=\"function.onLoadData\" onSend=\"function.onSend\"/></moml>");
    }

    private String run(String script) {
        return host.getMomlView().getRoot().runScript(script);
    }

    /** "in text" / "out text" for each row, top to bottom, after a layout pass. */
    private List<String> rows() {
        RecyclerView list = host.findViewById(R.id.messagesList);
        // Idling runs the posted updates; the fixed 720x1200 measure and layout make the list
        // create its children.
        shadowOf(host.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row goes to the front, reversing the child order, so the result reads oldest
            // first, as the chat was served.
            rows.add(0, (row.findViewById(R.id.messageUserAvatar) != null ? "in " : "out ") + ((TextView) row.findViewById(R.id.messageText)).getText());
        }
        return rows;
    }

    private static String fromDate(String[] msg) {
        // Rebuilds the expected parameter from the message's stamp in local time, e.g. HI's
        // 1700000100 seconds formatted as yyyyMMddHHmmss.
        return "&fromDate=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Long.parseLong(msg[2] + "000")));
    }

    @Test
    public void showsTheChatWithTheStoreIconAndSendsTheTypedMessage() throws Exception {
        load("/ctl/chatList?storeId=S1|userId=me");

        String loaded = MomlTestSupport.awaitCalls("onLoadData", 1).get(0);
        // 4 is the number of messages loaded.
        assertTrue(loaded, loaded.startsWith("function.onLoadData(success, refresh|OK|null, 4, {"));
        assertEquals("[in hi, out hello there, in how are you, out fine]", rows().toString());
        assertTrue(urls.toString(), urls.contains(server.url("/ctl/chatList?storeId=S1&userId=me")));
        // All four rows fit on screen, so the last visible position is 3.
        assertEquals("3", run("chat.lastVisibleItemPosition()"));
        assertTrue(run("chat.getItem(0)").contains("\"senderIcon\":\"" + server.url("/s1.png") + "\""));

        MessageInput input = host.findViewById(R.id.messagesInput);
        input.getInputEditText().setText("thanks");
        // The input's third child is clicked as the send button; the typed text goes to onSend and
        // the field is cleared.
        input.getChildAt(2).performClick();
        assertEquals("[function.onSend(thanks)]", MomlTestSupport.calls("onSend").toString());
        assertEquals("", input.getInputEditText().getText().toString());
    }

    @Test
    public void refreshLatestAsksFromTheFirstOtherSendersStampElseTheLastAndAddsOnlyNewChats() throws Exception {
        load("/ctl/chatList?storeId=S1|senderId=me");
        MomlTestSupport.awaitCalls("onLoadData", 1);
        run("chat.refreshLatest()");
        MomlTestSupport.awaitCalls("onLoadData", 2);
        // As the rows show, this reply holds only messages from "me", so no other sender is
        // present and fromDate comes from the last message, FINE.
        assertTrue(urls.toString(), urls.get(urls.size() - 1).endsWith("senderId=me" + fromDate(FINE)));
        // The refresh adds nothing the list already holds, so two rows remain.
        assertEquals("[out hello there, out fine]", rows().toString());

        // A source without the sender filter reloads all four messages.
        run("chat.dataSource = '" + server.url("/ctl/chatList?storeId=S1") + "'");
        MomlTestSupport.awaitCalls("onLoadData", 3);
        String[] bye = {"S1", "bye", "1700000500"};
        chats(HI, HELLO, HOW, FINE, bye);
        run("chat.refreshLatest()");
        String loaded = MomlTestSupport.awaitCalls("onLoadData", 4).get(3);
        assertTrue(loaded, loaded.startsWith("function.onLoadData(success, refresh|OK|null, 5, {"));
        // Now HI is the first message from someone other than "me", so fromDate uses its stamp;
        // only bye is new, and it is appended as the fifth row.
        assertTrue(urls.toString(), urls.get(urls.size() - 1).endsWith("storeId=S1" + fromDate(HI)));
        assertEquals("[in hi, out hello there, in how are you, out fine, in bye]", rows().toString());
        assertTrue(run("chat.getItem(4)"), run("chat.getItem(4)").contains("\"sendMessage\":\"bye\""));
    }

    @Test
    public void aNewSenderGetsTheWholeChatAgainAndAnEmptyAnswerAnEmptyList() throws Exception {
        load("/ctl/chatList?storeId=S1");
        MomlTestSupport.awaitCalls("onLoadData", 1);
        // With S1 as the sender, the refresh returns all four messages again and the in and out
        // sides swap.
        run("chat.senderId = 'S1'; chat.refreshLatest()");
        String loaded = MomlTestSupport.awaitCalls("onLoadData", 2).get(1);
        assertTrue(loaded, loaded.startsWith("function.onLoadData(success, refresh|OK|null, 4, {"));
        assertEquals("[out hi, in hello there, out how are you, in fine]", rows().toString());

        MomlTestSupport.write(data.getRoot(), "ctl/empty", "");
        run("chat.dataSource = '" + server.url("/ctl/empty?storeId=S1") + "'");
        run("chat.refreshLatest()");
        List<String> loads = MomlTestSupport.awaitCalls("onLoadData", 4);
        // Both the dataSource change and the refresh report success with a null message, a count
        // of 0 and "{}".
        assertEquals("[function.onLoadData(success, refresh|null|null, 0, {}), function.onLoadData(success, refresh|null|null, 0, {})]", loads.subList(2, 4).toString());
    }
}
