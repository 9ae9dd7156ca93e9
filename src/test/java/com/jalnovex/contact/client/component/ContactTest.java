/*
 * Checks that contact.add in markup starts the system insert-contact form with the name and phone
 * as extras, mapping 'tel' to the home phone type and 'mobile' to the mobile type.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;

import org.junit.Test;

public class ContactTest extends ComponentTestBase {
    @Test
    public void markupOpensTheNewContactFormWithNameAndPhone() throws Exception {
        load("");

        run("contact.add('Kim', '02-123-4567', 'tel')");
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, home.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, home.getType());
        assertEquals("Kim", home.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("02-123-4567", home.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Default 0 means a missing phone-type extra fails the assertion instead of matching.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, home.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));

        run("contact.add('Lee', '010-1234-5678', 'mobile')");
        Intent mobile = shadowOf(host).getNextStartedActivity();
        assertEquals("Lee", mobile.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, mobile.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, 0));
    }
}
