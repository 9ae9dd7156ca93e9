package com.jalnovex.contact.client.component.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import stubserver.StubServer;

/**
 * Hosts the list windows in the activity that registers them (MainActivity: BOOKMARKLIST,
 * CLIENTSTORELIST, CLIENTRECOMMENDSTORELIST, ORDERLIST; MOMLAppActivity: NOTELIST, COUPONLIST), loads
 * markup and data from the server stand-in.
 */
public abstract class ListTestBase {
    private final Class<? extends MOMLFragmentActivity> program;

    protected ListTestBase(Class<? extends MOMLFragmentActivity> program) {
        this.program = program;
    }

    /** Markup functions most tests use: onLoadData and the click callbacks just get logged. */
    protected static final String LOG_FUNCTIONS = "<function name=\"onLoadData\">userVariable.loaded = arg0</function>";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected StubServer server;
    protected MOMLFragmentActivity host;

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
        host = MomlTestSupport.start(program, server, data.getRoot(), "<moml>" + body.replace("URL/", server.url("/")) + "</moml>");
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
