/*
 * Exposes the CertInfo singleton's login and app status fields to MOML scripts as a component
 * named "yooiccert". Each of the nine registered zero-argument methods returns one field from
 * CertInfo.getInstance(), read at the time of the call, so scripts see current values rather than
 * a copy taken at creation. getActivity and getMomlView return the host from userObj when its type
 * allows, and null otherwise.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;

import com.jalnovex.contact.client.CertInfo;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class CertObjectComponent extends DefaultObjectComponent {
	private static final String TAG = CertObjectComponent.class.getSimpleName();

	@Override
	public ObjectApiInfo createObjectApiInfo() {
		// The new API info is built on top of the base component's API info, so methods from the
		// base component stay available next to the ones registered here.
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo(
			"yooiccert", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		
		objectApiInfo.registerMethod("login_type", null,  0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("login_token", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("login_id", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("login_name", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("login_email", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("login_password", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("login_sex", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("login_status", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("app_status", null, 0, "1.0.0", "1.0.0", "");
		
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
	
	public String login_type() {
		// Each getter reads the singleton's field on every call, so a value changed in CertInfo is
		// reflected immediately.
		return CertInfo.getInstance().login_type;
	}

	public String login_token() {
		return CertInfo.getInstance().login_token;
	}

	public String login_name() {
		return CertInfo.getInstance().login_name;
	}

	public String login_id() {
		return CertInfo.getInstance().login_id;
	}

	public String login_email() {
		return CertInfo.getInstance().login_email;
	}

	public String login_password() {
		return CertInfo.getInstance().login_password;
	}

	public String login_sex() {
		return CertInfo.getInstance().login_sex;
	}

	public String login_status() {
		return CertInfo.getInstance().login_status;
	}

	public String app_status() {
		return CertInfo.getInstance().app_status;
	}
}
