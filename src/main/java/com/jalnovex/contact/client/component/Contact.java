/*
 * Lets a MOML script add a phone contact through the registered three-argument add method. add
 * chooses a phone type, builds an insert intent with AddContactIntentBuilder, and starts it from
 * the host activity taken from userObj, so the user sees the device's contact editor.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class Contact extends DefaultObjectComponent {
	private static final String TAG = Contact.class.getSimpleName();

	@Override
	public void initBase(Context context, MOMLComponent base,
			Object userObj, MOMLObject obj)
	{
		super.initBase(context, base, userObj, obj);
	}
	
	@Override
	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo(
			"contact", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		
		// Registered with three arguments to match add(name, mobile, type).
		objectApiInfo.registerMethod("add", null, 3, "1.0.0", "1.0.0", "");
		
		return objectApiInfo;
	}
	
	public Activity getActivity() {
		if (userObj instanceof Activity)
			return (Activity)userObj;
		return null;
	}
	
	public MOMLView getMomlView() {
		if (userObj instanceof IMOMLBaseActivityProxy)
			return ((IMOMLBaseActivityProxy)userObj).getMomlView();
		return null;
	}
	
	public void add(String name, String mobile, String type) {

		int contactType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;

		// "tel" in any case maps to TYPE_HOME, and any other value maps to TYPE_MOBILE; a null
		// type throws NullPointerException.
		if (type.equalsIgnoreCase("tel")) {
			contactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		}

	    Intent intent = new AddContactIntentBuilder(name)
		.addPhone(mobile, contactType)
		.build();

		// getActivity returns null for a host that is not an Activity, and this call would then
		// throw NullPointerException.
		getActivity().startActivity(intent);
	}
}
