/*
 * Drives ITEMLIST windows in a Robolectric-run activity against a stub server that serves JSON
 * files written into a temporary folder. Each test first writes its data files, then builds markup
 * with load(). In that markup, each callback function stores its argument in a user variable of
 * the same name, and the assertions read the calls back through awaitCalls. Rows are reached
 * through row(), which scrolls before it looks up a holder. rows() renders a whole list as labels,
 * so checks on sections, folding and paging compare one string. load() reads the stickerColor
 * field, so a test must set it before loading.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList;

import static org.fenmevex.moml.MomlTestSupport.await;
import static org.fenmevex.moml.MomlTestSupport.awaitCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.R;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.component.MOMLHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecyclerItemListTest {
    /**
     * Holds the files the stub server answers with; the rule gives each test a fresh folder, so
     * data from one test never reaches another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MOMLAppActivity host;
    /** What the markup's getStickerStringColor answers. */
    private String stickerColor = "'#ff0000'";

    @Before
    public void start() throws Exception {
        // Served from the folder root, so whatever a test writes there before a request, including
        // rewrites mid-test, is what the list receives.
        server = MomlTestSupport.serve(data.getRoot());
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Items "I<n>" titled "Item n"; extra holds more fields per item (e.g. "\"category\":\"A\""). */
    private void items(String... extra) throws Exception {
        // Example: items("", "\"sticker\":\"NEW\"") writes I0 and I1, and only I1 gets a sticker
        // field.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < extra.length; i++) {
            // The encoded "Item+0" and "1%2C000" are checked on screen as "Item 0" and "1,000";
            // createdStamp drops by 1000 per item, so later items are older; an empty extra adds
            // no field.
            items.append(i == 0 ? "" : ",").append("{\"itemId\":\"I").append(i).append("\",\"title\":\"Item+").append(i)
                    .append("\",\"price\":\"1%2C000\",\"priceDiscount\":\"\",\"createdStamp\":").append(1700000000000L - i * 1000L)
                    .append(extra[i].isEmpty() ? "" : "," + extra[i]).append("}");
        }
        // Overwrites the whole file, so a later call replaces the earlier set, which the last test
        // relies on when it refreshes with fewer items.
        MomlTestSupport.write(data.getRoot(), "ctl/itemList.json", "{\"responseMessage\":\"ok\",\"errorMessage\":\"\",\"items\":[" + items + "]}");
    }

    private void load(String onLoad, String... windows) throws Exception {
        // Every sticker therefore reads "New!" and every rest label "Left"; stickerColor is copied
        // into the markup here, so changing it after load has no effect.
        StringBuilder doc = new StringBuilder("<moml onLoad=\"" + onLoad + "\">"
                + "<function name=\"getStickerString\">'New!'</function><function name=\"getStickerStringColor\">" + stickerColor + "</function>"
                + "<function name=\"resstr\">'Left'</function>");
        for (String fn : new String[]{"onLoadData", "onListItemClick", "onConcern", "onBannerClick"}) {
            doc.append("<function name=\"").append(fn).append("\">userVariable.").append(fn).append(" = arg0</function>");
        }
        // All windows share geometry and callbacks; each string adds its own id, style and flags,
        // and gets the default item source only if it names no dataSource itself.
        for (String window : windows) {
            doc.append("<window type=\"ITEMLIST\" x=\"0\" y=\"0\" w=\"720\" h=\"1230\" onLoadData=\"function.onLoadData\" onListItemClick=\"function.onListItemClick\" "
                    + "onConcern=\"function.onConcern\" onBannerClick=\"function.onBannerClick\" ").append(window)
                    .append(window.contains("dataSource") ? "" : " dataSource=\"" + server.url("/ctl/itemList?storeId=S1") + "\"").append("/>");
        }
        host = MomlTestSupport.start(MOMLAppActivity.class, server, data.getRoot(), doc.append("</moml>").toString());
    }

    private RecyclerView list(String id) {
        // Looked up anew on each call instead of kept, so it always reflects the window's current
        // layout.
        return (RecyclerView) MOMLHelper.findViewByClass(host.getMomlView().findUIObject(id).getFrameLayout(), RecyclerView.class);
    }

    /** The row at position, scrolled into view. */
    private RecyclerView.ViewHolder row(String id, int position) {
        // A holder exists only for a laid-out position, so the list must be scrolled there first
        // and given time to lay out.
        list(id).scrollToPosition(position);
        await(() -> list(id).findViewHolderForAdapterPosition(position) != null);
        return list(id).findViewHolderForAdapterPosition(position);
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        TextView view = row.itemView.findViewById(id);
        // null means the row has no such view (the banner row has no tvTitle); "" means the view
        // exists but is hidden; callers rely on telling these apart.
        return view == null ? null : view.getVisibility() != View.VISIBLE ? "" : view.getText().toString();
    }

    /** Each row of the list: a header "#title" ("#" when its title is hidden), an item's title, or "banner". */
    private List<String> rows(String id) {
        List<String> rows = new ArrayList<>();
        // Scrolls to each position in turn, so rows beyond the screen are read too.
        for (int i = 0; i < list(id).getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = row(id, i);
            String title = text(row, R.id.tvTitle);
            // A row with an ivArrow is a section header, so it gets a "#" prefix; a hidden header
            // title leaves just "#".
            rows.add(title == null ? "banner" : row.itemView.findViewById(R.id.ivArrow) != null ? "#" + title : title);
        }
        return rows;
    }

    private String script(String script) {
        // Answers come back as strings, so numbers are compared as "12" or "2".
        return host.getMomlView().getRoot().runScript(script);
    }

    @Test
    public void itemListLoadsPagesShowsItemsAndBannerAndCallsMarkupBack() throws Exception {
        String[] extra = new String[12];
        java.util.Arrays.fill(extra, "");
        // Item 0 carries a sticker, a rest count and a discount, and item 1 a concern id; the
        // other ten items are plain.
        extra[0] = "\"sticker\":\"NEW\",\"restCount\":\"3\",\"priceDiscount\":\"900\"";
        extra[1] = "\"concernItemSeqId\":\"C1\"";
        items(extra);
        MomlTestSupport.write(data.getRoot(), "ctl/banner.json", "{\"images\":[{\"type\":\"feed\",\"image\":\"" + server.url("/b0.png")
                + "\"},{\"type\":\"feed\",\"image\":\"" + server.url("/b1.png") + "\"}]}");
        load("items.bannerDataSource = '" + server.url("/ctl/banner.json") + "'", "id=\"items\" style=\"v1\"");

        assertTrue(awaitCalls("onLoadData", 1).get(0).startsWith("function.onLoadData(success, refresh|ok|, "));
        // The last row of the first page asks for the next one, from the eleventh item on.
        assertTrue(awaitCalls("onLoadData", 2).get(1).startsWith("function.onLoadData(success, loadmore|ok|, "));
        // Item positions leave out the banner row: I10 is item 10 and I11 is item 11, so adding
        // one gives "12".
        assertTrue(script("items.getItem(10)").contains("\"itemId\":\"I10\""));
        assertEquals("12", script("items.getItemPosition('I11') + 1"));
        // Adapter position 0 is the banner, so row 1 holds Item 0.
        RecyclerView.ViewHolder first = row("items", 1);
        assertEquals("Item 0", text(first, R.id.tvTitle));
        assertEquals("900", text(first, R.id.tvPriceDiscount));
        assertEquals("1,000", text(first, R.id.tvPrice));
        assertEquals("New!", text(first, R.id.tvSticker));
        assertEquals("Left", text(first, R.id.tvRestLabel));
        assertEquals("3", text(first, R.id.tvRestCount));
        // Item 1 has no sticker field, so its sticker reads blank even though getStickerString
        // always answers 'New!'.
        assertEquals("", text(row("items", 2), R.id.tvSticker));

        row("items", 2).itemView.performClick();
        // Row 2 is Item 1, and the click reports the item index 1, not the adapter position 2.
        assertTrue(awaitCalls("onListItemClick", 1).get(0).startsWith("function.onListItemClick(1, I1, {"));
        row("items", 2).itemView.findViewById(R.id.ivConcern).performClick();
        assertEquals("function.onConcern(1, I1, C1)", awaitCalls("onConcern", 1).get(0));

        // The banner loads on its own, so wait for both images before touching the pager.
        await(() -> "2".equals(script("items.bannerCount")));
        ViewPager banner = row("items", 0).itemView.findViewById(R.id.vpBannerViewPager);
        await(() -> banner.getAdapter() != null && banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        String click = awaitCalls("onBannerClick", 1).get(0);
        // The click passes the banner JSON first and the page index last.
        assertTrue(click, click.startsWith("function.onBannerClick({\"images\":[") && click.endsWith(", 0)"));
    }

    @Test
    public void v6SortsPagesIntoTopAndCategorySectionsAndV7ListsItemsWithoutCategories() throws Exception {
        // Items 0 and 4 have priority "0" and go to TOP; A gets items 0, 1 and 5, B gets 2 and 4,
        // and item 3 has no category.
        items("\"priority\":\"0\",\"category\":\"A\"", "\"priority\":\"1\",\"category\":\"A\"", "\"priority\":\"1\",\"category\":\"B\"",
                "\"priority\":\"1\"", "\"priority\":\"0\",\"category\":\"B\"", "\"priority\":\"1\",\"category\":\"A\"");
        MomlTestSupport.write(data.getRoot(), "ctl/categoryList.json", "{\"categories\":[{\"category\":\"A\"},{\"category\":\"B\"},{\"category\":\"C\"}]}");
        // dataCount = 4 sets the page size for "items" only; "plain" has no categoryDataSource.
        load("items.dataCount = 4, items.categoryDataSource = '" + server.url("/ctl/categoryList?storeId=S1") + "'",
                "id=\"items\" style=\"v6\"", "id=\"plain\" style=\"v7\"");

        // Two pages of four: TOP holds the priority "0" items as grid cells, then each category that
        // has items, then the items without one.
        await(() -> list("items").getAdapter().getItemCount() == 10);
        row("items", 9); // scrolled to the end of the first page
        // First page: banner, TOP header and Item 0, A header with Items 0 and 1, B header with
        // Item 2, Others header with Item 3, which makes 10. The second page adds Item 4 to TOP
        // and B and Item 5 to A, which makes 13.
        await(() -> list("items").getAdapter().getItemCount() == 13);
        // Category C has no items and so gets no header; a priority "0" item appears twice, in TOP
        // and in its category.
        assertEquals("[banner, #, Item 0, Item 4, #A, Item 0, Item 1, Item 5, #B, Item 2, Item 4, #Others, Item 3]", rows("items").toString());
        GridLayoutManager grid = (GridLayoutManager) list("items").getLayoutManager();
        // Position 2 is Item 0 as a one-column TOP cell, and position 5 is Item 0 under A,
        // spanning the whole width.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(2));
        assertEquals(grid.getSpanCount(), grid.getSpanSizeLookup().getSpanSize(5));
        // A category's tapped header folds its items away.
        row("items", 4).itemView.performClick();
        // Folding A drops its three items, so 13 becomes 10 and #B moves up to index 5.
        await(() -> list("items").getAdapter().getItemCount() == 10);
        assertEquals("#B", rows("items").get(5));

        // Without categories, v7 shows the banner and then all six items in order, since its
        // default page holds them all.
        assertEquals("[banner, Item 0, Item 1, Item 2, Item 3, Item 4, Item 5]", rows("plain").toString());
        row("plain", 2).itemView.performClick();
        assertTrue(awaitCalls("onListItemClick", 1).get(0).startsWith("function.onListItemClick(1, I1, "));
    }

    @Test
    public void listsWithoutRefreshLoadSetStyleKeepsItemsAndRemovalsRenumberRows() throws Exception {
        items("", "", "", "");
        // The "bad" window names its own source, and its request fails.
        load("", "id=\"items\" style=\"v1\" canRefresh=\"false\"", "id=\"bad\" dataSource=\"" + server.url("/ctl/noList?storeId=S1") + "\"");
        // One call per window: a success for "items" and a failure for "bad".
        await(() -> MomlTestSupport.calls("onLoadData").size() == 2);
        assertTrue(MomlTestSupport.calls("onLoadData").contains("function.onLoadData(fail, com.android.volley.ClientError, 1)"));

        // The second argument is the span count: 3 gives a three-column grid that holds the same
        // items.
        script("items.setStyle('v3', 3)");
        assertEquals(3, ((GridLayoutManager) list("items").getLayoutManager()).getSpanCount());
        assertEquals("[banner, Item 0, Item 1, Item 2, Item 3]", rows("items").toString());
        // A span count of 0 turns the layout back into a single column.
        script("items.setStyle('v2', 0)");
        assertEquals(1, ((GridLayoutManager) list("items").getLayoutManager()).getSpanCount()); // a list again
        script("items.setStyle('v1', 0)");
        // Removing item 0 shifts the others up, so row 2 now holds Item 2.
        script("items.removeItemAt(0)");
        await(() -> "Item 2".equals(text(row("items", 2), R.id.tvTitle)));
        row("items", 3).itemView.performClick();
        // Row 3 now holds I3, and the click reports its new index 2.
        assertTrue(awaitCalls("onListItemClick", 1).get(0).startsWith("function.onListItemClick(2, I3, "));
    }

    @Test
    public void reboundRowsBlankTheirPriceAndPictureAndStickersWithAQuoteAndNoColourBind() throws Exception {
        // Set before load(), which reads it; the sticker colour then comes back empty.
        stickerColor = "''";
        // Item 0 has a discount, a sticker containing an apostrophe and a picture; item 1 has none
        // of these. Both have priority "0" and category A, so sectioned styles show each of them
        // twice.
        items("\"priority\":\"0\",\"category\":\"A\",\"priceDiscount\":\"900\",\"sticker\":\"Mom's\",\"defaultImage\":\"" + server.url("/p.png?s=1") + "\"",
                "\"priority\":\"0\",\"category\":\"A\"");
        MomlTestSupport.write(data.getRoot(), "ctl/categoryList.json", "{\"categories\":[{\"category\":\"A\"}]}");
        String categories = server.url("/ctl/categoryList?storeId=S1");
        String[] styles = {"v1", "v2", "v3", "v4", "v5", "v6", "v7"};
        String[] windows = new String[styles.length];
        for (int i = 0; i < styles.length; i++) {
            windows[i] = "id=\"" + styles[i] + "\" style=\"" + styles[i] + "\"";
        }
        // Only v6 and v7 get a category source.
        load("v6.categoryDataSource = '" + categories + "', v7.categoryDataSource = '" + categories + "'", windows);

        // v1..v5: banner and the two items; v6 and v7: banner, TOP with both as picture cells, A with both as rows.
        for (String id : styles) {
            boolean sections = id.equals("v6") || id.equals("v7");
            // 7 rows are the banner, TOP header plus two cells, and A header plus two rows; 3 rows
            // are the banner plus two items.
            await(() -> list(id).getAdapter().getItemCount() == (sections ? 7 : 3));
            // Positions 2 and 5 hold Item 0 in TOP and under A; flat styles hold it at 1.
            for (int first : sections ? new int[]{2, 5} : new int[]{1}) {
                RecyclerView.ViewHolder row = row(id, first);
                assertEquals(id, "1,000", text(row, R.id.tvPrice));
                String sticker = text(row, R.id.tvSticker);
                // Some styles have no sticker view, so null is allowed.
                assertTrue(id + first + sticker, sticker == null || sticker.contains("New!"));
                // The row is recycled for the item without a discount or a picture.
                list(id).getAdapter().bindViewHolder(row, first + 1);
                // Binding Item 1 into the same holder must clear the price left from Item 0.
                assertEquals(id + first, "", text(row, R.id.tvPrice));
                ImageView picture = row.itemView.findViewById(R.id.ivDefaultImage);
                // Position 5 skips the picture check; everywhere else Item 0's picture must give
                // way to a bitmap drawable with no bitmap.
                assertTrue(id + first, first == 5 || picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() == null);
            }
        }
    }

    @Test
    public void gridLocksScrollingAnswersForRowsOutOfViewAndFoldsALowerCategoryAfterAnUpperOne() throws Exception {
        // Every item has priority "1", so TOP stays empty: A holds items 0 and 1, B holds 2 and 3,
        // and Others holds 4 and 5.
        items("\"priority\":\"1\",\"category\":\"A\"", "\"priority\":\"1\",\"category\":\"A\"", "\"priority\":\"1\",\"category\":\"B\"",
                "\"priority\":\"1\",\"category\":\"B\"", "\"priority\":\"1\"", "\"priority\":\"1\"");
        MomlTestSupport.write(data.getRoot(), "ctl/categoryList.json", "{\"categories\":[{\"category\":\"A\"},{\"category\":\"B\"}]}");
        MomlTestSupport.write(data.getRoot(), "ctl/banner.json", "{\"images\":[{\"type\":\"feed\",\"image\":\"" + server.url("/b0.png")
                + "\"},{\"type\":\"feed\",\"image\":\"" + server.url("/b1.png") + "\"}]}");
        load("items.bannerDataSource = '" + server.url("/ctl/banner.json") + "', items.categoryDataSource = '" + server.url("/ctl/categoryList?storeId=S1") + "'",
                "id=\"items\" style=\"v7\"");
        // 11 rows are the banner, the TOP header, and the A, B and Others headers with two items
        // each.
        await(() -> list("items").getAdapter().getItemCount() == 11 && "2".equals(script("items.bannerCount")));

        script("items.setScrollLock('true')");
        // Locked, the layout refuses vertical scrolling; unlocking again lets the next steps
        // scroll.
        assertFalse(list("items").getLayoutManager().canScrollVertically());
        script("items.setScrollLock('false')");

        // Scrolled to the end, the banner row is no longer laid out.
        row("items", 10);
        await(() -> list("items").findViewHolderForAdapterPosition(0) == null);
        // The banner's page index can be read and set while its row is off screen;
        // getItemLayout(0) answers "" because position 0 has no laid-out view.
        assertEquals("0", script("items.bannerIndex"));
        script("items.bannerIndex = 1");
        assertEquals("", script("items.getItemLayout(0)"));

        row("items", 2).itemView.performClick(); // A folds
        // Folding A removes its two items, so 11 becomes 9.
        await(() -> list("items").getAdapter().getItemCount() == 9);
        row("items", 3).itemView.performClick(); // then B, bound as row 5
        await(() -> list("items").getAdapter().getItemCount() == 7);
        // The empty TOP header stays, and Others, which was never tapped, stays open.
        assertEquals("[banner, #, #A, #B, #Others, Item 4, Item 5]", rows("items").toString());
    }

    @Test
    public void emptyAnswersToLoadMoreAndRefreshReachTheMarkupAndRefreshingGoesOn() throws Exception {
        // Two items with a page size of two fill the first page, so the last row asks for more.
        items("", "");
        load("items.dataCount = 2", "id=\"items\" style=\"v1\"");
        // The last row of the first page asks for the next one, which comes back without items.
        assertEquals("function.onLoadData(success, loadmore|ok|, 3)", awaitCalls("onLoadData", 2).get(1));

        // An empty body gives a success with no response message.
        MomlTestSupport.write(data.getRoot(), "ctl/itemList.json", "");
        script("items.loadMore()");
        // The blank between the bars is the missing message; the trailing 3 is unchanged because
        // nothing was added.
        assertEquals("function.onLoadData(success, loadmore||, 3)", awaitCalls("onLoadData", 3).get(2));
        script("items.refresh()");
        // The trailing numbers 3, 1 and 2 follow the item counts of two, zero and one.
        assertEquals("function.onLoadData(success, refresh||, 1)", awaitCalls("onLoadData", 4).get(3));
        items("");
        // A refresh after an empty answer still loads and reports.
        script("items.refresh()");
        assertEquals("function.onLoadData(success, refresh|ok|, 2)", awaitCalls("onLoadData", 5).get(4));
    }
}
