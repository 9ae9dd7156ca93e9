/*
 * Exposes login and logout to script and records the outcome in the CertInfo singleton's login
 * preferences. login stores the given details as an email login, and logout stores the "logout"
 * state with every detail field empty.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.content.Context;

import com.jalnovex.contact.client.CertInfo;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class EmailLogin extends DefaultObjectComponent {

    private static final String TAG = EmailLogin.class.getSimpleName();

    private String callbackFunc;

    @Override
    public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
        super.initBase(context, base, userObj, obj);
    }

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo objApiInfo = ObjectApiInfo.createObjectApiInfo("emailLogin", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());

        objApiInfo.registerMethod("login", null, 4, "1.0.0", "1.0.0", "");
        objApiInfo.registerMethod("logout", null, 1, "1.0.0", "1.0.0", "");

        // Reads the stored login preference when the API is registered; the returned value is
        // discarded.
        CertInfo.getInstance().getLoginPreference();

        return objApiInfo;
    }

    public Activity getActivity() {
        return (userObj instanceof Activity) ? (Activity) userObj : null;
    }

    public MOMLView getMomlView() {
        return (userObj instanceof IMOMLBaseActivityProxy) ? ((IMOMLBaseActivityProxy) userObj).getMomlView() : null;
    }

    public void onResume(){
        // MainActivity-onResume
    }

    public void onPause(){
        // MainActivity-onPause
    }

    public void onDestroy(){
        // MainActivity-onDestroy
    }

    public void login(String id, String password, String name, String sex){
        CertInfo certInfo = CertInfo.getInstance();
        // The id is passed in three of the detail slots, with "email" as the login type and the
        // password stored alongside.
        certInfo.setLoginPrefernces("login", id, "", id, name, id, "email", sex, password);
        certInfo.getLoginPreference();
    }

    public String logout(String id) {
        CertInfo certInfo = CertInfo.getInstance();
        // The id argument is not used here, and an empty string is always returned.
        certInfo.setLoginPrefernces("logout", "", "", "", "", "", "", "", "");
        certInfo.getLoginPreference();

        return "";
    }
}
