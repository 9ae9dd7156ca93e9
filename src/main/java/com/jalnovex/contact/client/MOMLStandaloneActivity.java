/*
 * Hosts a MOML script view for one store's app: it registers native components the scripts can
 * use, covers the view with a loading overlay, works out which store to open, and loads that
 * store's application. getBundleData turns the launch intent (a URI link, extras, or nothing) into
 * the shared bundle field, and loadApp must run after it because it reads only that bundle. The
 * store is loaded either from an app url in the bundle or from app info fetched with Volley and
 * parsed with Gson. Push messages come in by local broadcast only between onResume and onPause and
 * are handed to a root script function. The current store id is also kept in the default shared
 * preferences.
 */
package com.jalnovex.contact.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.jalnovex.contact.client.component.beacon.BeaconClient;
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

public class MOMLStandaloneActivity extends MOMLFragmentActivity {
	/**
	 * Static, so it is shared by every instance: true from onCreate, onNewIntent and onResume
	 * until the next onPause.
	 */
	public static boolean isRunning = false;
	/**
	 * Loading overlay laid over the MOML view; it is removed ten seconds after loading starts, or
	 * at once when the app info request fails.
	 */
	public View updateInfoView;
	/**
	 * Registered with LocalBroadcastManager in onResume and unregistered in onPause, so push
	 * messages reach the scripts only while the activity is in the foreground.
	 */
	BroadcastReceiver mGcmMessageBroadcastReceiver;
    /**
     * Registered in onCreate and unregistered either by its own completion message or by
     * onDestroy; it is set to null after unregistering so that onDestroy does not unregister it a
     * second time.
     */
    BroadcastReceiver mUpdateInfoBroadcastReceiver;
	ImageView progressImage;
	ProgressBar progressBar;
	TextView progressText;
	/**
	 * Both are overwritten by every loadApp call; url is then replaced by the server's app url
	 * when it has to be fetched.
	 */
	String openType = ""; 
	String url = "";
	
	@Override
	protected void onNewIntent(final Intent intent) {
		// The new extras replace the bundle before getBundleData runs, so this intent's data, not
		// the launch data, decides what loadApp does next.
		bundle = intent.getExtras();
		isRunning = true;

		getBundleData(intent);
		loadApp();

		super.onNewIntent(intent);	
	}

