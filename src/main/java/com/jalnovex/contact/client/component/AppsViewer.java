/*
 * Lets MOML scripts open an application screen, close it, or flag the main screen for refresh,
 * through three registered methods that act on the host activity held in userObj. loadApplication
 * turns the given URL into a full URL with getFullUrl and starts MOMLAppActivity with an intent
 * carrying that URL, the store details, a device token and run data. closeApplication brings the
 * main activity's class back to the front and finishes the current activity. A second path guesses
 * what content a URL holds. For http and storage URLs, checkAvailable reads up to the first 32 KB
 * on a worker thread and waits at most about 5 s, then estimateOpenType classifies the text by
 * whichever known tag appears first. Other URLs are judged by their suffix alone.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.content.Intent;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.JalnovexApplication;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class AppsViewer extends DefaultObjectComponent {
	/**
	 * Labels returned by estimateOpenType and checkAvailable, with APPLICATION also sent as the
	 * "openType" extra; ERROR means the read failed or did not finish in time.
	 */
	public class OpenType {
		public static final String ERROR = "error";
		public static final String UNKNOWN = "unknown";
		public static final String HTML = "html";
		public static final String MOMLUI = "momlui";
		public static final String APPLICATION = "application";
	}

	@Override
	public ObjectApiInfo getObjectApiInfo() {
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo(
				"appsviewer", "1.0.0", "1.0.0", "", getBase());

		// The third argument matches each method's parameter count: six for loadApplication and
		// zero for the other two.
		objectApiInfo.registerMethod("loadApplication", 
				null, 6, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("runMainLogin", 
				null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("closeApplication", 
				null, 0, "1.0.0", "1.0.0", "");
		
		return objectApiInfo;
	}

	public Activity getActivity() {
		// Returns null for a host that is not an Activity, whereas loadApplication and
		// closeApplication cast userObj directly and would throw ClassCastException instead.
		if (userObj instanceof Activity)
			return (Activity) userObj;
		return null;
	}

	public MOMLView getMomlView() {
		if (userObj instanceof IMOMLBaseActivityProxy)
			return ((IMOMLBaseActivityProxy) userObj).getMomlView();
		return null;
	}
	
	String getFullUrl(String url) {
		String fullUrl;

		if (!(url.startsWith("http://")
				|| url.startsWith("https://")
				|| url.startsWith("embed:/")
				|| url.startsWith("storage:/")))
			fullUrl = "http://" + url;
		else
			fullUrl = url;
		
		return fullUrl;
	}

	String estimateOpenType(String text) {
		String openType = OpenType.UNKNOWN;
		
		// 00 check text is valid
		if(text != null){
			// Uppercasing makes the tag search case-insensitive; Locale.ENGLISH keeps the mapping
			// independent of the device locale.
			text = text.toUpperCase(Locale.ENGLISH);
			// 02 check application/moml/html
			int indexApp = text.indexOf("<APPLICATIONINFO".toUpperCase(Locale.ENGLISH));
			int indexMomlUi = text.indexOf("<UILAYOUT".toUpperCase(Locale.ENGLISH));
			int indexHtml = text.indexOf("<HTML".toUpperCase(Locale.ENGLISH));
			
			// The tag found earliest wins, so "<html><uilayout" gives indexHtml 0 and indexMomlUi
			// 6, which yields HTML; with none of the three tags present, or with null text, the
			// result stays UNKNOWN.
			if(indexApp >= 0 && 
					(indexMomlUi < 0 || indexApp < indexMomlUi) && 
					(indexHtml < 0 || indexApp < indexHtml))
				openType = OpenType.APPLICATION;
			else if(indexMomlUi >= 0 && 
					(indexApp < 0 || indexMomlUi < indexApp) && 
					(indexHtml < 0 || indexMomlUi < indexHtml))
				openType = OpenType.MOMLUI;
			else if(indexHtml >= 0 && 
					(indexApp < 0 || indexHtml < indexApp) && 
					(indexMomlUi < 0 || indexHtml < indexMomlUi))
				openType = OpenType.HTML;
		}
		
		return openType;
	}
	
	/*
	 * check type of url (http, storage, or a direct path)
	 * 01 create inputStream from path
	 * 02 read text content of inputStream
	 * 03 check application/moml/html 
	 */
	
	String checkAvailable(final String url) {
 		String fullUrl = url;
		
		// One-element arrays let the anonymous worker thread write results back, because captured
		// locals must be effectively final.
		final String[] result = new String[1];
		// 01 create inputStream from path
		if (fullUrl.startsWith("http")) {
			result[0] = OpenType.ERROR;
			final String finalFullUrl = fullUrl;
			
			final Object syncObject = new Object();
			final boolean[] errorConnect = new boolean[] { true };
			
			// The caller holds the lock before starting the worker, so the worker's notify cannot
			// run until wait has released the lock, and the notification cannot be missed.
			synchronized(syncObject) {
				(new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							URL url = new URL(finalFullUrl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(5000);
							conn.setReadTimeout(5000);
							conn.connect();
	
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								result[0] = OpenType.UNKNOWN;
								// 01 create inputStream from path
								InputStream is = new BufferedInputStream(conn.getInputStream());
								// 02 read text content of inputStream
								byte[] charByte = new byte[32 * 1024]; //32kb
								// A single read returns at most 32 KB and possibly fewer bytes;
								// for an empty body it returns -1, the String constructor throws,
								// and the caught exception leaves the result at UNKNOWN.
								int len = is.read(charByte); // read first 32kb
								String text = new String(charByte, 0, len);
								result[0] = estimateOpenType(text);
								errorConnect[0] = false;
							}
	
							conn.disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
		
						// The lock is taken only to notify, so the caller takes it back as soon as its
						// 5 s wait ends, even while the request is still under way.
						synchronized(syncObject) {
							syncObject.notify();
						}
					}
				})).start();
		
				try {
					// The method returns after notify or after 5 s, whichever comes first; on
					// timeout it returns whatever result[0] holds at that moment, and the worker
					// may still write to it later.
					syncObject.wait(5 * 1000); // 5s
				} catch (InterruptedException e) {}
			}
		} else if (fullUrl.startsWith("storage:")) {
			result[0] = OpenType.ERROR;
			// Only the "storage:" scheme text is removed, so "storage:/data/a.xml" is opened as
			// the file path "/data/a.xml".
			final String finalFullUrl = fullUrl.substring("storage:".length());
			final Object syncObject = new Object();
			final boolean[] errorConnect = new boolean[] { true };
			
			synchronized(syncObject) {
				(new Thread(new Runnable() {
					@Override
					public void run() {
						// Unlike the http branch, the worker holds the lock for the whole file
						// read, so the caller's timed wait cannot return until the read finishes,
						// even after 5 s.
						synchronized(syncObject) {
							try {
								// UNKNOWN is set before the file is opened, so a missing or
								// unreadable file returns UNKNOWN rather than ERROR.
								result[0] = OpenType.UNKNOWN;
								// 01 create inputStream from path
								InputStream is = new BufferedInputStream(new FileInputStream(finalFullUrl));
								// 02 read text content of inputStream
								byte[] charByte = new byte[32 * 1024]; // 32kb
								int len = is.read(charByte); // read first 32kb
								String text = new String(charByte, 0, len);
								result[0] = estimateOpenType(text);
								errorConnect[0] = false;
							} catch (Exception e) {
								e.printStackTrace();
							}
		
							syncObject.notify();
						}
					}
				})).start();
		
				try {
					syncObject.wait(5 * 1000); // 5s
				} catch (InterruptedException e) {}
			}
		} else {
			// Other URLs are classified by a case-sensitive suffix without being read;
			// "applicationInfo.xml" is checked before the generic ".xml", and anything else
			// returns UNKNOWN.
			result[0] = OpenType.UNKNOWN;
			// 02 check application/moml/html
			if(fullUrl.endsWith("applicationInfo.xml"))
				return OpenType.APPLICATION;
			else if(fullUrl.endsWith(".xml"))
				return OpenType.MOMLUI;
			else if(fullUrl.endsWith(".htm") || fullUrl.endsWith(".html"))
				return OpenType.HTML;
		}
		
		return result[0];
	}

	/**
	 * The openType extra is always APPLICATION; the content at the URL is not checked here.
	 */
	public void loadApplication(String url, String name, 
			String storeid, String storeIntro, String deviceToken, String runData) {
		String fullUrl = getFullUrl(url);
		
		Activity activity = (Activity)userObj;
		// With CLEAR_TOP plus SINGLE_TOP, an existing MOMLAppActivity in the task has the
		// activities above it cleared and receives this intent instead of a new instance being
		// created.
		Intent intent = new Intent(JalnovexApplication.getJalnovexApplicationContext(), MOMLAppActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("url", fullUrl);
		intent.putExtra("name", name);
		intent.putExtra("storeId", storeid);
		intent.putExtra("storeIntro", storeIntro);
		intent.putExtra("openType", OpenType.APPLICATION);
		intent.putExtra("deviceToken", deviceToken);
		intent.putExtra("runData", runData);

		activity.startActivity(intent);
	}

	public void closeApplication() {
		Activity activity = (Activity)userObj;
		// CLEAR_TOP brings the existing main activity forward and removes the activities above it,
		// and the current activity is then finished explicitly.
		Intent intent = new Intent(JalnovexApplication.getJalnovexApplicationContext(), 
				JalnovexApplication.getMainActivity().getClass())
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	public void runMainLogin() {
		// Only sets the static flag; no activity is started here, so any refresh happens wherever
		// MainActivity.DO_REFRESH is read.
		MainActivity.DO_REFRESH = true;
	}
}
