package com.jalnovex.contact.client;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalnovex.contact.client.component.CertObjectComponent;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CertInfoTest {
    /** Registers yooiccert as MainActivity does, with the activity as userObj. */
    public static class Host extends MOMLFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getMomlView().registerObjectComponent(CertObjectComponent.class.getName(), "yooiccert", "object", this);
        }
    }

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void markupReadsTheStoredLoginThroughYooiccert() throws Exception {
        CertInfo.getInstance().setLoginPrefernces("login", "tok", "refresh", "id1", "Kim", "kim@example.org", "email", "F", "pw");
        CertInfo.getInstance().getLoginPreference();
        MomlTestSupport.write(data.getRoot(), "app.xml", "<moml onLoad=\"function.show(yooiccert.login_status(), yooiccert.login_id())\">"
                + "<function name=\"show\">userVariable.login = arg0 + ':' + arg1</function></moml>");
        server = MomlTestSupport.serve(data.getRoot());
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        MomlTestSupport.load(host, server.url("/app.xml"));

        assertEquals("login:id1", host.getMomlView().getRoot().runScript("userVariable.login"));
    }

    @Test
    public void aFreshInstallReadsAsLoggedOut() {
        CertInfo info = new CertInfo();
        info.getLoginPreference();
        assertEquals("logout", info.login_status);
        assertEquals("", info.login_id);
    }
}
