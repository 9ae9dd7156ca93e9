/*
 * Logs in and out through emailLogin in markup and reads every login field back through yooiccert.
 * An email login fills id, email and token with the address, and logout empties every field but
 * the status.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;

import com.jalnovex.contact.client.CertInfo;

import org.junit.Test;

public class EmailLoginTest extends ComponentTestBase {
    @Test
    public void markupLogsInAndOutAndReadsTheLoginThroughYooiccert() throws Exception {
        load("<function name=\"who\">yooiccert.login_status() + ':' + yooiccert.login_type() + ':' + yooiccert.login_id()"
                + " + ':' + yooiccert.login_email() + ':' + yooiccert.login_token() + ':' + yooiccert.login_name()"
                + " + ':' + yooiccert.login_sex() + ':' + yooiccert.login_password()</function>");

        run("emailLogin.login('kim@example.org', 'pw1', 'Kim', 'F')");
        assertEquals("login:email:kim@example.org:kim@example.org:kim@example.org:Kim:F:pw1", run("function.who()"));
        // A fresh CertInfo reading the stored preferences sees "login", so the login is saved as
        // well as held in memory.
        CertInfo stored = new CertInfo();
        stored.getLoginPreference();
        assertEquals("login", stored.login_status);

        run("emailLogin.logout('kim@example.org')");
        assertEquals("logout:::::::", run("function.who()"));
    }
}
