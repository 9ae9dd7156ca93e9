/*
 * Hosts a MOML store app in a fragment activity. On create or on a new intent, it reads launch
 * data from the intent extras or from a deep-link URI. If a different store is requested, it
 * builds and loads that store's application description URL; if the same store is already loaded,
 * it can pass a direct menu request into the running script. onCreate registers the native
 * components the script can create by tag name. Lifecycle callbacks set the static isRunning flag,
 * attach or detach two broadcast receivers, and run whatever script the page stored in
 * userVariable.onResume or userVariable.onPause.
 */
package com.jalnovex.contact.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quarotra.qrcodecomponent.QrCodeReader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnovex.contact.client.component.AppsViewer;
import com.jalnovex.contact.client.component.CMapView.CMapViewContainer;
import com.jalnovex.contact.client.component.CertObjectComponent;
import com.jalnovex.contact.client.component.CropImage;
import com.jalnovex.contact.client.component.CropView;
import com.jalnovex.contact.client.component.DragContainer;
import com.jalnovex.contact.client.component.EmailLogin;
import com.jalnovex.contact.client.component.MultiPhotos;
import com.jalnovex.contact.client.component.NMapView.NMapViewContainer;
import com.jalnovex.contact.client.component.PushObjectComponent;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.calendar.CCalendar;
import com.jalnovex.contact.client.component.list.Chat.ChatList;
import com.jalnovex.contact.client.component.list.ClientStoreList.ClientStoreList;
import com.jalnovex.contact.client.component.list.CouponList.CouponList;
import com.jalnovex.contact.client.component.list.NoteList.NoteList;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.CommentList;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.RecyclerFeedList;
import com.jalnovex.contact.client.component.list.RecyclerItemList.RecyclerItemList;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.RecyclerOrderList;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;

public class MOMLAppActivity extends MOMLFragmentActivity {

	/**
	 * Public and static so other code can check it without a reference to the activity. It is set
	 * true in onCreate, onNewIntent and onResume, and false in onPause.
	 */
	public static boolean isRunning = false;

	/**
	 * Both are set by loadApp from the bundle. url is later overwritten by the appurl from the
	 * server response when it was absent.
	 */
	String openType = "";
	String url = "";

	private WebView webView = null;

	private boolean scrollTopOnce = false;

	private float oldy = 0.0f;
	private float swipeOldy = 0.0f;

	private WindowManager.LayoutParams params;

	@Override
	protected void onNewIntent(Intent intent) {
		// The new extras are stored before getBundleData so that a deep-link URI on this intent
		// can replace them. Only after that does loadApp read the result.
		bundle = intent.getExtras();
		isRunning = true;

		getBundleData(intent);
        loadApp();

		super.onNewIntent(intent);
	}

	/**
	 * Launch parameters read by loadApp. loadApp dereferences this, so the intent needs either
	 * extras or a data URI.
	 */
	Bundle bundle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        isRunning = true;
	    // Created here but registered only in onResume and unregistered in onPause.
	    mGcmMessageBroadcastReceiver = new GcmMessageBroadcastReceiver();
	    mUpdateInfoBroadcastReceiver = new UpdateInfoBroadcastReceiver();

        JalnovexApplication.setCurrentActivity(this);

        bundle = getIntent().getExtras();
        getBundleData(getIntent());
        
        // Permits every thread operation, so no StrictMode policy violation is flagged on this
        // thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

		QrCodeReader.register(getMomlView(), this);
        
        loadApp();

