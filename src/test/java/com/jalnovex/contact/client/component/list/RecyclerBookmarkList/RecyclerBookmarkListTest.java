/*
 * Robolectric tests for the BOOKMARKLIST window in MainActivity. They cover the grid layout,
 * URL-decoded names and addresses, and the new and recommended badges. They also cover the click
 * callback, script lookups, removal of every row with a store id, adding and setIsNew on both
 * loaded and failed windows, and rows rebound to a store without images. Finally they check how
 * empty bodies are reported.
 */
package com.jalnovex.contact.client.component.list.RecyclerBookmarkList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.ComponentTestBase;
import com.jalnovex.contact.client.component.list.ListTestBase;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerBookmarkListTest extends ListTestBase {
    public RecyclerBookmarkListTest() {
        super(MainActivity.class);
    }

    @Test
    public void bookmarksShowInAGridWithNewAndRecommendedBadges() throws Exception {
        // Names and addresses are URL-encoded. Only "y" shows a badge; "n", "N" and missing flags
        // hide it, as S3 checks with no flags at all.
        file("bookmarks.json", "{\"responseMessage\":\"ok\",\"stores\":" + records(
                new String[] {"storeId", "S1", "storeName", "Caf%C3%A9", "address", "1%20Main%20St", "isNew", "y", "isRecommended", "n"},
                new String[] {"storeId", "S2", "storeName", "Deli", "isNew", "N", "isRecommended", "y"},
                new String[] {"storeId", "S3", "storeName", "Bar"}) + "}");
        // onListItemClick is wired so the click below can be checked.
        load(LOG_FUNCTIONS + "<window id=\"bookmarks\" type=\"BOOKMARKLIST\" dataSource=\"URL/bookmarks.json?userId=|a=1\""
                + " onLoadData=\"function.onLoadData\" onListItemClick=\"function.click\"/>");
        RecyclerView list = awaitRows("bookmarks", 3);

        // This list's callback has no data argument. The "ok" comes from responseMessage.
        assertEquals("function.onLoadData(success, refresh|ok|null, 3)", MomlTestSupport.calls("onLoadData").get(0));
        // Rows 0 and 2 share a top edge, so all three sit in one grid row.
        assertEquals(row(list, 0).getTop(), row(list, 2).getTop());
        assertEquals("Café", text(row(list, 0), R.id.tvStoreName));
        assertEquals("1 Main St", text(row(list, 0), R.id.tvAddress));
        // One pair of expected visibilities per row: the isNew badge first, then isRecommend.
        int[][] badges = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}};
        for (int i = 0; i < 3; i++) {
            assertEquals(badges[i][0], row(list, i).findViewById(R.id.tvIsNew).getVisibility());
            assertEquals(badges[i][1], row(list, i).findViewById(R.id.tvIsRecommend).getVisibility());
        }
        row(list, 1).findViewById(R.id.bookmark_main).performClick();
        // The click passes the position, the storeId and then the record JSON.
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(1, S2, {"));
        assertTrue(run("bookmarks.getBookmark(2)").contains("\"storeName\":\"Bar\""));
    }

    @Test
    public void removeByIdSetIsNewAddFindAndFailure() throws Exception {
        // Store A appears twice, at positions 0 and 2, to check that removal by id takes every
        // match.
        file("bookmarks.json", "{\"stores\":" + records(new String[] {"storeId", "A"}, new String[] {"storeId", "B"}, new String[] {"storeId", "A"}) + "}");
        load(LOG_FUNCTIONS + "<window id=\"bookmarks\" type=\"BOOKMARKLIST\" dataSource=\"URL/bookmarks.json?a=1\"/>"
                + "<window id=\"broken\" type=\"BOOKMARKLIST\" dataSource=\"URL/missing?a=1\" onLoadData=\"function.onLoadData\"/>");
        // Only the broken window declares onLoadData, so the first logged call is its failure.
        awaitRows("bookmarks", 3);
        // Unlike the refresh form of other lists, this failure has no "refresh|" prefix before the
        // error class.
        assertEquals("function.onLoadData(fail, com.android.volley.ClientError, 0)", MomlTestSupport.awaitCalls("onLoadData", 1).get(0));

        // Removing A leaves only B, and adding C puts it first, so two rows remain: C at 0 and B
        // at 1.
        run("bookmarks.removeBookmarkWithStoreId('A')");
        run("bookmarks.addBookmark('{\"store\":{\"storeId\":\"C\"}}')");
        run("bookmarks.setIsNew('B', 'y')");
        // setIsNew on B must show B's badge while C's stays hidden.
        RecyclerView list = awaitRows("bookmarks", 2);
        assertEquals("0", run("bookmarks.findStoreId('C')"));
        assertEquals("1", run("bookmarks.findStoreId('B')"));
        assertEquals("-1", run("bookmarks.findStoreId('A')"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tvIsNew).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvIsNew).getVisibility());
        // On the window whose load failed, lookups return -1 and setIsNew and remove for a missing
        // id do nothing. Adding still gives one row.
        assertEquals("-1", run("broken.findStoreId('A')"));
        run("broken.setIsNew('A', 'y')");
        run("broken.removeBookmarkWithStoreId('A')");
        run("broken.addBookmark('{\"store\":{\"storeId\":\"C\"}}')");
        awaitRows("broken", 1);
        assertEquals("0", run("broken.findStoreId('C')"));
    }

    @Test
    public void aRowReboundToAStoreWithoutPicturesShowsNoneAndAnEmptyBodyIsReported() throws Exception {
        // The server is started before load so the image URL is known in advance; load reuses it
        // because server is no longer null.
        server = MomlTestSupport.serve(data.getRoot());
        // An 8 by 8 opaque red PNG served as both the default image and the icon.
        ComponentTestBase.png(data.getRoot(), "a.png", 8, 8, (x, y) -> 0xffff0000);
        String png = server.url("/a.png?p=1");
        // Ten stores with the same images. With h 200 only some rows fit on screen.
        String[][] stores = new String[10][];
        for (int i = 0; i < stores.length; i++) {
            stores[i] = new String[] {"storeId", "A" + i, "defaultImage", png, "storeIconImage", png};
        }
        file("bookmarks.json", "{\"stores\":" + records(stores) + "}");
        // h 200 limits the list's height, so later scrolling has rows to move.
        load(LOG_FUNCTIONS + "<window id=\"bookmarks\" type=\"BOOKMARKLIST\" h=\"200\" dataSource=\"URL/bookmarks.json?a=1\" onLoadData=\"function.onLoadData\"/>");
        RecyclerView list = list("bookmarks");
        // awaitRows is not used here because the last of ten rows need not be laid out.
        MomlTestSupport.await(() -> list.getAdapter().getItemCount() == 10 && !list.isLayoutRequested());
        // Waits, advancing the clock, until the images have loaded into the first rows.
        ComponentTestBase.awaitWithClock(() -> ((ImageView) row(list, 0).findViewById(R.id.ivIconImage)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) row(list, 1).findViewById(R.id.ivDefaultImage)).getDrawable() instanceof BitmapDrawable);

        // The new answer has one store with no image fields.
        file("bookmarks.json", "{\"stores\":" + records(new String[] {"storeId", "C"}) + "}");
        run("bookmarks.refresh()");
        // Scrolling after the refresh makes the list rebind an existing row to the new store.
        list.scrollBy(0, 2000);
        awaitRows("bookmarks", 1);
        // One clock-driven pass lets any pending image load land before the check.
        ComponentTestBase.awaitWithClock(() -> true);
        assertNull(((ImageView) row(list, 0).findViewById(R.id.ivDefaultImage)).getDrawable());
        assertNull(((ImageView) row(list, 0).findViewById(R.id.ivIconImage)).getDrawable());
        // An empty body, unlike JSON null, must still be reported as a success.
        file("bookmarks.json", "");
        run("bookmarks.refresh()");
        // The third call, after the first load and the image-less refresh, reports count 0 with
        // null fields.
        assertEquals("function.onLoadData(success, refresh|null|null, 0)", MomlTestSupport.awaitCalls("onLoadData", 3).get(2));
    }
}
