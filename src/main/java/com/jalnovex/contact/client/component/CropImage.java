/*
 * Lets a MOML script crop a stored image with the system crop action, blocking the script until
 * the crop screen returns. openWithParameters builds the crop intent with an output file in the
 * external cache, starts it for a result, and then waits in a ModalLooper. The host activity must
 * forward its results to the static onActivityResult, which passes them to every live instance
 * bound to that activity. There, a matching request code records the result code and quits the
 * looper, and the blocked call returns either the output path or "fail". Each instance joins the
 * static instances list in its constructor and is handed to Util.removeAtDestroy in initBase.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class CropImage extends DefaultObjectComponent {
	private static final String TAG = CropImage.class.getSimpleName();

	private static final String DEFAULT_NAME = "crop";
	/**
	 * Marks the crop result among the host activity's results; the instance callback ignores every
	 * other code.
	 */
	private static final int CROP_ACTIVITY_REQUEST_CODE = 3859;

	//=== static instance
	
	private static ArrayList<CropImage> instances = new ArrayList<CropImage>();

	//=== register
	
	public static void register(MOMLView view, Activity activity) {
		view.registerObjectComponent(CropImage.class.getName(), DEFAULT_NAME, "", activity);
	}

	/**
	 * Every instance whose activity matches receives the call, and each one filters by request
	 * code itself.
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		for (int i=0; i<instances.size(); i++) {
			CropImage crop = instances.get(i);
			if (activity == crop.getActivity()) {
				crop.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	//=== local looper

	private ModalLooper modalLooper;
	/**
	 * Written by the result callback before the looper quits, then read once loopWait returns.
	 */
	private int activityResult;
	
	//=== public interface
	
	public CropImage() {
		instances.add(this);
	}
	
	@Override
	public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
		super.initBase(context, base, userObj, obj);
		Util.removeAtDestroy(userObj, instances, this);
	}
	
	@Override
	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo(
			DEFAULT_NAME, "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		
		objectApiInfo.registerMethod("open", null, 1, "1.0.0", "1.0.0", "");
		// Maps the four-argument form of "open" to openWithParameters.
		objectApiInfo.registerMethod("open", "openWithParameters", 4, "1.0.0", "1.0.0", "");
		
		return objectApiInfo;
	}
	
	public Activity getActivity() {
		if (userObj instanceof Activity)
			return (Activity)userObj;
		return null;
	}
	
	/** open(), openWithParameters()
	 * open an image to crop. return crop image path
	 * @param uri Must start with "storage:///"
	 */
	public String open(String uri) {
		// Width and height of 0 and an empty aspect ratio add no size or aspect extras.
		return openWithParameters(uri, 0, 0, "");
	}
	
	/** open(), openWithParameters()
	 * open an image to crop. return crop image path
	 * @param uri Must start with "storage:///"
	 * @param width output's width, if ignore them, input them 0
	 * @param height output's height, if ignore them, input them 0
	 * @param aspectRatio if is "square", crop a square image, if ignore them, input them ""
	 */
	public String openWithParameters(String uri, int width, int height, String aspectRatio) {
		// Guards against reentry: a crop already waiting makes a second call return "" at once.
		if (modalLooper != null)
			return "";
		
		if(uri.startsWith("storage:"))uri = uri.replace("storage:", "file://");
		// Takes the last four characters as the extension, giving ".jpg" from "a.jpg"; a uri
		// shorter than four characters throws.
		String ext = uri.substring(uri.length() - 4, uri.length());
		Uri inputUri = Uri.parse(uri);
		String savePath = getActivity().getExternalCacheDir().getPath() + "/" + DEFAULT_NAME;
		Util.makeDirectory(savePath);
		
		String filename = Util.fileName()+ext;
		String outputUri = "file://" + savePath + "/" + filename;

		Uri saveUri = Uri.parse(outputUri);
		// Removes any existing file with that name so the crop writes to a fresh file.
		Util.deleteFile(savePath + "/" + filename);
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		
		// Both must be positive, so with a width of 200 and a height of 0, neither output size
		// extra is added.
		if (width > 0 && height > 0) {
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", height);
		}
		
		if (aspectRatio.equalsIgnoreCase("square")) {
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
		}
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
		
	    // The looper is created before startActivityForResult so that a result arriving early can
	    // still find it and quit it.
	    modalLooper = new ModalLooper();
		getActivity().startActivityForResult(intent , CROP_ACTIVITY_REQUEST_CODE);
		
	    modalLooper.loopWait();
	    modalLooper = null;
	    
	    // Returns a path such as "<cache>/crop/<name>.jpg" when the result is RESULT_OK, and
	    // "fail" for a cancel or any other result.
	    return activityResult == Activity.RESULT_OK ? (savePath + "/" + filename) : "fail";
	}

	//=== internal
	
	private void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is stored before quit is called, so openWithParameters sees it as soon
		// as loopWait returns.
		if (requestCode == CROP_ACTIVITY_REQUEST_CODE) {
			activityResult = resultCode;
			if (modalLooper != null)
				modalLooper.quit();
		}
	}
}
