/*
 * Robolectric tests for the CLIENTSTORELIST window, using ListTestBase to serve JSON, load markup
 * and read rows. They cover what the large style shows and reports on taps, paging when the last
 * row is bound, the script calls that edit and search the list, and how empty, failed and blank
 * replies are reported. Store records come from the "stores" array; stores builds a numbered set
 * of them.
 */
package com.jalnovex.contact.client.component.list.ClientStoreList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.ListTestBase;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientStoreListTest extends ListTestBase {
    public ClientStoreListTest() {
        super(MainActivity.class);
    }

    /**
     * Writes n stores S0 to S(n-1), each named "Store%20i", in category food with estimate 3.5.
     */
    private void stores(int n) throws Exception {
        String[][] stores = new String[n][];
        for (int i = 0; i < n; i++) {
            stores[i] = new String[] {"storeId", "S" + i, "storeName", "Store%20" + i, "category", "food", "estimate", "3.5"};
        }
        file("stores.json", "{\"responseMessage\":\"ok\",\"stores\":" + records(stores) + "}");
    }

    @Test
    public void largeStoresShowNameCategoryStarsAndRunButton() throws Exception {
        stores(3);
        // The app_move and app_detail strings label the two buttons, and getCategoryName turns
        // "food" into "Cat food".
        load(LOG_FUNCTIONS + "<string name=\"app_move\">Run</string><string name=\"app_detail\">Detail</string>"
                + "<function name=\"getCategoryName\">'Cat ' + arg0</function>"
                + "<window id=\"stores\" type=\"CLIENTSTORELIST\" style=\"large\" scroll=\"vertical\" dataSource=\"URL/stores.json?a=1\""
                + " onLoadData=\"function.onLoadData\" onRun=\"function.run\" onListItemClick=\"function.click\"/>");
        RecyclerView list = awaitRows("stores", 3);

        assertTrue(MomlTestSupport.calls("onLoadData").get(0).startsWith("function.onLoadData(success, refresh|ok|null, 3, {\"stores\":[{"));
        View row = row(list, 1);
        // The %20 in the name is shown decoded as a space.
        assertEquals("Store 1", text(row, R.id.tvStoreName));
        assertEquals("Cat food", text(row, R.id.tvCategory));
        // An estimate of 3.5 shows the star_7 drawable.
        assertEquals(R.drawable.star_7, shadowOf(((ImageView) row.findViewById(R.id.ivStar)).getDrawable()).getCreatedFromResId());
        assertEquals("Run", text(row, R.id.btnRun));
        assertEquals("Detail", text(row, R.id.btnDetail));
        row.findViewById(R.id.btnRun).performClick();
        row.findViewById(R.id.client_main).performClick();
        // Both the run button and a row click report the index, the store id and the record.
        assertTrue(MomlTestSupport.calls("run").get(0).startsWith("function.run(1, S1, {"));
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(1, S1, {"));
    }

    @Test
    public void bindingTheLastRowLoadsTheNextPageUnlessLoadMoreIsFalse() throws Exception {
        stores(5);
        // Both windows page by 2 from the same five stores, but only paged fetches more when its
        // last row is bound, because fixed sets loadMore to false.
        load(LOG_FUNCTIONS + "<window id=\"paged\" type=\"CLIENTSTORELIST\" style=\"small\" scroll=\"vertical\" h=\"600\" onLoadData=\"function.onLoadData\"/>"
                + "<window id=\"fixed\" type=\"CLIENTSTORELIST\" style=\"small\" scroll=\"vertical\" y=\"600\" h=\"600\" loadMore=\"false\"/>"
                + "<function name=\"start\">paged.dataCount = 2, paged.dataSource = 'URL/stores.json?a=1', fixed.dataCount = 2, fixed.dataSource = 'URL/stores.json?a=1'</function>");
        run("function.start()");
        awaitRows("paged", 5);
        List<String> calls = MomlTestSupport.awaitCalls("onLoadData", 4);

        // The paged window grows 2 to 4 to 5 through two loadmore calls.
        assertTrue(calls.get(1).startsWith("function.onLoadData(success, loadmore|ok|null, 4, "));
        assertTrue(calls.get(2).startsWith("function.onLoadData(success, loadmore|ok|null, 5, "));
        assertEquals("5", run("paged.count()"));
        assertEquals("2", run("fixed.count()"));
    }

    @Test
    public void removeByIdAddFindFailureAndEmptyResult() throws Exception {
        // A appears twice, and the fourth record has only externalStoreId.
        file("stores.json", "{\"stores\":" + records(new String[] {"storeId", "A"}, new String[] {"storeId", "B"}, new String[] {"storeId", "A"},
                new String[] {"externalStoreId", "S20"}) + "}");
        file("none.json", "{\"responseMessage\":\"empty\"}");
        load(LOG_FUNCTIONS + "<text id=\"bar\" h=\"123\"/>"
                + "<window id=\"stores\" type=\"CLIENTSTORELIST\" style=\"medium\" scroll=\"vertical\" dataSource=\"URL/stores.json?a=1\"/>"
                + "<window id=\"empty\" type=\"CLIENTSTORELIST\" style=\"medium\" dataSource=\"URL/none.json?a=1\"/>"
                + "<window id=\"broken\" type=\"CLIENTSTORELIST\" style=\"medium\" dataSource=\"URL/missing?a=1\" onLoadData=\"function.onLoadData\"/>");
        awaitRows("stores", 4);
        MomlTestSupport.awaitCalls("onLoadData", 1);

        // Both A records go, leaving 2 of the 4.
        run("stores.removeStoreWithStoreId('A')");
        assertEquals("2", run("stores.count()"));
        // The added store goes in at index 0, moving B to index 1.
        run("stores.addStore('{\"store\":{\"storeId\":\"C\",\"storeName\":\"New\"}}')");
        assertEquals("0", run("stores.findStoreId('C')"));
        assertEquals("1", run("stores.findStoreId('B')"));
        assertEquals("-1", run("stores.findStoreId('A')"));
        run("stores.setTopMarginId('bar')");
        // The list's top padding becomes the bar's fourth layout value.
        assertEquals((int) host.getMomlView().findUIObject("bar").getFrameLayout().ctrlLayoutValues[3], list("stores").getPaddingTop());
        // The reply without stores collapses its window to height 0; the only onLoadData call
        // comes from broken, whose file is missing.
        MomlTestSupport.await(() -> "0".equals(run("empty.h")));
        assertEquals("function.onLoadData(fail, refresh|com.android.volley.ClientError, 0)", MomlTestSupport.calls("onLoadData").get(0));
        assertEquals("-1", run("empty.findStoreId('A')"));
        // Searching and removing on the empty window don't fail.
        run("empty.removeStoreWithStoreId('A')");
        run("broken.addStore('{\"store\":{\"storeId\":\"C\"}}')");
        // After a store is added, the failed window gets one row and a non-zero height.
        assertTrue(awaitRows("broken", 1).getHeight() > 0);
        assertEquals("0", run("broken.findStoreId('C')"));
    }

    @Test
    public void quotedCategoriesADefaultStyleAndEmptyBodies() throws Exception {
        String[][] stores = new String[10][];
        for (int i = 0; i < stores.length; i++) {
            // The apostrophe in "kid's" must survive script quoting.
            stores[i] = new String[] {"storeId", "S" + i, "storeName", "Store", "category", "kid's"};
        }
        file("stores.json", "{\"stores\":" + records(stores) + "}");
        file("large.json", "{\"stores\":" + records(stores[0]) + "}");
        load(LOG_FUNCTIONS + "<function name=\"getCategoryName\">arg0</function>"
                + "<window id=\"plain\" type=\"CLIENTSTORELIST\" scroll=\"vertical\" h=\"300\" autoHeight=\"false\" dataSource=\"URL/stores.json?a=1\" onLoadData=\"function.onLoadData\"/>"
                + "<window id=\"large\" type=\"CLIENTSTORELIST\" style=\"large\" y=\"600\" h=\"300\" dataSource=\"URL/large.json?a=1\"/>");
        RecyclerView plain = list("plain");
        // The adapter count is awaited because a 300-pixel window that doesn't grow lays out only
        // some of the ten rows.
        MomlTestSupport.await(() -> plain.getAdapter().getItemCount() == 10 && !plain.isLayoutRequested());
        RecyclerView large = awaitRows("large", 1);

        assertEquals("kid's", text(row(plain, 1), R.id.tvCategory));
        assertEquals("kid's", text(row(large, 0), R.id.tvCategory));
        file("stores.json", "");
        run("plain.loadMore()");
        // An empty body on loadMore reports success, with the count still 10.
        assertEquals("function.onLoadData(success, loadmore|null|null, 10, {})", MomlTestSupport.awaitCalls("onLoadData", 2).get(1));
        run("plain.refresh()");
        plain.scrollBy(0, 2000);
        // The third callback is the refresh's, even with a scroll to the end right after it.
        assertEquals("function.onLoadData(success, refresh|null|null, 0, {})", MomlTestSupport.awaitCalls("onLoadData", 3).get(2));
        file("storeListByRecommendCode.json", "");
        // This script doesn't go through load, so "URL/" is replaced by hand; the new source
        // reloads as a refresh, and its empty body gives a count of 0.
        run("plain.dataSource = 'URL/storeListByRecommendCode.json?a=1'".replace("URL/", server.url("/")));
        assertEquals("function.onLoadData(success, refresh|null|null, 0, {})", MomlTestSupport.awaitCalls("onLoadData", 4).get(3));
    }
}