		// Each call maps a tag name used in MOML markup to a native class. Object and map/crop
		// components get the activity as their fourth argument; the list, calendar and drag
		// components get the MOML view.
		getMomlView().registerObjectComponent(PushObjectComponent.class.getName(), "yooicpush", "object", this);
		getMomlView().registerObjectComponent(CertObjectComponent.class.getName(), "yooiccert", "object", this);
        getMomlView().registerUIComponent(CMapViewContainer.class.getName(), "CMAPVIEW", "WINDOW", MOMLAppActivity.this);
        getMomlView().registerUIComponent(NMapViewContainer.class.getName(), "NMAPVIEW", "WINDOW", MOMLAppActivity.this);
        getMomlView().registerObjectComponent(AppsViewer.class.getName(), "appsviewer", "object", this);
		getMomlView().registerObjectComponent(Util.class.getName(), "util", "object", this);
		getMomlView().registerObjectComponent(EmailLogin.class.getName(), "emailLogin", "object", this);
		getMomlView().registerUIComponent(RecyclerFeedList.class.getName(), "FEEDLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(RecyclerItemList.class.getName(), "ITEMLIST", "WINDOW", getMomlView());
		getMomlView().registerObjectComponent(MultiPhotos.class.getName(), "multiPhotos", "object", this);
		getMomlView().registerUIComponent(CropView.class.getName(), "CROP", "WINDOW", MOMLAppActivity.this);
		getMomlView().registerUIComponent(RecyclerOrderList.class.getName(), "ORDERLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(NoteList.class.getName(), "NOTELIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CouponList.class.getName(), "COUPONLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(ChatList.class.getName(), "CHAT", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(ClientStoreList.class.getName(), "CLIENTSTORELIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CommentList.class.getName(), "COMMENTLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CCalendar.class.getName(), "CCALENDAR", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(DragContainer.class.getName(), "DRAG", "WINDOW", getMomlView());
	}

	/**
	 * A deep-link URI replaces the whole bundle. Its STOREID and RUID query values become storeId
	 * and runData, and openType is set to "application".
	 */
	private void getBundleData(Intent intent) {
		Uri urischeme = intent.getData();

		if(urischeme != null) {
			bundle = new Bundle();
			// getQueryParameter returns null for a missing key, so storeId or runData may be
			// stored as null.
			String storeId = urischeme.getQueryParameter("STOREID");
			bundle.putString("storeId", storeId);
			String ruid = urischeme.getQueryParameter("RUID");
			bundle.putString("runData", ruid);
			bundle.putString("openType", "application");
		}
		// Empties the activity's own intent (extras, action, data, flags), so later reads of
		// getIntent() see none of this launch's values.
		getIntent().replaceExtras(new Bundle());
		getIntent().setAction("");
		getIntent().setData(null);
		getIntent().setFlags(0);

	}

	private void loadApp() {

		String appName = bundle.getString("name");
		String storeId = bundle.getString("storeId");
		String storeIntro = bundle.getString("storeIntro");
		String deviceToken = bundle.getString("deviceToken");
		String runData = bundle.getString("runData");
		String menuType = bundle.getString("menuType");
		openType = bundle.getString("openType");
		url = bundle.getString("url");


		// A stored id that differs from the requested one triggers a full load.
		// equalsIgnoreCase(null) is false, so a null storeId also takes the load branch.
		String saveStoreId = getMomlView().getRoot().runScript("userVariable.storeid");
		if(!saveStoreId.equalsIgnoreCase(storeId)) {
			// With no url in the bundle, the app description URL must first be fetched from the
			// server by storeId. The Volley callbacks below run asynchronously.
			if(url == null) {
				String reqInfoStr = "https://ca.example/ctl/basicAppInfo/?storeId=" + storeId;



				StringRequest request = new StringRequest(Request.Method.GET, reqInfoStr, new Response.Listener<String>() {


					@Override
					public void onResponse(String response) {

						Log.i("PostActivity", response);
						// The server reports an unknown store by putting this text in a normal
						// response body, not as an HTTP error. The dialog cannot be cancelled, and
						// OK ends the process.
						if(response.contains("AppInfo failed")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(JalnovexApplication.getCurrentActivity());
							builder.setMessage("["+ storeId + "]" +getResources().getText(R.string.appinfo_fail)).setCancelable(
									false).setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											System.exit(1);

										}
									});
							AlertDialog alert = builder.create();

							alert.show();
						} else {

							GsonBuilder gsonBuilder = new GsonBuilder();
							Gson gson = gsonBuilder.create();

							// The JSON is expected to hold an appInfo object with appurl, storeId
							// and storeIntroImage.
							AppInfoResponse res = gson.fromJson(response, AppInfoResponse.class);
							url = res.appInfo.appurl;
							// Each value goes through Util.encodeFunctionScriptString before being
							// placed inside a single-quoted script literal. String.valueOf turns a
							// null into the text "null".
							getMomlView().getRoot().runScript("saveVariable.storeid = '"+ Util.encodeFunctionScriptString(String.valueOf(res.appInfo.storeId)) +"'");
							getMomlView().getRoot().runScript("userVariable.storeid = '"+ Util.encodeFunctionScriptString(String.valueOf(res.appInfo.storeId)) +"'");
							getMomlView().getRoot().runScript("userVariable.storeIntro = '"+ Util.encodeFunctionScriptString(String.valueOf(res.appInfo.storeIntroImage)) +"'");
							getMomlView().getRoot().runScript("userVariable.runData = '"+ Util.encodeFunctionScriptString(String.valueOf(runData)) +"'");
							String[] urlComps = url.split("/");
							String templateId = urlComps[4];
							String themeId = urlComps[5].replace("applicationInfo.", "").replace(".xml", "");
							String reqUrl = urlComps[0] + "//" + urlComps[2] + "/" + urlComps[3] + "/applicationInfo.jsp?templateId=" + templateId + "&themeId=" + themeId + "&useUpdateInfo=false&standalone=false";
							Log.d("D/MOML", reqUrl);
							loadApplication(reqUrl);

						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// no app information to load from: say so, as for a store the server does not know
						new AlertDialog.Builder(MOMLAppActivity.this).setMessage("["+ storeId + "]" +getResources().getText(R.string.appinfo_fail)).setPositiveButton("OK", null).show();
					}
				});

				// The tag lets the request queue cancel this request by tag.
				JalnovexApplication.getRequestQueue().add(request).setTag("appInfoRequest");
			} else {

				// The url came with the launch, so store id and intro are taken from the bundle
				// instead of a server response. The URL is then parsed the same way as above.
				getMomlView().getRoot().runScript("saveVariable.storeid = '"+ Util.encodeFunctionScriptString(String.valueOf(storeId)) +"'");
				getMomlView().getRoot().runScript("userVariable.storeid = '"+ Util.encodeFunctionScriptString(String.valueOf(storeId)) +"'");
				getMomlView().getRoot().runScript("userVariable.storeIntro = '"+ Util.encodeFunctionScriptString(String.valueOf(storeIntro)) +"'");
				getMomlView().getRoot().runScript("userVariable.runData = '"+ Util.encodeFunctionScriptString(String.valueOf(runData)) +"'");
				String[] urlComps = url.split("/");
				String templateId = urlComps[4];
				String themeId = urlComps[5].replace("applicationInfo.", "").replace(".xml", "");
				String reqUrl = urlComps[0] + "//" + urlComps[2] + "/" + urlComps[3] + "/applicationInfo.jsp?templateId=" + templateId + "&themeId=" + themeId + "&useUpdateInfo=false&standalone=false";
				Log.d("D/MOML", reqUrl);
				loadApplication(reqUrl);

			}

		} else {
			// The same store is already loaded, so nothing is reloaded; only a "direct" menu
			// request is passed on. It uses the same eight-argument onPushMsg order as
			// GcmMessageBroadcastReceiver: message, ad, image, link, header, message id, menuType,
			// storeId.
			if((menuType != null && menuType.equalsIgnoreCase("direct"))) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						CertInfo.getInstance().app_status = "Active";
						MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.onPushMsg", "direct", "", "", "", "", "", menuType, storeId==null? "":storeId);
					}
				}, 100);
			}
		}



	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is offered to all three helpers and then to the superclass, whatever the
		// request code.
		QrCodeReader.onActivityResult(MOMLAppActivity.this, requestCode, resultCode, data);
        CropImage.onActivityResult(MOMLAppActivity.this, requestCode, resultCode, data);
		MultiPhotos.onActivityResult(MOMLAppActivity.this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
        isRunning = false;

		// Mirrors the registrations in onResume, so broadcasts reach the script only while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mGcmMessageBroadcastReceiver);
		unregisterReceiver(mUpdateInfoBroadcastReceiver);

		// userVariable.onPause holds script text set by the page. Its value is read first and then
		// run as a script.
		String momlOnPause = getMomlView().getRoot().runScript("userVariable.onPause");
		getMomlView().getRoot().runScript(momlOnPause);
	}
	
	@Override
	public void onResume() {
        isRunning = true;
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mGcmMessageBroadcastReceiver, new IntentFilter("gcmMessageReceived"));
		registerReceiver(mUpdateInfoBroadcastReceiver, new IntentFilter("org.fenmevex.moml.framework.UPDATEINFO_PROGRESS"));

		// Set when a push notification opened the app from the background. The flag is removed so
		// a later resume does not hand the same push to PushObjectComponent again.
		if (bundle != null && bundle.getBoolean(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND, false)) {
			bundle.remove(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND);
			PushObjectComponent.setAppInfo(bundle);
			PushObjectComponent.getObject(getMomlView()).onResume();
		}
		// Like onPause, this runs the script text stored in userVariable.onResume, before the
		// superclass's onResume.
		String momlOnResume = getMomlView().getRoot().runScript("userVariable.onResume");
		getMomlView().getRoot().runScript(momlOnResume);
		
		super.onResume();
	}

	BroadcastReceiver mGcmMessageBroadcastReceiver;
	// Our handler for received Intents. This will be called whenever an Intent
	// with an action named "gcmMessageReceived" is broadcasted.
	class GcmMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			final String pushMessage = intent.getExtras().getString("message");
			final String adId = intent.getExtras().getString("ad");
			final String imageUrl = intent.getExtras().getString("ig");
			final String header = intent.getExtras().getString("h");
			final String linkUrl = intent.getExtras().getString("pl");
			final String messageId = intent.getExtras().getString("messageid");
			final String menuType = intent.getExtras().getString("menuType");
			final String storeId = intent.getExtras().getString("storeId");

			// Delays the call by 1000 ms, marks the app status "Active", then calls
			// function.root.onPushMsg with the fields in a fixed order.
			new Handler().postDelayed(new Runnable() {
                public void run() {
                    CertInfo.getInstance().app_status = "Active";
                    MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.onPushMsg", pushMessage == null ? "" : pushMessage, adId == null ? "" : adId, imageUrl == null ? "" : imageUrl, linkUrl == null ? "" : linkUrl, header == null ? "" : header, messageId == null ? "" : messageId, menuType==null? "":menuType, storeId==null? "":storeId);
                }
            }, 1000);
		}
	}
	
	BroadcastReceiver mUpdateInfoBroadcastReceiver;
	class UpdateInfoBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isCompleted defaults to true, so a broadcast without that extra is treated as the
			// end of the update. progress and total default to 0 and are used only for logging.
			boolean isCompleted = intent.getBooleanExtra("isCompleted", true);
			int progress = intent.getIntExtra("progress", 0);
			int total = intent.getIntExtra("total", 0);
			String filePath = intent.getStringExtra("filePath");
			Log.d("MOML", "UPDATE INFO PROGRESS " + progress + "/" + total + "(" + filePath + ")" + ":::::::::::::::" + isCompleted);


			// Progress is only logged; completion is the one case that changes anything, ending
			// listening for these broadcasts.
			if(isCompleted)
				LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUpdateInfoBroadcastReceiver);
		}
	}
}