	/**
	 * Launch data shared by getBundleData, which writes it, and by loadApp and onResume, which
	 * read it.
	 */
	Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRunning = true;
		mGcmMessageBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any missing key yields null here; each null is turned into an empty string
				// before it is passed to the script.
				final String pushMessage = intent.getExtras().getString("message");
				final String adId = intent.getExtras().getString("ad");
				final String imageUrl = intent.getExtras().getString("ig");
				final String header = intent.getExtras().getString("h");
				final String linkUrl = intent.getExtras().getString("pl");
				final String messageId = intent.getExtras().getString("messageid");
				final String menuType = intent.getExtras().getString("menuType");
				final String storeId = intent.getExtras().getString("storeId");
				
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());
				Editor prefEditor = pref.edit();
				prefEditor.putString("storeId", storeId).apply();
				
				// The script call waits one second. The arguments go in the order message, ad,
				// image, link, header, which is not the order the extras were read in.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						CertInfo.getInstance().app_status = "Active";
						MOMLHelper.runFunction(getMomlView().getRoot(),  
								"function.root.onPushMsg", 
								pushMessage == null ? "" : pushMessage, 
								adId == null ? "" : adId, 
								imageUrl == null ? "" : imageUrl, 
								linkUrl == null ? "" : linkUrl, 
								header == null ? "" : header, 
								messageId == null ? "" : messageId,
								menuType == null ? "" : menuType,
								storeId == null ? "" : storeId);
					}
				}, 1000);
			}
		};
	        
        final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the fill-parent layout params are supplied when the view
		// is added below.
		updateInfoView = inflater.inflate(R.layout.update_info_roll, null);
		progressImage = (ImageView) updateInfoView.findViewById(R.id.progress_roll);
		progressText = (TextView) updateInfoView.findViewById(R.id.progress_text);
        final AnimationDrawable frameAnimation = (AnimationDrawable) progressImage.getBackground();
        // Started through post so that the frame animation begins once the view is attached.
        progressImage.post(new Runnable() {
			@Override
			public void run() {
				frameAnimation.start();
			}
        });
        
        mUpdateInfoBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the isCompleted extra counts as completed, so it unregisters
				// the receiver.
				boolean isCompleted = intent.getBooleanExtra("isCompleted", true);
				int progress = intent.getIntExtra("progress", 0);
				int total = intent.getIntExtra("total", 0);
				String filePath = intent.getStringExtra("filePath");
				// without a total no share can be counted: shown as complete
				setUpdateInfoProgress(total == 0 ? 100 : progress * 80 / total + 20, filePath);
				Log.d("MOML", "UPDATE INFO PROGRESS " + progress + "/" + total + "(" + filePath + "):::::::::::::::" + isCompleted + "__" + (total == 0 ? 100 : progress * 100 / total));
				
				if(isCompleted){
					// Unregisters through the activity stored as main activity, which onCreate
					// sets to this one.
					JalnovexApplication.getMainActivity().unregisterReceiver(mUpdateInfoBroadcastReceiver);
					mUpdateInfoBroadcastReceiver = null;
				}
			}
        };
        registerReceiver(mUpdateInfoBroadcastReceiver, new IntentFilter("org.fenmevex.moml.framework.UPDATEINFO_PROGRESS"));		

        // Added on top of the script view, so it hides the app until it is removed.
        getMomlView().addView(updateInfoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
		JalnovexApplication.setCurrentActivity(this);
		JalnovexApplication.setMainActivity(this);
		CertInfo.getInstance().getLoginPreference();
		
		// This may be replaced by getBundleData when the intent has a URI or no storeId extra.
		bundle = getIntent().getExtras();
		getBundleData(getIntent());
		
		// Permits every operation on this thread, so StrictMode applies no penalty to disk or
		// network work on the main thread.
		StrictMode.ThreadPolicy policy = 
				new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// These tag names are what the scripts use to create the components; all of them are
		// registered before loadApp, which is posted to run 100 ms later. Object components and
		// the map and crop windows receive the activity, while the list, calendar and drag windows
		// receive the MOML view.
		getMomlView().registerObjectComponent(PushObjectComponent.class.getName(), "yooicpush", "object", this);
		getMomlView().registerObjectComponent(CertObjectComponent.class.getName(), "yooiccert", "object", this);
		QrCodeReader.register(getMomlView(), this);
		getMomlView().registerUIComponent(CMapViewContainer.class.getName(), "CMAPVIEW", "WINDOW", this);
		getMomlView().registerUIComponent(NMapViewContainer.class.getName(), "NMAPVIEW", "WINDOW", this);
		getMomlView().registerObjectComponent(AppsViewer.class.getName(), "appsviewer", "object", this);
		getMomlView().registerObjectComponent(Util.class.getName(), "util", "object", this);
		getMomlView().registerObjectComponent(BeaconClient.class.getName(), "beacon", "object", this);
		getMomlView().registerObjectComponent(EmailLogin.class.getName(), "emailLogin", "object", this);
		getMomlView().registerUIComponent(RecyclerFeedList.class.getName(), "FEEDLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(RecyclerItemList.class.getName(), "ITEMLIST", "WINDOW", getMomlView());
		getMomlView().registerObjectComponent(MultiPhotos.class.getName(), "multiPhotos", "object", this);
		getMomlView().registerUIComponent(CropView.class.getName(), "CROP", "WINDOW", this);
		getMomlView().registerUIComponent(RecyclerOrderList.class.getName(), "ORDERLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(NoteList.class.getName(), "NOTELIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CouponList.class.getName(), "COUPONLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(ChatList.class.getName(), "CHAT", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(ClientStoreList.class.getName(), "CLIENTSTORELIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CommentList.class.getName(), "COMMENTLIST", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(CCalendar.class.getName(), "CCALENDAR", "WINDOW", getMomlView());
		getMomlView().registerUIComponent(DragContainer.class.getName(), "DRAG", "WINDOW", getMomlView());
		
		// Deferred so that loading starts only after onCreate has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadApp();
			}
		}, 100);
		
	}
	
	private void getBundleData(Intent intent){
		// opened through a URI scheme link
		Uri urischeme = intent.getData();
		if(urischeme != null){ 
			// A link always replaces the whole bundle, including any extras the intent carried.
			bundle = new Bundle();
			String storeId = urischeme.getQueryParameter("STOREID");
			bundle.putString("itemId", storeId);
			// For example, STOREID=123 sets runData to "item", while STOREID=abc or no STOREID at
			// all sets it to "". The STOREID value is kept only as itemId.
			if(storeId != null && storeId.matches("\\d+")){
				bundle.putString("runData", "item");
			} else {
				bundle.putString("runData", "");
			}
			// The store id opened is this fixed value, whatever the link held.
			storeId = "your_store_id".toUpperCase();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());
			Editor prefEditor = pref.edit();
			prefEditor.putString("storeId", storeId).apply();
			bundle.putString("storeId", "your_store_id".toUpperCase());
			String ruid = urischeme.getQueryParameter("RUID");
			bundle.putString("ruid", ruid);
			bundle.putString("openType", "application");
		} 
		
		// A link bundle always has a storeId, so this default set is used only when there is no
		// bundle, or a bundle without storeId.
		if(bundle == null || bundle.getString("storeId") == null){
			bundle = new Bundle();
			String storeId = "your_store_id".toUpperCase();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());
			Editor prefEditor = pref.edit();
			prefEditor.putString("storeId", storeId).apply();
			bundle.putString("storeId", "your_store_id".toUpperCase());
			bundle.putString("itemId", "");
			bundle.putString("runData", "");
			bundle.putString("openType", "application");
			bundle.putString("name", "예시 상점");
			bundle.putString("storeIntro", "");
			bundle.putString("url", null);
		}
		
		// Added to every bundle, whichever branch built it.
		bundle.putString("groupId", "your_store_id");
		
		// Clears the activity's stored intent, which onNewIntent does not replace, so later reads
		// of getIntent() find no data to process again.
		getIntent().replaceExtras(new Bundle());
		getIntent().setAction("");
		getIntent().setData(null);
		getIntent().setFlags(0);
	}
	
	private void loadApp(){
		String appName = bundle.getString("name");
		String storeId = bundle.getString("storeId");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());
		Editor prefEditor = pref.edit();
		prefEditor.putString("storeId", storeId).apply();
		String itemId = bundle.getString("itemId");
		String storeIntro = bundle.getString("storeIntro");
		String deviceToken = bundle.getString("deviceToken");
		String ruid = bundle.getString("ruid");
		String runData = bundle.getString("runData");
		String groupId = bundle.getString("groupId"); 
		String tableNumber = bundle.getString("tableNumber");
		openType = bundle.getString("openType");
		url = bundle.getString("url");
		
		// A stamp run sets its flags before either load path, so they are present for both.
		if("stamp".equalsIgnoreCase(runData)){
			getMomlView().getRoot().runScript("userVariable.beaconStamp = true"); 
			getMomlView().getRoot().runScript("userVariable.tableNumber = '"+ quoteScriptValue(tableNumber)+"'");
		}
		
		// same store already loaded: only pass the new data on
		if(getMomlView().getRoot().runScript("userVariable.storeid").equalsIgnoreCase(storeId)){
			// The root script returns the variable's value as text; a null storeId would make this
			// comparison false and send control to the full load path.
			getMomlView().getRoot().runScript("userVariable.itemid = '"+quoteScriptValue(itemId)+"'");
			// the store id is part of a script name, which no quote can hold: only a plain name is written
			if(storeId.matches("\\w+"))
				getMomlView().getRoot().runScript("saveVariable.refer."+storeId+"= '"+quoteScriptValue(ruid)+"'");
			getMomlView().getRoot().runScript("userVariable.runData = '"+quoteScriptValue(runData)+"'");
			getMomlView().getRoot().runScript("userVariable.tableNumber = '"+ quoteScriptValue(tableNumber)+"'");
			getMomlView().getRoot().runScript("function.root.moveToMenuOnPush");
		} else {
			
			// Only the branch that loads a new store updates the overlay.
			setUpdateInfoProgress(10, "initializing contents");
			
			// Without an app url, one is fetched from the server; its reply fills in url and the
			// store variables before the application is loaded.
			if(url == null ){
				String reqInfoStr = "https://ca.jalnovex.example/ctl/basicAppInfo/?storeId=" + storeId;
				Log.d("D/MOML", "reqInfo::" + reqInfoStr);
				StringRequest request = new StringRequest(Method.GET, reqInfoStr, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("PostActivity", response);
						setUpdateInfoProgress(20, "loading resources");
						GsonBuilder gsonBuilder = new GsonBuilder();
					    Gson gson = gsonBuilder.create();
			              
					    AppInfoResponse res = gson.fromJson(response, AppInfoResponse.class);
					    // If the server does not know the store, the dialog offers only ok, and ok
					    // ends the process.
					    if(res.appInfo == null){
					    	AlertDialog.Builder builder = new AlertDialog.Builder(MOMLStandaloneActivity.this);
							builder.setMessage(JalnovexApplication.getCurrentActivity().getString(R.string.no_storeid));
							builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									System.exit(0);
								}
							});
							
							builder.show();
					    } else {
					    	url = res.appInfo.appurl;
						    getMomlView().getRoot().runScript("saveVariable.storeid = '"+quoteScriptValue(res.appInfo.storeId)+"'");
							getMomlView().getRoot().runScript("userVariable.storeid = '"+quoteScriptValue(res.appInfo.storeId)+"'");
							getMomlView().getRoot().runScript("userVariable.itemid = '"+quoteScriptValue(itemId)+"'");
							getMomlView().getRoot().runScript("userVariable.storeIntro = '"+quoteScriptValue(res.appInfo.storeIntroImage)+"'");
							// The id the server returned is written here as part of the variable
							// name.
							getMomlView().getRoot().runScript("saveVariable.refer."+res.appInfo.storeId+"= '"+quoteScriptValue(ruid)+"'");
							getMomlView().getRoot().runScript("userVariable.runData = '"+quoteScriptValue(runData)+"'");
							
							// template and theme ids are the 5th and 6th path parts of the app url
							String[] urlComps = url.split("/");
							String templateId = urlComps[4];
							String themeId = urlComps[5].replace("applicationInfo.", "").replace(".xml", "");
							loadApplication("https://ca.jalnovex.example/template/applicationInfo.jsp?templateId=" + templateId + "&themeId=" + themeId + "&useUpdateInfo=true&standalone=true");
							Log.d("MOML", "https://ca.jalnovex.example/template/applicationInfo.jsp?templateId=" + templateId + "&themeId=" + themeId + "&useUpdateInfo=true&standalone=true");
							
							// The overlay goes after a fixed ten seconds, not when loading reports
							// completion.
							new Handler().postDelayed(new Runnable() {
					            @Override public void run() {
					                getMomlView().removeView(updateInfoView);
					                getMomlView().setVisibility(View.VISIBLE);
					            }
					        }, 10000);
					    }

					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						// nothing will load: the overlay goes and the failure is said
						getMomlView().removeView(updateInfoView);
						new AlertDialog.Builder(MOMLStandaloneActivity.this).setMessage("["+ storeId + "]" + getString(R.string.appinfo_fail)).setPositiveButton("ok", null).show();
					}
				});
				
				// Tagged so that the request can be cancelled by that tag through the
				// application's queue.
				JalnovexApplication.getRequestQueue().add(request).setTag("appInfoRequest");	
			} else {
				// With a url already in the bundle, the store variables come from the bundle and
				// no server request is made.
				getMomlView().getRoot().runScript("saveVariable.storeid = '"+quoteScriptValue(storeId)+"'");
				getMomlView().getRoot().runScript("userVariable.storeid = '"+quoteScriptValue(storeId)+"'");
				getMomlView().getRoot().runScript("userVariable.storeIntro = '"+quoteScriptValue(storeIntro)+"'");
				getMomlView().getRoot().runScript("userVariable.runData = '"+quoteScriptValue(runData)+"'");
				
				String[] urlComps = url.split("/");
				String templateId = urlComps[4];
				String themeId = urlComps[5].replace("applicationInfo.", "").replace(".xml", "");
				String useUpdateInfo = "true";
				String reqUrl = urlComps[0] + "//" + 
								urlComps[2] + "/" + 
								urlComps[3] + "/applicationInfo.jsp?" + 
								"templateId=" 	+ templateId + "&" + 
								"themeId=" 		+ themeId + "&" + 
								"useUpdateInfo=" + useUpdateInfo + "&" + 
								"standalone=true";
				Log.d("D/MOML", reqUrl);
				
				setUpdateInfoProgress(20, "loading resources");
				loadApplication(reqUrl);
				
				new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
		                getMomlView().removeView(updateInfoView);
		                getMomlView().setVisibility(View.VISIBLE);
                    }
                }, 10000);
			}
			
			// These lines run in both load branches right after loading starts; in the fetch
			// branch that is before the server replies.
			getMomlView().getRoot().runScript("userVariable.groupId = '"+quoteScriptValue(groupId)+"'");
			getMomlView().getRoot().runScript("userVariable.standalone = true");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Every result is passed to the three component handlers in turn and then to the base
		// class.
		QrCodeReader.onActivityResult(this, requestCode, resultCode, data);
		CropImage.onActivityResult(this, requestCode, resultCode, data);
		MultiPhotos.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
        // The receiver is still registered here only if its completion broadcast never arrived.
        if(mUpdateInfoBroadcastReceiver != null)
			unregisterReceiver(mUpdateInfoBroadcastReceiver);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		isRunning = false;
		try {
			// Stops push delivery while the activity is in the background; a failure is only
			// printed.
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mGcmMessageBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
						    	
		// The first call reads the script text stored in userVariable.onPause, and the second call
		// runs that text.
		String momlOnPause = getMomlView().getRoot().runScript("userVariable.onPause");
		getMomlView().getRoot().runScript(momlOnPause);
		
	}

	@Override
	public void onResume(){
		// Push delivery is registered before the MOML resume script runs, and the base class's
		// onResume is called last.
		isRunning = true;
		
		try {
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
					mGcmMessageBroadcastReceiver, 
					new IntentFilter("gcmMessageReceived"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		    	
		if (bundle != null && bundle.getBoolean(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND, false)) {
			// The flag is removed before the bundle is handed on, so a background push is
			// delivered only once even if the activity resumes again.
			bundle.remove(JalnovexApplication.PUSH_MESSAGE_FROM_BACKGROUND);
			PushObjectComponent.setAppInfo(bundle);
			PushObjectComponent.getObject(getMomlView()).onResume();
		}
		// As in onPause, the stored script text is read first and then run.
		String momlOnResume = getMomlView().getRoot().runScript("userVariable.onResume");
		getMomlView().getRoot().runScript(momlOnResume);
		
		super.onResume();
	}
	
	/**
     * update info progress set
     */
    private void setUpdateInfoProgress(int progress, String text){
    	// Callers are the receivers and the Volley callbacks, which run on the main thread, as a
    	// change to a view needs.
    	progressText.setText(text);
    }

    /**
     * escapes a value for use inside a single-quoted script string
     */
    private static String quoteScriptValue(String value){
    	// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
    	// are not doubled again: it's becomes it\'s. A null value becomes the text "null".
    	return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}
