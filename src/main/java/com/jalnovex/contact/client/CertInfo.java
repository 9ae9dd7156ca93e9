/*
 * Keeps one shared set of login fields and moves them to and from the private "login"
 * SharedPreferences file. The two setLoginPrefernces overloads write straight to preferences and
 * leave the in-memory fields unchanged. The fields only pick up stored values when
 * getLoginPreference runs, so a caller that saves and then wants to read the fields must reload
 * first. The shared instance comes from getInstance. toString prints the fields but masks the
 * token, the refresh token and the password.
 */
package com.jalnovex.contact.client;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * 사용자 인증 정보
 *
 */
public class CertInfo {

	private static final String TAG = CertInfo.class.getSimpleName();
	
	/**
	 * Every field starts as an empty string, so reads before getLoginPreference see "" rather than
	 * null.
	 */
	public String login_id;
	public String login_name;
	public String login_email;
	public String login_sex;
	public String login_password;
	public String login_token;
	public String login_refreshToken;
	public String login_type;
	public String login_birthday;//생년월일 
	public String login_status;
	public String app_status;
	
	public CertInfo(){

		login_id = "";
		login_name = "";
		login_email = "";
		login_sex = "";
		login_password = "";
		login_token = "";
		login_refreshToken = "";
		login_type = "";
		login_birthday = "";//생년월일 
		login_status = "";
		app_status = "";
	}
	
	/**
	 * The JVM creates the instance once, when this holder class is first initialised, which
	 * happens on the first getInstance call.
	 */
	private static class Singleton {
		private static final CertInfo instance = new CertInfo();
	}
	
	public static CertInfo getInstance() {
		return Singleton.instance;
	}
	
	/**
	 * 로그인 정보 저장
	 */
	public void setLoginPrefernces(String _status, String _token, String refreshToken, String _id, String _name,	String _email, String _type, String _sex, String _password) {

		SharedPreferences pref = JalnovexApplication.getJalnovexApplicationContext().getSharedPreferences("login", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("type", _type);
		prefEditor.putString("id", _id);
		prefEditor.putString("token", _token);
		prefEditor.putString("refreshToken", refreshToken);
		prefEditor.putString("name", _name);
		prefEditor.putString("email", _email);
		prefEditor.putString("password", _password);
		prefEditor.putString("sex", _sex);
		prefEditor.putString("status", _status);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// an immediate getLoginPreference already sees these values.
		prefEditor.apply();
	}

	/**
	 * Same as the other overload but also stores the birthday; the other overload leaves any
	 * previously stored birthday in place.
	 */
	public void setLoginPrefernces(String _status, String _token, String _refreshToken, String _id, String _name,	String _email, String _type, String _sex, String _password, String _birthday) {

		SharedPreferences pref = JalnovexApplication.getJalnovexApplicationContext().getSharedPreferences("login", Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("type", _type);
		prefEditor.putString("id", _id);
		prefEditor.putString("token", _token);
		prefEditor.putString("refreshToken", _refreshToken);
		prefEditor.putString("name", _name);
		prefEditor.putString("email", _email);
		prefEditor.putString("password", _password);
		prefEditor.putString("sex", _sex);
		prefEditor.putString("birthday", _birthday);//생년월일  
		prefEditor.putString("status", _status);
		prefEditor.apply();
	}

	/**
	 * 로그인 정보 가져오기
	 */
	public void getLoginPreference() {

		// Overwrites every field from the stored values; a missing key yields "" for each field
		// except status.
		SharedPreferences pref = JalnovexApplication.getJalnovexApplicationContext().getSharedPreferences("login", Activity.MODE_PRIVATE);
		login_type = pref.getString("type",	"");
		login_id = pref.getString("id",	"");
		login_token = pref.getString("token", "");
		login_refreshToken = pref.getString("refreshToken", "");
		login_name = pref.getString("name", "");
		login_email = pref.getString("email", "");
		login_password = pref.getString("password", "");
		login_sex = pref.getString("sex", "");
		login_birthday = pref.getString("birthday", ""); //생년월일 
		// Status falls back to "logout" when nothing has been stored, so a fresh install reads as
		// logged out.
		login_status = pref.getString("status", "logout");
	}

	@Override
	public String toString() {
		String temp = "CertInfo Data = ";
		temp += "[login_type:" 		+ login_type 		+ "] \n";
		temp += "[login_id:" 		+ login_id 		+ "] \n";
		temp += "[login_token:***] \n";
		temp += "[login_refreshToken:***] \n";
		temp += "[login_name:" 		+ login_name 		+ "] \n";
		temp += "[login_email:" 	+ login_email 	+ "] \n";
		temp += "[login_password:***] \n";
		temp += "[login_sex:" 		+ login_sex 		+ "] \n";
		temp += "[login_birthday:" 	+ login_birthday	+ "] \n"; //생년월일 
		temp += "[login_status:" 	+ login_status	+ "] \n";
		return temp;
	}
	
	
}
