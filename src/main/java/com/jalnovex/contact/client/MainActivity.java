/*
 * Main screen that hosts the MOML view, registers the app's components with it and loads the
 * remote application description. Launch data arrives as intent extras or as a URI whose STOREID
 * and RUID query parameters are copied into the shared static bundle; onResume consumes that
 * bundle to deliver a push message or open a store, and onPause clears it. While resumed, a local
 * broadcast receiver forwards foreground push messages to the markup's onPushMsg function.
 * Lifecycle flags (isRunning, fromCreate, DO_REFRESH) are static fields and are reset in onCreate,
 * onResume and onPause.
 */
package com.jalnovex.contact.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quarotra.qrcodecomponent.QrCodeReader;
import com.jalnovex.contact.client.component.AppsViewer;
import com.jalnovex.contact.client.component.CMapView.CMapViewContainer;
import com.jalnovex.contact.client.component.CertObjectComponent;
import com.jalnovex.contact.client.component.Contact;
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
import com.jalnovex.contact.client.component.list.ClientRecommendStoreList.ClientRecommendStoreList;
import com.jalnovex.contact.client.component.list.ClientStoreList.ClientStoreList;
import com.jalnovex.contact.client.component.list.RecyclerBookmarkList.RecyclerBookmarkList;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.CommentList;
import com.jalnovex.contact.client.component.list.RecyclerOrderList.RecyclerOrderList;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;

public class MainActivity extends MOMLFragmentActivity
{
	private static final String TAG = MainActivity.class.getSimpleName();

	public static boolean isRunning = false;
	/**
	 * True from onCreate until the first onPause; decides whether onResume delays the store
	 * function call.
	 */
	public static boolean fromCreate = true;

	/**
	 * Launch data shared between onCreate, onNewIntent and onResume; set from the intent and
	 * cleared in onPause, so each intent's data is handled on a single resume.
	 */
	static Bundle bundle = null;

	public static boolean DO_REFRESH = false;
	
	BroadcastReceiver mGcmMessageBroadcastReceiver;

	int mRequestCode = -1;

	@Override
	protected void onNewIntent(Intent intent)
	{
		// A new intent replaces any earlier launch data before onResume reads it.
		bundle = intent.getExtras();
		isRunning = true;

		// uri scheme
		Uri urischeme = intent.getData();

		if( urischeme != null)
		{
			// With a URI, the extras are dropped and the bundle holds only STOREID and RUID,
			// either of which may be null if the parameter is absent.
			bundle = new Bundle();
			
			String storeid = urischeme.getQueryParameter("STOREID");
			bundle.putString("STOREID", storeid);
			
			String ruid = urischeme.getQueryParameter("RUID");
			bundle.putString("RUID", ruid);
		}

		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		isRunning = true;
		DO_REFRESH = false;
		fromCreate = true;

		// Clears the stored storeId preference to an empty string on every creation.
		PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext()).edit().putString("storeId", "").apply();
		
		// Custom Broadcast Receiver to receive push messages whilst app is in foreground.
		mGcmMessageBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Each extra is read up front; nulls become empty strings before being passed on,
				// so onPushMsg always receives eight string arguments.
				final String pushMessage = intent.getExtras().getString("message");
				final String adId = intent.getExtras().getString("ad");
				final String imageUrl = intent.getExtras().getString("ig");
				final String header = intent.getExtras().getString("h");
				final String linkUrl = intent.getExtras().getString("pl");
				final String messageId = intent.getExtras().getString("messageid");
				final String menuType = intent.getExtras().getString("menuType");
				final String storeId = intent.getExtras().getString("storeId");

