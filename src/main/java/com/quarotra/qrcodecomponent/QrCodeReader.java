/*
 * Provides a MOML object component named "qrcode" whose read and readAll methods launch the zxing
 * CaptureActivity for a result. The scan answer is delivered later through a script callback, not
 * through the return value. The hosting activity must forward its onActivityResult to the static
 * method, which passes it to every registered reader bound to that activity. The static instances
 * list is shared by all readers: construction adds each one, and initBase passes the list to
 * Util.removeAtDestroy.
 */
package com.quarotra.qrcodecomponent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;
import com.jalnovex.contact.client.component.Util;

import java.util.ArrayList;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class QrCodeReader extends DefaultObjectComponent {

	private final static String DEFAULT_NAME ="qrcode";

	/**
	 * Only results carrying this request code are treated as scans; others are ignored.
	 */
	private final static int QR_READ_ACTIVITY_REQUEST_CODE = 1511;

	private static ArrayList<QrCodeReader> instances = new ArrayList<QrCodeReader>();

	public static void register(MOMLView momlView, Activity activity){
		momlView.registerObjectComponent(QrCodeReader.class.getName(), DEFAULT_NAME, "", activity);
	}

	/**
	 * If several readers share one activity, each receives the result and runs its own stored
	 * callback.
	 */
	public static void onActivityResult(Activity activity,
                                        int requestCode, int resultCode,
                                        Intent data) {
		for(int i=0;i<instances.size();i++){
			QrCodeReader reader = instances.get(i);
			if(activity == reader.getActivity()){
				reader.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private String scanResult;
	private String mCallback;

	public QrCodeReader(){
		instances.add(this);
	}

	@Override
	public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
		super.initBase(context, base, userObj, obj);
		Util.removeAtDestroy(userObj, instances, this);
	}

	/**
	 * Exposes read and readAll as script-callable methods on the "qrcode" object.
	 */
	@Override
	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo(
				DEFAULT_NAME, "1.0.0", "1.0.0", "",
				getBase().getObjectApiInfo());
		objectApiInfo.registerMethod("read",
				null, 1, "1.0.0",
				"1.0.0", "");
		objectApiInfo.registerMethod("readAll",
				null, 1, "1.0.0",
				"1.0.0", "");
		return objectApiInfo;
	}

	public String read(String callback) {
		// Only the most recent callback is kept, so a second read before the first returns
		// redirects the result.
		mCallback = callback;
		return startCaptureActivity("QR_CODE_MODE");
	}

	public String readAll(String callback) {
		mCallback = callback;
		return startCaptureActivity("ALL");
	}

	private String startCaptureActivity(String scanMode) {
		scanResult = null;

		Activity activity = getActivity();

		Intent intent = new Intent(activity, CaptureActivity.class);
		// QR_CODE_MODE limits CaptureActivity to QR codes; ALL is passed as the mode for readAll.
		intent.putExtra("SCAN_MODE", scanMode);

		activity.startActivityForResult(intent,
				QrCodeReader.QR_READ_ACTIVITY_REQUEST_CODE);
		// Returns at once with ""; the scanned text reaches the script later through the callback.
		return "";
	}

	private Activity getActivity(){
		// userObj is the object given to initBase and is cast directly to the hosting Activity.
		return (Activity) userObj;
	}

	public MOMLView getMomlView(){
		if(userObj instanceof IMOMLBaseActivityProxy){
			return ((IMOMLBaseActivityProxy)userObj).getMomlView();
		}

		return null;
	}

	private void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == QR_READ_ACTIVITY_REQUEST_CODE) {
			// The outcome depends on whether data came back: the SCAN_RESULT extra is passed on
			// when present, otherwise the literal "fail" is passed.
			if (data != null) {
				scanResult = data.getStringExtra("SCAN_RESULT");
				MOMLHelper.runFunction(getMomlView().getRoot(),
						mCallback, scanResult);
			} else {
				MOMLHelper.runFunction(getMomlView().getRoot(),
						mCallback, "fail");
			}
		}
	}

}
