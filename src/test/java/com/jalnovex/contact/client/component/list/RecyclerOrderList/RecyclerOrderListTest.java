/*
 * Checks ORDERLIST windows on top of ListTestBase, whose helpers write served files, load markup,
 * run scripts and read rows. orders() writes one invoice per status code, and STATUS supplies the
 * label and background strings that rows look up by that code. Tests compare the onLoadData calls,
 * each with its operation, response message and trailing number, against the rows shown after
 * paging, edits, adds, removal, refresh and failure. orders() reads the image field, so it must be
 * set before each call.
 */
package com.jalnovex.contact.client.component.list.RecyclerOrderList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecyclerOrderListTest extends ListTestBase {
    public RecyclerOrderListTest() {
        // The base class starts this activity for every load().
        super(MainActivity.class);
    }

    /**
     * Labels are looked up as order_status_<code> and colours through itemBgColor, so "C" resolves
     * to bg_C, which is "#eeffee".
     */
    private static final String STATUS = "<string name=\"order_status_P\">Paid + packed</string><string name=\"order_status_C\">Cancelled</string>"
            + "<string name=\"bg_P\">#ffeeee</string><string name=\"bg_C\">#eeffee</string>"
            + "<function name=\"itemBgColor\">res.str('bg_' + arg0)</function>";

    /**
     * Used as every order's defaultImage; an empty value means the rows show no picture.
     */
    private String image = "";

    private void orders(String... statuses) throws Exception {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < statuses.length; i++) {
            // Order n gets invoice I<n>, order O<n> and total 10n; stamps step by 100000 ms, so
            // the second order's stamp is 1600000100000; "Order%20" shows as "Order ".
            items.append(i > 0 ? "," : "").append("{\"invoiceId\":\"I").append(i + 1).append("\",\"orderId\":\"O").append(i + 1)
                    .append("\",\"orderTitle\":\"Order%20").append(i + 1).append("\",\"total\":\"").append(10 * (i + 1))
                    .append("\",\"status\":\"").append(statuses[i]).append("\",\"createdStamp\":").append(1600000000000L + i * 100000)
                    .append(",\"item\":{\"itemId\":\"T").append(i + 1).append("\",\"defaultImage\":\"").append(image).append("\"}}");
        }
        // Replaces the whole file; orderLinkUrl is read back from the window later.
        file("ctl/storeItemOrderList.json", "{\"invoiceInfo\":{\"orderLinkUrl\":\"http://link\",\"invoiceItems\":{\"invoiceItem\":[" + items + "]}}}");
    }

    @Test
    public void ordersPageWithStatusLabelsAndColoursFromMarkup() throws Exception {
        orders("P", "C", "P");
        // A page size of two with three orders means one load-more after the first page.
        load(LOG_FUNCTIONS + STATUS + "<window id=\"orders\" type=\"ORDERLIST\" style=\"v2\" onLoadData=\"function.onLoadData\" onListItemClick=\"function.click\"/>"
                + "<function name=\"start\">orders.dataCount = 2, orders.dataSource = 'URL/ctl/storeItemOrderList?storeId=S1'</function>");
        run("function.start()");
        RecyclerView list = awaitRows("orders", 3);
        List<String> calls = MomlTestSupport.awaitCalls("onLoadData", 2);

        assertTrue(calls.get(0).startsWith("function.onLoadData(success, refresh|null|null, 2, {\"invoiceInfo\":{"));
        assertTrue(calls.get(1).startsWith("function.onLoadData(success, loadmore|null|null, 3, "));
        // The next-page request carries offset 2, length 2 and the stamp of the last order loaded,
        // which is the second one, 1600000100000.
        assertTrue(ShadowLog.getLogsForTag("RecyclerOrderList").get(0).msg.endsWith("/ctl/storeItemOrderList?storeId=S1&idx=2&len=2&createdStamp=1600000100000"));
        View first = row(list, 0);
        assertEquals("Paid + packed", text(first, R.id.tvStatus));
        assertEquals("Cancelled", text(row(list, 1), R.id.tvStatus));
        // Backgrounds come from itemBgColor: "#ffeeee" for P and "#eeffee" for C.
        assertEquals(Color.parseColor("#ffeeee"), ((ColorDrawable) first.findViewById(R.id.orderBg).getBackground()).getColor());
        assertEquals(Color.parseColor("#eeffee"), ((ColorDrawable) row(list, 1).findViewById(R.id.orderBg).getBackground()).getColor());
        assertEquals("Order 1", text(first, R.id.tvOrderTitle));
        assertEquals("I1", text(first, R.id.tvInvoiceId));
        // Formatted in the default time zone with the same pattern.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(1600000000000L)), text(first, R.id.tvCreateStamp));
        row(list, 1).findViewById(R.id.orderMain).performClick();
        // A click passes the position, the invoice id, the status code and the order JSON.
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(1, I2, C, {"));
        assertEquals("http://link", run("orders.orderLinkUrl"));
        assertEquals("0", run("orders.firstVisibleItemPosition()"));
    }

    @Test
    public void editAddRemoveRefreshOnceAtATimeAndFailure() throws Exception {
        orders("P", "P");
        // A body of "null" lets the blank window succeed with nothing to show.
        file("blank.json", "null");
        load(LOG_FUNCTIONS + STATUS + "<window id=\"orders\" type=\"ORDERLIST\" style=\"v2\" dataSource=\"URL/ctl/storeItemOrderList?storeId=S1\" onLoadData=\"function.onLoadData\" onListItemClick=\"function.click\"/>"
                + "<window id=\"broken\" type=\"ORDERLIST\" dataSource=\"URL/missing?a=1\" onLoadData=\"function.failed\"/>"
                + "<window id=\"blank\" type=\"ORDERLIST\" dataSource=\"URL/blank?a=1\" onLoadData=\"function.blank\"/>");
        awaitRows("orders", 2);
        // The missing file makes the broken window fail with 0.
        assertEquals("function.failed(fail, Network error, 0)", MomlTestSupport.awaitCalls("failed", 1).get(0));
        assertEquals("function.blank(success, refresh||, 0, )", MomlTestSupport.awaitCalls("blank", 1).get(0));
        // Edit and add on an empty list still report success with 0.
        run("blank.editItemAt('0', 'I1')");
        run("blank.addItem()");
        MomlTestSupport.await(() -> MomlTestSupport.calls("blank").containsAll(List.of("function.blank(success, edit||, 0)", "function.blank(success, add||, 0)")));

        // The rewrite makes the second order cancelled before the edit reloads it.
        orders("P", "C");
        run("orders.editItemAt('-1', 'I2')");
        assertEquals("function.onLoadData(success, edit|null|null, 2)", await("edit|"));
        run("orders.addItem()");
        assertEquals("function.onLoadData(success, add|null|null, 3)", await("add|"));
        run("orders.removeItemWithInvoiceId('I1')");
        RecyclerView list = awaitRows("orders", 2);
        assertEquals("I1", text(row(list, 0), R.id.tvInvoiceId));
        assertEquals("Cancelled", text(row(list, 1), R.id.tvStatus));
        assertEquals("2", run("orders.itemCount()"));
        row(list, 1).findViewById(R.id.orderMain).performClick();
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(1, I2, C, {"));

        // Two refreshes in one script; after a one-second wait, the initial load's refresh plus
        // only one more must have been reported.
        run("orders.refresh(), orders.refresh()");
        long end = System.currentTimeMillis() + 1000;
        MomlTestSupport.await(() -> System.currentTimeMillis() > end);
        assertEquals(2, MomlTestSupport.calls("onLoadData").stream().filter(c -> c.contains("refresh|")).count());

        // Without the file, the refresh fails and the list empties.
        new File(data.getRoot(), "ctl/storeItemOrderList.json").delete();
        run("orders.refresh()");
        assertEquals("function.onLoadData(fail, Network error, 0)", await("(fail, "));
        assertEquals(0, awaitRows("orders", 0).getChildCount());

        // Giving the broken window data lets its addItem show I7 and report a load-more.
        file("missing.json", "{\"invoiceInfo\":{\"invoiceItems\":{\"invoiceItem\":[{\"invoiceId\":\"I7\",\"orderId\":\"O7\",\"total\":\"70\",\"status\":\"P\",\"item\":{}}]}}}");
        run("broken.addItem()");
        assertEquals("I7", text(row(awaitRows("broken", 1), 0), R.id.tvInvoiceId));
        MomlTestSupport.await(() -> MomlTestSupport.calls("failed").stream().anyMatch(c -> c.startsWith("function.failed(success, loadmore|null|null, 1, ")));
        // With "null" again, loadMore reports success with no message and no data.
        file("missing.json", "null");
        run("broken.loadMore()");
        MomlTestSupport.await(() -> MomlTestSupport.calls("failed").contains("function.failed(success, loadmore||, 1, )"));
    }

    @Test
    public void v3RowWithoutImageShowsNoThumbnail() throws Exception {
        load("<window id=\"orders\" type=\"ORDERLIST\" style=\"v3\" onLoadData=\"function.v3\"/>"
                + "<function name=\"start\">orders.dataSource = 'URL/ctl/storeItemOrderList?storeId=S1'</function>");
        // Set before orders(), which copies it into each order.
        image = server.url("/p.png?a=1");
        orders("P", "C");
        run("function.start()");
        RecyclerView list = awaitRows("orders", 2);
        MomlTestSupport.awaitCalls("v3", 2);
        assertNotNull(((ImageView) row(list, 1).findViewById(R.id.ivDefaultImage)).getDrawable());

        image = "";
        orders("P", "C");
        // After the refresh, the same rows are bound to orders without pictures and must drop the
        // old ones.
        run("orders.refresh()");
        MomlTestSupport.awaitCalls("v3", 3);
        awaitRows("orders", 2);
        assertNull(((ImageView) row(list, 0).findViewById(R.id.ivDefaultImage)).getDrawable());
        assertNull(((ImageView) row(list, 1).findViewById(R.id.ivDefaultImage)).getDrawable());
    }

    /** Waits for the onLoadData call of one operation ("edit|", "add|"). */
    private static String await(String operation) {
        // Returns the first matching call, so a later call for the same operation is never seen.
        MomlTestSupport.await(() -> MomlTestSupport.calls("onLoadData").stream().anyMatch(c -> c.contains(operation)));
        return MomlTestSupport.calls("onLoadData").stream().filter(c -> c.contains(operation)).findFirst().get();
    }
}
