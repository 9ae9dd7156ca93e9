package com.jalnovex.contact.client;

import static org.junit.Assert.assertEquals;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CertInfoTest {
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
        server = MomlTestSupport.serveFixed(data.getRoot());

        MainActivity host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml onLoad=\"function.show(yooiccert.login_status(), yooiccert.login_id())\">"
                + "<function name=\"show\">userVariable.login = arg0 + ':' + arg1</function></moml>");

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
