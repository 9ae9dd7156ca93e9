package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void markupOpensTheNewContactFormWithNameAndPhone() throws Exception {
        server = MomlTestSupport.serve(data.getRoot());
        ComponentHost host = ComponentHost.load(data.getRoot(), server, "");

        host.run("contact.add('Kim', '02-123-4567', 'tel')");
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, home.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, home.getType());
        assertEquals("Kim", home.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("02-123-4567", home.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, home.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));

        host.run("contact.add('Lee', '010-1234-5678', 'mobile')");
        Intent mobile = shadowOf(host).getNextStartedActivity();
        assertEquals("Lee", mobile.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, mobile.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));
    }
}
