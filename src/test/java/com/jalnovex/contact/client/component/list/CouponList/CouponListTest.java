/*
 * Robolectric tests for the COUPONLIST window hosted in MOMLAppActivity, covering the group_v1 and
 * item_v1 styles. Coupon JSON from coupon() is either served as a file or assigned to dataSource
 * by script. Each test waits until the expected rows are laid out. It then checks row text,
 * colours and visibility, the callback strings that MomlTestSupport logs for onLoadData and
 * onListItemClick, and the getCoupon and findCoupon script methods.
 */
package com.jalnovex.contact.client.component.list.CouponList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.ListTestBase;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CouponListTest extends ListTestBase {
    public CouponListTest() {
        super(MOMLAppActivity.class);
    }

    /**
     * Builds one coupon record in which only the id, status, timeLimit and showToCustomer values
     * vary. Amount, use period and lastUpdatedStamp are fixed, and the assertions below depend on
     * them. Arguments are spliced in unescaped, so they must not contain quotes.
     */
    private static String coupon(String id, String status, String timeLimit, String mine) {
        return "{\"couponId\":\"" + id + "\",\"amount\":\"10%\",\"couponName\":\"Coupon " + id + "\",\"couponText\":\"Text " + id
                + "\",\"status\":\"" + status + "\",\"timeLimit\":\"" + timeLimit + "\",\"fromUseDate\":\"2020-01-01 00:00\",\"thruUseDate\":\"2020-02-01 00:00\""
                + ",\"showToCustomer\":\"" + mine + "\",\"lastUpdatedStamp\":1600000000000}";
    }

    @Test
    public void groupStyleGroupsRunsOfACouponWithRemainCountsAndPeriods() throws Exception {
        // Four raw coupons: three for C1 (two with status N, one with U) and one for C2. The group
        // style is expected to fold them into two rows, and C1's "2ea" matches its two N entries.
        file("coupons.json", "{\"coupons\":[" + coupon("C1", "N", "Y", "Y") + "," + coupon("C1", "U", "Y", "Y") + ","
                + coupon("C1", "N", "Y", "Y") + "," + coupon("C2", "N", "N", "N") + "]}");
        // The body is JSON null, which the blank window must report as a success with count 0 and
        // an empty data argument.
        file("blank.json", "null");
        load(LOG_FUNCTIONS + "<window id=\"coupons\" type=\"COUPONLIST\" style=\"group_v1\" selLine=\"#00aa00\" bgColor=\"#123456\""
                + " dataSource=\"URL/coupons.json\" onLoadData=\"function.onLoadData\" onListItemClick=\"function.click\"/>"
                + "<window id=\"blank\" type=\"COUPONLIST\" style=\"group_v1\" dataSource=\"URL/blank.json\" onLoadData=\"function.blank\"/>");
        // Waits for the adapter to hold 2 items and for the last row to have a view holder.
        // Asserting before that would find no rows.
        RecyclerView list = awaitRows("coupons", 2);
        // The blank window loads on its own, so its callback is awaited separately from the
        // coupons window.
        assertEquals("function.blank(success, refresh||, 0, )", MomlTestSupport.awaitCalls("blank", 1).get(0));

        // The count is 2, the grouped rows, not the 4 coupons in the file. The raw response
        // follows as the last argument.
        assertTrue(MomlTestSupport.calls("onLoadData").get(0).startsWith("function.onLoadData(success, refresh|null|null, 2, {\"coupons\":[{"));
        // bgColor becomes the list's background colour.
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) list.getBackground()).getColor());
        View first = row(list, 0);
        assertEquals("10% Coupon C1", text(first, R.id.tvCouponTitle));
        // The selLine colour is applied to the title text, not to a separator.
        assertEquals(Color.parseColor("#00aa00"), ((TextView) first.findViewById(R.id.tvCouponTitle)).getCurrentTextColor());
        assertEquals("2ea", text(first, R.id.tvRemainCount));
        // With timeLimit Y the period is shown as dates only, cut from fromUseDate and
        // thruUseDate.
        assertEquals("2020-01-01 ~ 2020-02-01", text(first, R.id.tvCouponUseDate));
        // showToCustomer Y shows the tvCouponMyself marker.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvCouponMyself).getVisibility());
        View second = row(list, 1);
        // C2 has timeLimit N, so the text replaces the date range.
        assertEquals("No time limit", text(second, R.id.tvCouponUseDate));
        // showToCustomer N hides the marker with GONE, not INVISIBLE.
        assertEquals(View.GONE, second.findViewById(R.id.tvCouponMyself).getVisibility());
        // The click must target coupon_main; the callback is wired to that view.
        second.findViewById(R.id.coupon_main).performClick();
        // The click reports the position and an object whose "group" holds the grouped coupon.
        assertTrue(MomlTestSupport.calls("click").get(0).startsWith("function.click(1, {\"group\":{\"amount\":\"10%\",\"couponId\":\"C2\""));
        assertTrue(run("coupons.getCoupon(1)").contains("\"couponId\":\"C2\""));
        // findCoupon returns the row index as a string, and -1 for an unknown id.
        assertEquals("1", run("coupons.findCoupon('C2')"));
        assertEquals("-1", run("coupons.findCoupon('C9')"));
    }

    @Test
    public void itemStyleShowsInlineCouponsWithTheUsedOverlay() throws Exception {
        // item_v1 takes one object: a group coupon, remainCount, totalCount and the individual
        // coupons to show as rows.
        String json = "{\"group\":" + coupon("C1", "N", "Y", "N") + ",\"remainCount\":1,\"totalCount\":2,\"coupons\":["
                + coupon("C1", "N", "N", "N") + "," + coupon("C1", "U", "Y", "Y") + "]}";
        // The "bare" window has neither style nor data source; it is only refreshed at the end to
        // check it stays empty.
        load(LOG_FUNCTIONS + "<window id=\"coupons\" type=\"COUPONLIST\" style=\"item_v1\" onLoadData=\"function.onLoadData\"/><window id=\"bare\" type=\"COUPONLIST\"/>"
                + "<function name=\"start\">coupons.dataSource = '" + json + "'</function>");
        // Loading starts only when start assigns the JSON literal to dataSource, not from a URL.
        run("function.start()");
        RecyclerView list = awaitRows("coupons", 2);

        // The assigned literal comes back unchanged as the data argument, with empty fields after
        // "refresh".
        assertEquals("function.onLoadData(success, refresh||, 2, " + json + ")", MomlTestSupport.calls("onLoadData").get(0));
        assertEquals("10%", text(row(list, 0), R.id.tvCouponPrice));
        assertEquals("No time limit", text(row(list, 0), R.id.tvCouponUseDate));
        // Status N leaves the used overlay hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.coupon_used).getVisibility());
        // Status U shows the coupon_used overlay.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.coupon_used).getVisibility());
        // The expected text is formatted with the default time zone, as the list is, so the check
        // holds in any zone.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(1600000000000L)), text(row(list, 1), R.id.tvCouponUsedDate));
        assertTrue(run("coupons.getCoupon(1)").contains("\"status\":\"U\""));
        // Refreshing a window with no data source must still give a list with zero rows.
        run("bare.refresh()");
        assertEquals(0, awaitRows("bare", 0).getChildCount());
    }
}
