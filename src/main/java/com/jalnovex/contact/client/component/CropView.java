/*
 * Hosts an image cropper as a script-facing UI component. onInitialUpdate reads layout properties
 * for crop mode, JPEG quality, maximum size, colors and source, and applies them to the
 * CropImageView built in createView. setSrc loads the picture through Picasso, scaled down to fit
 * mMaxSize. crop starts an asynchronous crop to a JPEG in the activity's cache directory and
 * returns at once; when saving succeeds, the script function named by its argument is run with the
 * saved file's path. createView must run before any setter, since each setter writes to mView.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.fenmevex.moml.component.DefaultUIComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class CropView extends DefaultUIComponent {
	private CropImageView mView;
	private MOMLView momlView;
	private String callbackFunc;
	private int mQuality;
	private int mMaxSize;
	private ModalLooper modalLooper;
	private String saveFile;

	@Override
	public ObjectApiInfo createObjectApiInfo() {
		// Registers the script-callable methods; each takes one argument, matching the
		// one-parameter Java methods below.
		ObjectApiInfo objApiInfo = ObjectApiInfo.createObjectApiInfo("CROP", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		objApiInfo.registerMethod("setSrc", null, 1, "1.0", "1.0", "");
		objApiInfo.registerMethod("setMode", null, 1, "1.0", "1.0", "");
		objApiInfo.registerMethod("setQuality", null, 1, "1.0", "1.0", "");
		objApiInfo.registerMethod("setMaxSize", null, 1, "1.0", "1.0", "");
		objApiInfo.registerMethod("crop", null, 1, "1.0", "1.0", "");
		return objApiInfo;
	}

	public Activity getActivity() {
		return (userObj instanceof Activity) ? (Activity) userObj : null;
	}

	public MOMLView getMomlView() {
		return (userObj instanceof IMOMLBaseActivityProxy) ? ((IMOMLBaseActivityProxy) userObj).getMomlView() : null;
	}

	@Override
	public void onInitialUpdate() {
		super.onInitialUpdate();

		// Each property falls back to a default when absent or empty; color strings go through
		// Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
		String modeAttr = (String)uiObj.getProperty("mode");
		if (modeAttr == null || modeAttr.isEmpty())
			modeAttr = "SQUARE";
		setMode(modeAttr);

		// An empty quality keeps 60, since setQuality ignores null or empty text; otherwise the
		// text must parse as an integer.
		String qualityAttr = (String)uiObj.getProperty("quality");
		if (qualityAttr == null || qualityAttr.isEmpty())
			mQuality = 60;
		setQuality(qualityAttr);

		String maxSizeAttr = (String)uiObj.getProperty("maxSize");
		if (maxSizeAttr == null || maxSizeAttr.isEmpty())
			mMaxSize = 1024;
		setMaxSize(maxSizeAttr);

		String handleColorAttr = (String) uiObj.getProperty("handleColor");
		if (handleColorAttr == null || handleColorAttr.isEmpty())
			handleColorAttr = "#ffffff";
		mView.setHandleColor(Color.parseColor(handleColorAttr));

		String guideColorAttr = (String) uiObj.getProperty("guideColor");
		if (guideColorAttr == null || guideColorAttr.isEmpty())
			guideColorAttr = "#ffffff";
		mView.setGuideColor(Color.parseColor(guideColorAttr));

		String overlayColorAttr = (String) uiObj.getProperty("overlayColor");
		if (overlayColorAttr == null || overlayColorAttr.isEmpty())
			overlayColorAttr = "#aa000000";
		mView.setOverlayColor(Color.parseColor(overlayColorAttr));

		String frameColorAttr = (String) uiObj.getProperty("frameColor");
		if (frameColorAttr == null || frameColorAttr.isEmpty())
			frameColorAttr = "#ffffff";
		mView.setFrameColor(Color.parseColor(frameColorAttr));

		mView.setFrameStrokeWeightInDp(1);
		mView.setGuideStrokeWeightInDp(1);
		mView.setHandleSizeInDp(15);
		mView.setAnimationEnabled(true);
		mView.setAnimationDuration(200);
		String bgColorAttr = (String) uiObj.getProperty("bgColor");
		if (bgColorAttr == null || bgColorAttr.isEmpty())
			bgColorAttr = "#000000";
		mView.setBackgroundColor(Color.parseColor(bgColorAttr));
		mView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
		mView.setGuideShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
		mView.setCropEnabled(true);
		mView.setHandleShadowEnabled(true);

		// The source is loaded last, so the resize in setSrc already uses the maxSize value read
		// above.
		String srcAttr = (String) uiObj.getProperty("src");
		if (srcAttr != null && !srcAttr.isEmpty())
			setSrc(srcAttr);
	}

	@Override
	public View createView(Context context) {
		mView = new CropImageView(context);
		return mView;
	}

	// Configure Cropping Preference
	public void setMode(String mode) {
		// Matching ignores case, and a string matching no branch leaves the current crop mode
		// unchanged. The square mode starts the frame at scale 1.0, the rest at 0.75.
		if (mode.equalsIgnoreCase("square")) {
			mView.setCropMode(CropImageView.CropMode.SQUARE);
			mView.setInitialFrameScale(1.0f);
		}
		else if (mode.equalsIgnoreCase("RATIO_3_4")) {
			mView.setCropMode(CropImageView.CropMode.RATIO_3_4);
			mView.setInitialFrameScale(0.75f);
		}
		else if (mode.equalsIgnoreCase("RATIO_4_3")) {
			mView.setCropMode(CropImageView.CropMode.RATIO_4_3);
			mView.setInitialFrameScale(0.75f);
		}
		else if (mode.equalsIgnoreCase("RATIO_16_9")) {
			mView.setCropMode(CropImageView.CropMode.RATIO_16_9);
			mView.setInitialFrameScale(0.75f);
		}
		else if (mode.equalsIgnoreCase("free")) {
			mView.setCropMode(CropImageView.CropMode.FREE);
			mView.setInitialFrameScale(0.75f);
		}
		else if (mode.equalsIgnoreCase("RATIO_7_3")) {
			mView.setCustomRatio(7, 3);
			mView.setInitialFrameScale(0.75f);
		}
		else if (mode.equalsIgnoreCase("RATIO_9_3")) {
			mView.setCustomRatio(9, 3);
			mView.setInitialFrameScale(0.75f);
		}
	}

	// Set Source Image
	public void setSrc(String src) {
		if (src != null && !src.isEmpty()) {
		    // Every newline and every "storage:" occurrence is removed, so "storage:/sdcard/a.jpg"
		    // becomes "/sdcard/a.jpg". Text then starting with "http" is loaded as a URL, the rest
		    // as a local file.
		    src = src.replace("\n", "").replace("storage:", "");
			if (!src.startsWith("http")) {
				File file = new File(src);
				// The image is fitted inside an mMaxSize square with its aspect ratio kept, and
				// onlyScaleDown leaves smaller images at their own size: with mMaxSize 1024, a
				// 4000x3000 photo loads at 1024x768.
				Picasso
						.with(context)
						.load(file)
						.resize(mMaxSize, mMaxSize)
						.onlyScaleDown()
						.centerInside()
						.into(mView);
			} else {
				Picasso
						.with(context)
						.load(src)
						.resize(mMaxSize, mMaxSize)
						.onlyScaleDown()
						.centerInside()
						.into(mView);
			}
		}
	}

	// Set quality - 0 to 100
	public void setQuality(String quality) {
		if (quality != null && !quality.isEmpty()) {
			mQuality = Integer.parseInt(quality);
		}
	}

	// Set max-size
	public void setMaxSize(String maxSize) {
		if (maxSize != null && !maxSize.isEmpty()) {
			mMaxSize = Integer.parseInt(maxSize);
			mView.setOutputMaxSize(mMaxSize, mMaxSize);
		}
	}

	// Crop Image
	public String crop(String callback) {
		// The callback name is kept in a field because the result arrives later through
		// mSaveCallback, not through the empty string this returns.
		callbackFunc = callback;
		Uri saveUri = createSaveUri();
		saveFile = saveUri.toString();
		// Quality is read here, at crop time, so setQuality calls made after setup still take
		// effect.
		mView.setCompressFormat(Bitmap.CompressFormat.JPEG);
		mView.setCompressQuality(mQuality);
		mView.startCrop(saveUri,	mCropCallback, mSaveCallback);

		return "";
	}

	private final CropCallback mCropCallback = new CropCallback() {
		// The cropped bitmap itself is not used; only the saved file reaches the script.
		@Override
		public void onSuccess(Bitmap cropped) {
		}
		@Override
		public void onError() {
			// A waiting ModalLooper, if one is set, is released so its loopWait returns.
			if (modalLooper != null)
				modalLooper.quit();
			saveFile = "";
		}
	};

	private final SaveCallback mSaveCallback = new SaveCallback() {
		@Override
		public void onSuccess(Uri outputUri) {
			saveFile = saveFile.replace("file://","");
			MOMLHelper.runFunction(getMomlView().getRoot(), callbackFunc, saveFile);
			if (modalLooper != null)
				modalLooper.quit();
		}

		@Override
		public void onError() {
			if (modalLooper != null)
				modalLooper.quit();
			// On a save failure the script function is not run, and saveFile is cleared.
			saveFile = "";
		}
	};

	private Uri createSaveUri() {
		// The name is the current time in whole seconds, so two crops within the same second write
		// to the same file.
		long seconds = System.currentTimeMillis()/1000;
		return Uri.fromFile(
				new File(
						getActivity().getCacheDir(),
						seconds + ".jpg"
				)
		);

	}
}
