package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;

import com.jalnovex.contact.client.CertInfo;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void markupLogsInAndOutAndReadsTheLoginThroughYooiccert() throws Exception {
        server = MomlTestSupport.serve(data.getRoot());
        ComponentHost host = ComponentHost.load(data.getRoot(), server,
                "<function name=\"who\">yooiccert.login_status() + ':' + yooiccert.login_type() + ':' + yooiccert.login_id()"
                + " + ':' + yooiccert.login_email() + ':' + yooiccert.login_token() + ':' + yooiccert.login_name()"
                + " + ':' + yooiccert.login_sex() + ':' + yooiccert.login_password()</function>");

        host.run("emailLogin.login('kim@example.org', 'pw1', 'Kim', 'F')");
        assertEquals("login:email:kim@example.org:kim@example.org:kim@example.org:Kim:F:pw1", host.run("function.who()"));
        CertInfo stored = new CertInfo();
        stored.getLoginPreference();
        assertEquals("login", stored.login_status);

        host.run("emailLogin.logout('kim@example.org')");
        assertEquals("logout:::::::", host.run("function.who()"));
    }
}
