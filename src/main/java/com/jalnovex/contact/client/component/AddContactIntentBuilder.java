package com.jalnovex.contact.client.component;

import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Builds the system "insert contact" intent that Contact.add starts: the contacts app opens its
 * new-contact form filled with the name and phone number.
 */
public class AddContactIntentBuilder {
	private final Intent intent;

	public AddContactIntentBuilder(String name) {
		intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
	}

	/**
	 * @param phoneType a ContactsContract.CommonDataKinds.Phone type: 1 is TYPE_HOME, 2 is TYPE_MOBILE
	 */
	public AddContactIntentBuilder addPhone(String number, int phoneType) {
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, phoneType);
		return this;
	}

	public Intent build() {
		return intent;
	}
}
