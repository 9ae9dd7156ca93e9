/*
 * Robolectric tests for the NOTELIST window in MOMLAppActivity. They cover paging controlled by
 * dataCount and URL-decoded descriptions whose links become FeedURLSpan clickable spans. They also
 * cover tap and link callbacks, script lookups, and adding and removing notes. Failed and empty
 * loads are checked, as is a pull-to-refresh driven through synthetic touches on the
 * SwipeToLoadLayout.
 */
package com.jalnovex.contact.client.component.list.NoteList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.ListTestBase;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.FeedURLSpan;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.component.MOMLHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoteListTest extends ListTestBase {
    public NoteListTest() {
        super(MOMLAppActivity.class);
    }

    /**
     * The records sit in a "notices" object nested in another "notices" key. Descriptions are
     * URL-encoded, and N2 decodes to a sentence with one link and a trailing carriage return.
     */
    private static final String NOTES = "{\"notices\":{\"notices\":" + records(
            new String[] {"noticeSeqId", "N1", "description", "plain%20text", "createdStamp", "2020-01-01"},
            new String[] {"noticeSeqId", "N2", "description", "See%20http%3A%2F%2Fexample.com%2Fa%20now%0D", "createdStamp", "2020-01-02"},
            new String[] {"noticeSeqId", "N3", "description", "third", "createdStamp", "2020-01-03"}) + "}}";

    @Test
    public void notesPageShowTextWithMarkupLinksAndReportTaps() throws Exception {
        file("notes.json", NOTES);
        // start sets dataCount to 2 before dataSource, so the first load pages two notes and the
        // third arrives by load-more.
        load(LOG_FUNCTIONS + "<window id=\"notes\" type=\"NOTELIST\" style=\"v1\" onLoadData=\"function.onLoadData\""
                + " onListItemClick=\"function.click\" onClickLink=\"function.link\"/>"
                + "<function name=\"start\">notes.dataCount = 2, notes.dataSource = 'URL/notes.json?storeId=|a=1'</function>");
        // The observer is registered before start so that every insert after the first page is
        // recorded as "start+count".
        List<String> inserted = new ArrayList<>();
        list("notes").getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        run("function.start()");
        RecyclerView list = awaitRows("notes", 3);
        // Three calls are awaited: the refresh, the load-more that brings N3, and one more load.
        List<String> calls = MomlTestSupport.awaitCalls("onLoadData", 3);
        // The second insert notification may come after the third row is shown, so it is awaited
        // on its own.
        MomlTestSupport.await(() -> inserted.size() == 2);
        // The first page is not reported as an insert. Load-more inserts one row at position 2,
        // and a later load inserts nothing at position 3.
        assertEquals("[2+1, 3+0]", inserted.toString());

        // After the refresh the count is 2 even though the file holds three notes.
        assertTrue(calls.get(0).startsWith("function.onLoadData(success, refresh|null|null, 2, {\"notices\":{\"notices\":[{"));
        // The load-more reports the new total of 3.
        assertTrue(calls.get(1).startsWith("function.onLoadData(success, loadmore|null|null, 3, "));
        assertEquals("plain text", text(row(list, 0), R.id.tvDesc));
        TextView desc = row(list, 1).findViewById(R.id.tvDesc);
        // The decoded text is shown with the trailing carriage return gone.
        assertEquals("See http://example.com/a now", desc.getText().toString());
        assertEquals("2020-01-02", text(row(list, 1), R.id.tvCreateStamp));
        // Exactly one link span must cover the URL inside the description.
        FeedURLSpan[] links = ((Spanned) desc.getText()).getSpans(0, desc.length(), FeedURLSpan.class);
        assertEquals(1, links.length);
        // Calling the span's onClick directly must pass the bare URL to onClickLink.
        links[0].onClick(desc);
        assertEquals("function.link(http://example.com/a)", MomlTestSupport.calls("link").get(0));
        row(list, 2).findViewById(R.id.note_main).performClick();
        // The tap reports position 2 and that note's record as JSON.
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(2, {\"createdStamp\":\"2020-01-03\""));
        assertTrue(run("notes.getNote(1)").contains("\"noticeSeqId\":\"N2\""));
        assertEquals("1", run("notes.findNote('N2')"));
        // Nothing has been scrolled, so the first visible position is 0.
        assertEquals("0", run("notes.firstVisibleItemPosition()"));

        // With the file now holding null, a load-more still reports success, keeps the count at 3
        // and passes empty data.
        file("notes.json", "null");
        run("notes.loadMore()");
        MomlTestSupport.await(() -> MomlTestSupport.calls("onLoadData").contains("function.onLoadData(success, loadmore||, 3, )"));
    }

    @Test
    public void pullToRefreshReloadsAndAddRemoveAndFailureWork() throws Exception {
        file("notes.json", NOTES);
        file("blank.json", "null");
        // Four windows: a working one, one whose file is missing, one answering JSON null, and one
        // with no data source at all.
        load(LOG_FUNCTIONS + "<window id=\"notes\" type=\"NOTELIST\" style=\"v1\" dataSource=\"URL/notes.json?a=1\" onLoadData=\"function.onLoadData\"/>"
                + "<window id=\"broken\" type=\"NOTELIST\" style=\"v1\" dataSource=\"URL/missing?a=1\" onLoadData=\"function.failed\"/>"
                + "<window id=\"blank\" type=\"NOTELIST\" style=\"v1\" dataSource=\"URL/blank.json?a=1\" onLoadData=\"function.blank\"/><window id=\"bare\" type=\"NOTELIST\"/>");
        awaitRows("notes", 3);
        // The failure callback carries the error class after "refresh" and has no data argument.
        assertEquals("function.failed(fail, refresh|com.android.volley.ClientError, 0)", MomlTestSupport.awaitCalls("failed", 1).get(0));
        assertEquals("function.blank(success, refresh||, 0, )", MomlTestSupport.awaitCalls("blank", 1).get(0));
        // Refreshing the window without a data source must not disturb the others.
        run("bare.refresh()");

        // The remove runs before the add so that the count returns to 3 for awaitRows. The added
        // note takes the same nested shape and lands at the top.
        run("notes.removeNoteAt(0)");
        run("notes.addNote('{\"notices\":{\"notices\":[{\"noticeSeqId\":\"N0\",\"description\":\"new\"}]}}')");
        // N1 was removed, so N2's text now sits in row 1 below the new note.
        RecyclerView list = awaitRows("notes", 3);
        assertEquals("new", text(row(list, 0), R.id.tvDesc));
        assertEquals("See http://example.com/a now", text(row(list, 1), R.id.tvDesc));

        // The pull is sent to the SwipeToLoadLayout that wraps the list, not to the RecyclerView.
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) MOMLHelper.findViewByClass(host.getMomlView().findUIObject("notes").getFrameLayout(), SwipeToLoadLayout.class);
        // Loads are counted first, so that exactly one more onLoadData can be awaited after the
        // gesture.
        int loads = MomlTestSupport.calls("onLoadData").size();
        long t = SystemClock.uptimeMillis();
        // A downward drag: press at y 50, move to 300 and 400, release at 400, all at x 100 with
        // the same timestamps.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
        }
        // The pull must trigger exactly one more load.
        MomlTestSupport.awaitCalls("onLoadData", loads + 1);
        awaitRows("notes", 3);
        // The refresh reloads the file, so the added note is gone and N1 is back in row 0.
        assertEquals("plain text", text(row(list, 0), R.id.tvDesc));
        // The swipe layout's first child must still be visible after the refresh ends.
        assertEquals(View.VISIBLE, swipe.getChildAt(0).getVisibility());
    }
}
