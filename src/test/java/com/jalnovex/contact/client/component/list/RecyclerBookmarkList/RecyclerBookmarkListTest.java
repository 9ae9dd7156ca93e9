package com.jalnovex.contact.client.component.list.RecyclerBookmarkList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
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
        file("bookmarks.json", "{\"responseMessage\":\"ok\",\"stores\":" + records(
                new String[] {"storeId", "S1", "storeName", "Caf%C3%A9", "address", "1%20Main%20St", "isNew", "y", "isRecommended", "n"},
                new String[] {"storeId", "S2", "storeName", "Deli", "isNew", "N", "isRecommended", "y"},
                new String[] {"storeId", "S3", "storeName", "Bar"}) + "}");
        load(LOG_FUNCTIONS + "<window id=\"bookmarks\" type=\"BOOKMARKLIST\" dataSource=\"URL/bookmarks.json?userId=|a=1\""
                + " onLoadData=\"function.onLoadData\" onListItemClick=\"function.click\"/>");
        RecyclerView list = awaitRows("bookmarks", 3);

        assertEquals("function.onLoadData(success, refresh|ok|null, 3)", MomlTestSupport.calls("onLoadData").get(0));
        assertEquals(row(list, 0).getTop(), row(list, 2).getTop());
        assertEquals("Café", text(row(list, 0), R.id.tvStoreName));
        assertEquals("1 Main St", text(row(list, 0), R.id.tvAddress));
        int[][] badges = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}};
        for (int i = 0; i < 3; i++) {
            assertEquals(badges[i][0], row(list, i).findViewById(R.id.tvIsNew).getVisibility());
            assertEquals(badges[i][1], row(list, i).findViewById(R.id.tvIsRecommend).getVisibility());
        }
        row(list, 1).findViewById(R.id.bookmark_main).performClick();
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(1, S2, {"));
        assertTrue(run("bookmarks.getBookmark(2)").contains("\"storeName\":\"Bar\""));
    }

    @Test
    public void removeByIdSetIsNewAddFindAndFailure() throws Exception {
        file("bookmarks.json", "{\"stores\":" + records(new String[] {"storeId", "A"}, new String[] {"storeId", "B"}, new String[] {"storeId", "A"}) + "}");
        load(LOG_FUNCTIONS + "<window id=\"bookmarks\" type=\"BOOKMARKLIST\" dataSource=\"URL/bookmarks.json?a=1\"/>"
                + "<window id=\"broken\" type=\"BOOKMARKLIST\" dataSource=\"URL/missing?a=1\" onLoadData=\"function.onLoadData\"/>");
        awaitRows("bookmarks", 3);
        assertEquals("function.onLoadData(fail, com.android.volley.ClientError, 0)", MomlTestSupport.awaitCalls("onLoadData", 1).get(0));

        run("bookmarks.removeBookmarkWithStoreId('A')");
        run("bookmarks.addBookmark('{\"store\":{\"storeId\":\"C\"}}')");
        run("bookmarks.setIsNew('B', 'y')");
        RecyclerView list = awaitRows("bookmarks", 2);
        assertEquals("0", run("bookmarks.findStoreId('C')"));
        assertEquals("1", run("bookmarks.findStoreId('B')"));
        assertEquals("-1", run("bookmarks.findStoreId('A')"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tvIsNew).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvIsNew).getVisibility());
    }
}