				Handler handler = new Handler();
				// Runs 1000 ms later on the main thread, marking the app status as Active before
				// calling the markup.
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						CertInfo.getInstance().app_status = "Active";
						MOMLHelper.runFunction(MainActivity.this.getMomlView().getRoot(), "function.root.onPushMsg", pushMessage == null ? "" : pushMessage, adId == null ? ""
								: adId, imageUrl == null ? "" : imageUrl, linkUrl == null ? "" : linkUrl, header == null ? "" : header, messageId == null ? "" : messageId, menuType == null ? "" : menuType, storeId == null ? "" : storeId);
					}
				}, 1000);
			}
		};
		
		// Makes this activity the target of JalnovexApplication's beacon callbacks.
		JalnovexApplication.setCurrentActivity(this);
		JalnovexApplication.setMainActivity(this);
		CertInfo.getInstance().getLoginPreference();

		bundle = getIntent().getExtras();
		// uri scheme
		Uri urischeme = getIntent().getData();
		if( urischeme != null)
		{
			bundle = new Bundle();
			
			String storeid = urischeme.getQueryParameter("STOREID");
			bundle.putString("STOREID", storeid);
			
			String ruid = urischeme.getQueryParameter("RUID");
			bundle.putString("RUID", ruid);
		}
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// All components are registered before loadApplication runs below.
		getMomlView().registerObjectComponent(PushObjectComponent.class.getName(), "yooicpush", "object", this);
		getMomlView().registerObjectComponent(CertObjectComponent.class.getName(), "yooiccert", "object", this);

		getMomlView().registerObjectComponent(Contact.class.getName(), "contact", "object", this);
		CropImage.register(getMomlView(), this);
		getMomlView().registerUIComponent(CMapViewContainer.class.getName(), "CMAPVIEW", "WINDOW", this);
		getMomlView().registerUIComponent(NMapViewContainer.class.getName(), "NMAPVIEW", "WINDOW", this);
		getMomlView().registerObjectComponent(AppsViewer.class.getName(), "appsviewer", "object", this);
		getMomlView().registerObjectComponent(Util.class.getName(), "util", "object", this);
		getMomlView().registerObjectComponent(EmailLogin.class.getName(), "emailLogin", "object", this);
		getMomlView().registerObjectComponent(MultiPhotos.class.getName(), "multiPhotos", "object", this);
		getMomlView().registerUIComponent(CropView.class.getName(), "CROP", "WINDOW", this);
		
		getMomlView().registerUIComponent(RecyclerBookmarkList.class.getName(), "BOOKMARKLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(ClientStoreList.class.getName(), "CLIENTSTORELIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(ClientRecommendStoreList.class.getName(), "CLIENTRECOMMENDSTORELIST", "WINDOW", getMomlView());

		getMomlView().registerUIComponent(RecyclerOrderList.class.getName(), "ORDERLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(ChatList.class.getName(), "CHAT", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CommentList.class.getName(), "COMMENTLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CCalendar.class.getName(), "CCALENDAR", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(DragContainer.class.getName(), "DRAG", "WINDOW", getMomlView());

		QrCodeReader.register(getMomlView(), this);
		
		// A non-null bundle means the launch carried extras or a URI, which the markup reads as a
		// direct start.
		if(bundle != null){
			getMomlView().getRoot().runScript("userVariable.isDirectStartMiniapp = true");
		}else{
			getMomlView().getRoot().runScript("userVariable.isDirectStartMiniapp = false");
		}
		
		loadApplication("https://ca.contact.example/appClient/applicationInfo_A_120.xml");
		// Passes the pictures folder path with a trailing slash, such as
		// "/storage/emulated/0/Pictures/", to the markup.
		getMomlView().getRoot().runScript("userVariable.sdcardPath = '" + Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/'");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		isRunning = true;
		Log.d("ONRESUME", "ONRESUME");

		// A push message takes priority over a store id; when both are present only the push path
		// runs.
		if( bundle != null) {
			if (bundle.getString("message") != null) {
				// Background pushes first hand the whole bundle to PushObjectComponent before its
				// onResume runs.
				if (bundle.getBoolean(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND, false) == true) {
					PushObjectComponent.setAppInfo(bundle);
				}
				
				PushObjectComponent pushObjectComponent = PushObjectComponent.getObject(getMomlView());
				
				pushObjectComponent.onResume();
			}
			else if (bundle.getString("STOREID") != null) {
				final String storeId = bundle.getString("STOREID");
				final String ruId;
				// A missing RUID becomes an empty string so the function always gets two strings.
				if (bundle.getString("RUID") == null) {
					ruId = "";
				} else {
					ruId = bundle.getString("RUID");
				}
				
				getMomlView().getRoot().runScript("userVariable.runStoreFromActivity = true");
				
				// On the first resume after onCreate the call is delayed by 1000 ms; later resumes
				// call at once.
				if (fromCreate) {
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.runStoreFromActivityRuId", storeId, ruId);
						}
					}, 1000);
				} else {
					MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.runStoreFromActivityRuId", storeId, ruId);
				}
			}
		}

		// Registered only between onResume and onPause, so pushes broadcast while paused do not
		// reach this receiver.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mGcmMessageBroadcastReceiver, new IntentFilter("gcmMessageReceived"));
		// userVariable.onResume holds script text, which is read and then run as a second step;
		// onPause does the same with userVariable.onPause.
		String onResumeString = getMomlView().getRoot().runScript("userVariable.onResume");
		getMomlView().getRoot().runScript(onResumeString);

		// When DO_REFRESH has been set, both refresh functions run once and the flag is cleared so
		// later resumes skip them.
		if (DO_REFRESH)
		{
			getMomlView().getRoot().runScript("function.root.setLoginStatus, function.root.setting.refresh");
			DO_REFRESH = false;
		}

		// Removes the push keys and resets the background flag on the activity's intent so its
		// push data is not delivered again.
		getIntent().removeExtra("message");
		getIntent().removeExtra("messageid");
		getIntent().removeExtra("ig");
		getIntent().removeExtra("ad");
		getIntent().removeExtra("h");
		getIntent().removeExtra("pl");
		getIntent().putExtra(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND, false);

		super.onResume();
	}

	@Override
	public void onPause()
	{
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mGcmMessageBroadcastReceiver);

		// Clears launch data so a later resume without a new intent handles nothing from the
		// bundle.
		bundle = null;
		
		isRunning = false;
		fromCreate = false;

		String onPauseString = getMomlView().getRoot().runScript("userVariable.onPause");
		getMomlView().getRoot().runScript(onPauseString);

		super.onPause();
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every result goes to all three components in turn, then to the superclass.
    	mRequestCode = requestCode;
    	
    	QrCodeReader.onActivityResult(this, requestCode, resultCode, data);
    	CropImage.onActivityResult(this, requestCode, resultCode, data);
    	MultiPhotos.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }	
}
