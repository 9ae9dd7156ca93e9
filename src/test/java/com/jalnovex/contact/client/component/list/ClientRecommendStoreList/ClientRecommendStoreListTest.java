/*
 * Robolectric tests for the CLIENTRECOMMENDSTORELIST window, built on ListTestBase helpers that
 * write served files, load markup and read the list. Banners are read from group.banners. With
 * dataCount set, the first load brings one page and later pages arrive as loadmore until the list
 * runs out; each load reports its kind and the running count to onLoadData. Empty or failed loads
 * are checked for the window height and callback they produce.
 */
package com.jalnovex.contact.client.component.list.ClientRecommendStoreList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.ListTestBase;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientRecommendStoreListTest extends ListTestBase {
    public ClientRecommendStoreListTest() {
        super(MainActivity.class);
    }

    @Test
    public void bannersPageAsTheLastOneIsShownAndReportTaps() throws Exception {
        // Three banners with a page size of 2: the first page shows two rows and the loadmore adds
        // the third.
        file("banners.json", "{\"group\":{\"title\":\"Picks\",\"banners\":" + records(new String[] {"storeId", "S1", "bannerSeqId", "B1"},
                new String[] {"storeId", "S2", "bannerSeqId", "B2"}, new String[] {"storeId", "S3", "bannerSeqId", "B3"}) + "}}");
        // dataCount is set before dataSource in the same script, so the first request already uses
        // the page size.
        load(LOG_FUNCTIONS + "<window id=\"picks\" type=\"CLIENTRECOMMENDSTORELIST\" h=\"400\" onLoadData=\"function.onLoadData\" onListItemClick=\"function.click\"/>"
                + "<function name=\"start\">picks.dataCount = 2, picks.dataSource = 'URL/banners.json?a=1'</function>");
        run("function.start()");
        RecyclerView list = awaitRows("picks", 3);
        // Three callbacks are awaited, though only the first two are checked.
        List<String> calls = MomlTestSupport.awaitCalls("onLoadData", 3);

        // The JSON echoed back starts with banners, even though the file lists title first.
        assertTrue(calls.get(0).startsWith("function.onLoadData(success, refresh|null|null, 2, {\"group\":{\"banners\":[{"));
        assertTrue(calls.get(1).startsWith("function.onLoadData(success, loadmore|null|null, 3, "));
        // findStoreId gives the row index, or -1 when no banner has that store.
        assertEquals("1", run("picks.findStoreId('S2')"));
        assertEquals("-1", run("picks.findStoreId('S9')"));
        // Clicking row 2 reports index 2 and banner B3's record.
        row(list, 2).findViewById(R.id.client_recomment_main).performClick();
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(2, {"));
        assertTrue(MomlTestSupport.calls("click").get(0).contains("\"bannerSeqId\":\"B3\""));
    }

    @Test
    public void noBannersCollapseTheWindowAndAFailedRequestIsReported() throws Exception {
        file("none.json", "{\"responseMessage\":\"empty\"}");
        load(LOG_FUNCTIONS + "<window id=\"none\" type=\"CLIENTRECOMMENDSTORELIST\" h=\"300\" dataSource=\"URL/none.json?a=1\"/>"
                + "<window id=\"broken\" type=\"CLIENTRECOMMENDSTORELIST\" dataSource=\"URL/missing?a=1\" onLoadData=\"function.onLoadData\"/>");
        List<String> calls = MomlTestSupport.awaitCalls("onLoadData", 1);
        // A reply without banners collapses that window to height 0.
        MomlTestSupport.await(() -> "0".equals(run("none.h")));

        // The missing file is reported as a ClientError with a count of 0.
        assertEquals("function.onLoadData(fail, refresh|com.android.volley.ClientError, 0)", calls.get(0));
    }

    @Test
    public void aPageAppendsItsOwnRowsThroughASpacedSourceAndEmptyBodiesAreReported() throws Exception {
        file("banners.json", "{\"group\":{\"banners\":" + records(new String[] {"storeId", "S1"}, new String[] {"storeId", "S2"}, new String[] {"storeId", "S3"}) + "}}");
        // The dataSource query contains a space.
        load(LOG_FUNCTIONS + "<window id=\"picks\" type=\"CLIENTRECOMMENDSTORELIST\" h=\"400\" onLoadData=\"function.onLoadData\"/>"
                + "<function name=\"start\">picks.dataCount = 2, picks.dataSource = 'URL/banners.json?q=new picks'</function>");
        run("function.start()");
        List<String> notified = new ArrayList<>();
        // The observer is registered after loading starts and records each adapter notification.
        list("picks").getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notified.add("changed");
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notified.add(positionStart + "+" + itemCount);
            }
        });
        awaitRows("picks", 3);
        MomlTestSupport.awaitCalls("onLoadData", 3);

        // "changed" comes from the first page, "2+1" is one row inserted at 2, and "3+0" is an
        // empty insert at 3 when the next page brought nothing new.
        assertEquals(Arrays.asList("changed", "2+1", "3+0"), notified);
        file("banners.json", "");
        run("picks.loadMore()");
        // An empty body on loadMore still reports success, with the count unchanged at 3 and "{}".
        assertEquals("function.onLoadData(success, loadmore|null|null, 3, {})", MomlTestSupport.awaitCalls("onLoadData", 4).get(3));
        run("picks.refresh()");
        // refresh first clears the list with a full change notice.
        assertEquals("changed", notified.get(3));
        assertEquals("function.onLoadData(success, refresh|null|null, 0, {})", MomlTestSupport.awaitCalls("onLoadData", 5).get(4));
    }
}
