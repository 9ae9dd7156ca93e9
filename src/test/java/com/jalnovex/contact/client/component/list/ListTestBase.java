package com.jalnovex.contact.client.component.list;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.ClientRecommendStoreList.ClientRecommendStoreList;
import com.jalnovex.contact.client.component.list.ClientStoreList.ClientStoreList;
import com.jalnovex.contact.client.component.list.CouponList.CouponList;
import com.jalnovex.contact.client.component.list.NoteList.NoteList;
import com.jalnovex.contact.client.component.list.RecyclerBookmarkList.RecyclerBookmarkList;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.RecyclerOrderList;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * Hosts the list windows of jobs 6-11 as the activities register them (MainActivity: BOOKMARKLIST,
 * CLIENTSTORELIST, CLIENTRECOMMENDSTORELIST; MOMLAppActivity: ORDERLIST, NOTELIST, COUPONLIST; all
 * with the MOMLView as userObj), loads markup and data from the server stand-in.
 */
public abstract class ListTestBase {
    public static class Host extends MOMLFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            JalnovexApplication.setCurrentActivity(this);
            JalnovexApplication.setMainActivity(this);
            getMomlView().registerUIComponent(RecyclerBookmarkList.class.getName(), "BOOKMARKLIST", "WINDOW", getMomlView());
            getMomlView().registerUIComponent(ClientStoreList.class.getName(), "CLIENTSTORELIST", "WINDOW", getMomlView());
            getMomlView().registerUIComponent(ClientRecommendStoreList.class.getName(), "CLIENTRECOMMENDSTORELIST", "WINDOW", getMomlView());
            getMomlView().registerUIComponent(RecyclerOrderList.class.getName(), "ORDERLIST", "WINDOW", getMomlView());
            getMomlView().registerUIComponent(NoteList.class.getName(), "NOTELIST", "WINDOW", getMomlView());
            getMomlView().registerUIComponent(CouponList.class.getName(), "COUPONLIST", "WINDOW", getMomlView());
        }
    }

    /** Markup functions most tests use: onLoadData and the click callbacks just get logged. */
    protected static final String LOG_FUNCTIONS = "<function name=\"onLoadData\">userVariable.loaded = arg0</function>";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected StubServer server;
    protected Host host;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Writes a data file for the server stand-in. */
    protected void file(String path, String content) throws Exception {
        MomlTestSupport.write(data.getRoot(), path, content);
    }

    /** Serves markup {@code <moml>body</moml>} (with "URL/" standing for the server) and builds it. */
    protected void load(String body) throws Exception {
        if (server == null) {
            server = MomlTestSupport.serve(data.getRoot());
        }
        file("app.xml", "<moml>" + body.replace("URL/", server.url("/")) + "</moml>");
        host = Robolectric.buildActivity(Host.class).setup().get();
        MomlTestSupport.load(host, server.url("/app.xml"));
    }

    protected String run(String script) {
        return host.getMomlView().getRoot().runScript(script);
    }

    protected RecyclerView list(String id) {
        return (RecyclerView) MOMLHelper.findViewByClass(host.getMomlView().findUIObject(id).getFrameLayout(), RecyclerView.class);
    }

    /** Waits until the window shows count rows, laid out. */
    protected RecyclerView awaitRows(String id, int count) {
        RecyclerView list = list(id);
        MomlTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && !list.isLayoutRequested() && (count == 0 || list.findViewHolderForAdapterPosition(count - 1) != null));
        return list;
    }

    protected static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A JSON array of records, each {"k":"v",...} from alternating keys and values. */
    protected static String records(String[]... records) {
        StringBuilder json = new StringBuilder("[");
        for (String[] record : records) {
            json.append(json.length() > 1 ? "," : "").append('{');
            for (int i = 0; i < record.length; i += 2) {
                json.append(i > 0 ? "," : "").append('"').append(record[i]).append("\":\"").append(record[i + 1]).append('"');
            }
            json.append('}');
        }
        return json.append(']').toString();
    }
}
