/*
 * Robolectric tests for the FEEDLIST window in MOMLAppActivity. start() writes thirteen feeds and
 * serves them before each test, and stop() shuts the server down afterwards. load() builds a
 * document with logging functions and one FEEDLIST window per attribute string, adding the shared
 * dataSource unless one is given. The tests cover paging from 10 to 13 rows, row text, callbacks,
 * adding, editing and removing, and how style picks the adapter and layout. They also cover empty
 * answers, rows rebound with images, failures and scrolling with no onScroll.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList;

import static org.fenmevex.moml.MomlTestSupport.await;
import static org.fenmevex.moml.MomlTestSupport.awaitCalls;
import static org.fenmevex.moml.MomlTestSupport.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.ComponentTestBase;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter.BaseFeedAdapter;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Feed;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.component.MOMLHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecyclerFeedListTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MOMLAppActivity host;

    @Before
    public void start() throws Exception {
        // Feeds F0 to F12. Their stamps fall a minute per index, so F0 is the newest.
        StringBuilder feeds = new StringBuilder();
        for (int i = 0; i < 13; i++) {
            feeds.append(i == 0 ? "" : ",").append(feed("F" + i, i));
        }
        // errorMessage is an empty string; the callbacks show it as the empty field after "ok".
        MomlTestSupport.write(data.getRoot(), "ctl/feedList.json", "{\"responseMessage\":\"ok\",\"errorMessage\":\"\",\"feeds\":[" + feeds + "]}");
        server = MomlTestSupport.serve(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds one feed whose owner, names, comment count and like count all follow n. The "+" in
     * names decodes to a space, as the rows show.
     */
    private static String feed(String id, int n) {
        return "{\"feedRecordSeqId\":\"" + id + "\",\"type\":\"F\",\"ownerId\":\"u" + n + "\",\"userName\":\"User+" + n
                + "\",\"comment\":\"Hello+" + n + "\",\"commentCnt\":" + n + ",\"like\":{\"cnt\":" + n
                + ",\"mylike\":\"N\"},\"createdStamp\":\"" + (1700000000000L - n * 60000L) + "\"}";
    }

    /** Opens the mini-app on a document holding the given FEEDLIST windows (attributes only; dataSource is added). */
    private void load(String onLoad, String... windows) throws Exception {
        StringBuilder doc = new StringBuilder("<moml onLoad=\"" + onLoad + "\">");
        // Each function stores arg0 in a user variable, giving every callback name a markup body.
        for (String fn : new String[]{"onLoadData", "onFeedClick", "onLikeClick", "onCommentClick", "onScroll"}) {
            doc.append("<function name=\"").append(fn).append("\">userVariable.").append(fn).append(" = arg0</function>");
        }
        for (String window : windows) {
            // Every window shares a 720 by 1230 frame and the load, feed-click and like-click
            // callbacks; onCommentClick and onScroll are not wired.
            doc.append("<window type=\"FEEDLIST\" x=\"0\" y=\"0\" w=\"720\" h=\"1230\" onLoadData=\"function.onLoadData\" "
                    + "onFeedClick=\"function.onFeedClick\" onLikeClick=\"function.onLikeClick\" ").append(window)
                    .append(window.contains("dataSource") ? "" : " dataSource=\"" + server.url("/ctl/feedList?storeId=S1") + "\"").append("/>");
        }
        // The server from start() serves the document, so load may be called only once per test.
        host = MomlTestSupport.start(MOMLAppActivity.class, server, data.getRoot(), doc.append("</moml>").toString());
    }

    private RecyclerView list(String id) {
        return (RecyclerView) MOMLHelper.findViewByClass(host.getMomlView().findUIObject(id).getFrameLayout(), RecyclerView.class);
    }

    private RecyclerView.ViewHolder row(String id, int position) {
        // A row's holder may not exist until layout catches up, so it is awaited before use.
        await(() -> list(id).findViewHolderForAdapterPosition(position) != null);
        return list(id).findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void feedListLoadsPagesShowsFeedsAndCallsMarkupBack() throws Exception {
        load("", "id=\"feeds\" style=\"v2\"");

        // The first page holds 10 of the 13 feeds.
        assertEquals("function.onLoadData(success, refresh|ok|, 10)", awaitCalls("onLoadData", 1).get(0));
        // Binding the last row of the first page asks for the next one, after the last feed's stamp.
        assertEquals("function.onLoadData(success, loadmore|ok|, 13)", awaitCalls("onLoadData", 2).get(1));
        // The request for the second page must end with idx 10, len 10 and F9's stamp,
        // 1700000000000 - 9 * 60000 = 1699999460000.
        boolean sentStamp = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RecyclerFeedList")) {
            sentStamp |= item.msg.endsWith("&idx=10&len=10&createdStamp=" + (1700000000000L - 9 * 60000L));
        }
        assertTrue(sentStamp);
        RecyclerView.ViewHolder row = row("feeds", 1);
        assertEquals("User 1", text(row, R.id.tvWriterNameHead));
        assertEquals("Hello 1", text(row, R.id.tvMainCommentUserMemo));
        // The like label shows F1's like count, 1.
        assertEquals("1", text(row, R.id.tvLikeLabel));

        row.itemView.performClick();
        assertTrue(awaitCalls("onFeedClick", 1).get(0).startsWith("function.onFeedClick(1, {\"feedRecordSeqId\":\"F1\""));
        // The like tap passes the position and only the feed id.
        row.itemView.findViewById(R.id.ivLikeText).performClick();
        assertEquals("function.onLikeClick(1, F1)", awaitCalls("onLikeClick", 1).get(0));
        // After paging, item 12 is F12.
        assertTrue(host.getMomlView().getRoot().runScript("feeds.getItem(12)").contains("\"feedRecordSeqId\":\"F12\""));
    }

    @Test
    public void addEditAndRemoveChangeRowsAndLaterTapsReportTheNewPositions() throws Exception {
        load("", "id=\"feeds\" style=\"v2\"");
        awaitCalls("onLoadData", 2);
        // The file now holds a new N1 and a changed F3 with n 33, served to the add and edit
        // calls.
        MomlTestSupport.write(data.getRoot(), "ctl/feedList.json", "{\"responseMessage\":\"ok\",\"feeds\":[" + feed("N1", 40) + "," + feed("F3", 33) + "]}");

        // addFeed puts N1 on top, raising the count from 13 to 14.
        host.getMomlView().getRoot().runScript("feeds.addFeed()");
        assertEquals("function.onLoadData(success, add|ok|null, 14)", awaitCalls("onLoadData", 3).get(2));
        // F3 moved from 3 to 4 when N1 was added. The edit replaces it with the served record.
        host.getMomlView().getRoot().runScript("feeds.editFeedAt(4, 'F3')");
        assertEquals("function.onLoadData(success, edit|ok|null, 14)", awaitCalls("onLoadData", 4).get(3));
        // N1 was built with n 40, so its comment reads "Hello 40".
        assertEquals("Hello 40", text(row("feeds", 0), R.id.tvMainCommentUserMemo));
        assertEquals("User 33", text(row("feeds", 4), R.id.tvWriterNameHead));

        // Removing N1 brings F0 back to position 0.
        host.getMomlView().getRoot().runScript("feeds.removeFeedAt(0)");
        await(() -> "User 0".equals(text(row("feeds", 0), R.id.tvWriterNameHead)));
        // The row that moved up two places answers with its new position.
        row("feeds", 1).itemView.performClick();
        assertTrue(awaitCalls("onFeedClick", 1).get(0).startsWith("function.onFeedClick(1, {\"feedRecordSeqId\":\"F1\""));
    }

    @Test
    public void theStyleAttributePicksTheAdapterAndLayout() throws Exception {
        // Six windows, one of which gets its style from an expression evaluating to "v6". rowCount
        // sets v5's grid span.
        load("", "id=\"s1\" style=\"v1\"", "id=\"s3\" style=\"v3\"", "id=\"s4\" style=\"v4\"",
                "id=\"s5\" style=\"v5\" rowCount=\"3\"", "id=\"s6\" style=\"{'v' + 6}\"", "id=\"s9\" style=\"v9\"");
        // Only refresh successes are counted, since load-more calls may come in between.
        await(() -> calls("onLoadData").stream().filter(c -> c.contains("refresh|ok")).count() == 6);

        assertEquals("Like 2", text(row("s1", 2), R.id.tvLikeLabel));
        assertEquals(null, row("s3", 2).itemView.findViewById(R.id.ivImageViewpager)); // text-only feed layout
        assertEquals("Like(2)", ((Button) row("s4", 2).itemView.findViewById(R.id.btnLike)).getText().toString());
        assertEquals(3, ((GridLayoutManager) list("s5").getLayoutManager()).getSpanCount());
        // Style v9 ends up with the FeedAdapter_V2 adapter.
        assertEquals("FeedAdapter_V2", list("s9").getAdapter().getClass().getSimpleName());
        // v1 rows answer a tap on the feed too.
        row("s1", 2).itemView.performClick();
        assertTrue(awaitCalls("onFeedClick", 1).get(0).startsWith("function.onFeedClick(2, "));
    }

    @Test
    public void aLoadMoreOnTheEmptyListDoesNotStopLaterPaging() throws Exception {
        // loadMore runs in onLoad, before any rows exist.
        load("feeds.loadMore()", "id=\"feeds\" style=\"v2\"");

        List<String> loads = awaitCalls("onLoadData", 2);
        // The second call is still a full load-more to 13, so the early call did not block paging.
        assertEquals("function.onLoadData(success, loadmore|ok|, 13)", loads.get(1));
    }

    @Test
    public void anEmptyAnswerKeepsTheRowsAndStillReportsEachLoad() throws Exception {
        load("", "id=\"feeds\" style=\"v2\"");
        awaitCalls("onLoadData", 2);
        MomlTestSupport.write(data.getRoot(), "ctl/empty", "");

        // An empty answer keeps all 13 rows, reporting null fields.
        host.getMomlView().getRoot().runScript("feeds.dataSource = '" + server.url("/ctl/empty?storeId=S1") + "'");
        assertEquals("function.onLoadData(success, refresh|null|null, 13)", awaitCalls("onLoadData", 3).get(2));
        host.getMomlView().getRoot().runScript("feeds.loadMore()");
        assertEquals("function.onLoadData(success, loadmore|null|null, 13)", awaitCalls("onLoadData", 4).get(3));
        // Add and edit may report in either order, so containsAll is used.
        host.getMomlView().getRoot().runScript("feeds.addFeed(); feeds.editFeedAt(0, 'F0')");
        await(() -> calls("onLoadData").size() == 6);
        assertTrue(calls("onLoadData").toString(), calls("onLoadData").containsAll(List.of(
                "function.onLoadData(success, add|null|null, 13)", "function.onLoadData(success, edit|null|null, 13)")));
    }

    /** A row bound again to another feed, as scrolling does, shows that feed's shop name, more label and icon. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps into lines as on the phone
    public void reusedRowsShowTheShopNameTheMoreLabelAndNoEarlierIcon() throws Exception {
        ComponentTestBase.png(data.getRoot(), "u.png", 8, 8, (x, y) -> 0xff0000ff);
        // A coupon without a shop name; the second coupon adds a franchise group and "Bread Shop".
        String coupon = "{\"type\":\"C\",\"couponName\":\"Half\",\"timeLimit\":\"N\",\"status\":\"N\"";
        String like = ",\"like\":{\"cnt\":0,\"mylike\":\"N\"},\"createdStamp\":\"1700000000000\"}";
        // Rows in order: the two coupons, a feed with two comment lines, and a feed whose 200-word
        // comment needs the more label.
        MomlTestSupport.write(data.getRoot(), "ctl/reuseList.json", "{\"responseMessage\":\"ok\",\"feeds\":[" + coupon + "}," + coupon
                + ",\"franchiseGroupId\":\"G1\",\"couponShopName\":\"Bread Shop\"},{\"type\":\"F\",\"comment\":\"Hi\",\"comments\":[{\"comment\":\"ok\"},{\"comment\":\"fine\"}]"
                + like + ",{\"type\":\"F\",\"comment\":\""
                + "word+".repeat(200) + "\"" + like + "]}");
        // Each style gets its own window reading the same reuse list.
        String[] styles = {"v1", "v2", "v3", "v4", "v6"};
        String[] windows = new String[styles.length];
        for (int i = 0; i < styles.length; i++) {
            windows[i] = "id=\"" + styles[i] + "\" style=\"" + styles[i] + "\" dataSource=\"" + server.url("/ctl/reuseList?storeId=S1") + "\"";
        }
        load("", windows);
        await(() -> calls("onLoadData").stream().filter(c -> c.contains("refresh|ok")).count() == styles.length);

        Map<ImageView, Drawable> defaults = new HashMap<>();
        List<ImageView> loading = new ArrayList<>();
        for (String id : styles) {
            RecyclerView list = list(id);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            // One holder is bound to coupon 0 and then to coupon 1, as scrolling would.
            RecyclerView.ViewHolder coupons = adapter.createViewHolder(list, adapter.getItemViewType(0));
            adapter.bindViewHolder(coupons, 0);
            adapter.bindViewHolder(coupons, 1);
            // After the rebind the title must show the second coupon's shop name and have a
            // nonzero height.
            TextView title = coupons.itemView.findViewById(R.id.tvCouponTitle);
            title.measure(0, 0);
            assertTrue(id, "Bread Shop".equals(title.getText().toString()) && title.getMeasuredHeight() > 0);

            // The icon is set through the adapter's feed data. The query changes per style, so no
            // earlier load has it.
            Feed pictured = ((BaseFeedAdapter) adapter).mFeedData.getFeeds().get(2);
            // Each style's query makes the icon URL new for that window.
            pictured.setIcon(server.url("/u.png?" + id)); // an icon not loaded before
            RecyclerView.ViewHolder feeds = adapter.createViewHolder(list, adapter.getItemViewType(2));
            // A fresh row leaves its more-label check until it is attached, so it is bound twice to the first feed.
            for (int position : new int[]{2, 2, 3}) {
                adapter.bindViewHolder(feeds, position);
                // Exact width of 720 and unspecified height, then layout at the measured height.
                feeds.itemView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
                feeds.itemView.layout(0, 0, 720, feeds.itemView.getMeasuredHeight());
                // Idling runs the posted work a fresh row leaves until it is attached.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Some layouts have no more label; where it exists it must be visible with height
            // after binding the long feed.
            TextView more = feeds.itemView.findViewById(R.id.tvMainCommentUserMemoMore);
            if (more != null) {
                more.measure(0, 0);
                assertTrue(id, more.getVisibility() == View.VISIBLE && more.getMeasuredHeight() > 0);
            }
            // The holder is now bound to feed 3, which has no icon. Its current drawable must not
            // be replaced later.
            ImageView userIcon = feeds.itemView.findViewById(R.id.ivIconHead);
            defaults.put(userIcon, userIcon.getDrawable());
            // A fresh holder bound to feed 2 starts the icon load that is awaited below.
            RecyclerView.ViewHolder other = adapter.createViewHolder(list, adapter.getItemViewType(2));
            adapter.bindViewHolder(other, 2);
            loading.add(other.itemView.findViewById(R.id.ivIconHead));
            // v1 also has a comment list, checked the same way for its comment icons.
            if (id.equals("v1")) {
                ListView lines = other.itemView.findViewById(R.id.lvComment);
                pictured.getComments().get(0).setIcon(server.url("/u.png?comment"));
                // Comment 1 is drawn into the view first made for comment 0, whose icon load was
                // just requested.
                ImageView commentIcon = lines.getAdapter().getView(1, lines.getAdapter().getView(0, null, lines), lines).findViewById(R.id.ivCommentIcon);
                defaults.put(commentIcon, commentIcon.getDrawable());
                loading.add(lines.getAdapter().getView(0, null, lines).findViewById(R.id.ivCommentIcon));
            }
        }
        // The icons load once the rows above asked for them; a load still tied to a reused row would land then too.
        ComponentTestBase.awaitWithClock(() -> loading.stream().allMatch(v -> v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable")));
        // After all icons arrive, a further second of clock time gives a late load tied to a
        // reused view time to land.
        long end = System.currentTimeMillis() + 1000;
        ComponentTestBase.awaitWithClock(() -> System.currentTimeMillis() > end);
        // Each reused view must still hold the same drawable instance.
        for (Map.Entry<ImageView, Drawable> reused : defaults.entrySet()) {
            assertSame(reused.getValue(), reused.getKey().getDrawable());
        }
    }

    @Test
    public void aFailedRequestReportsFailAndScrollingWithoutOnScrollCallsNothing() throws Exception {
        load("", "id=\"feeds\" style=\"v2\" dataSource=\"" + server.url("/ctl/missingList?storeId=S1") + "\"",
                "id=\"ok\" style=\"v2\" canRefresh=\"false\"");

        // One window fails with the Volley error, and the other, with canRefresh false, still
        // loads.
        assertTrue(awaitCalls("onLoadData", 2).contains("function.onLoadData(fail, com.android.volley.ClientError, 0)"));
        // Row 0 must exist before scrolling, or there is nothing to scroll.
        row("ok", 0);
        list("ok").scrollBy(0, 200);
        await(() -> true);
        // With onScroll unset, scrolling must log no call under the name "null".
        assertTrue(calls("null").isEmpty());
    }
}
