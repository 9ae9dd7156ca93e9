/*
 * Lets a script pick one or more images and get back their paths as an XML string, optionally with
 * a resized JPEG copy of each one written to the app's cache directory. open (or openMaxSize)
 * stores the callback name, type, quality and size limit, then starts the image selector with a
 * fixed request code. The host activity must forward its results to the static onActivityResult,
 * which hands each result to the components owned by that activity. On OK, the instance builds the
 * XML, starts one Picasso load per image when a type is set, and calls the script callback without
 * waiting for the saves. remainCount and targets are shared with the load callbacks, which write
 * files on their own threads, and isCompleted reads remainCount.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MultiPhotos extends DefaultObjectComponent {

    private static final String TAG = MultiPhotos.class.getSimpleName();
    /**
     * Every constructed component adds itself here, and initBase hands the same list to
     * Util.removeAtDestroy. The static onActivityResult scans it to find the components whose
     * activity got the result.
     */
    private static ArrayList<MultiPhotos> instances = new ArrayList<MultiPhotos>();
    private static final String DEFAULT_NAME = "multiPhotos";

    /**
     * Lets an instance tell the selector's result apart from other results the host forwards to
     * it.
     */
    private static final int MULTIPHOTOS_ACTIVITY_REQUEST_CODE = 4451;

    /**
     * Passed to selector.origin so earlier picks show as already selected. It is replaced by each
     * OK result's list and emptied by clearSelected.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Holds each pending Picasso target until its load succeeds or fails, when the target removes
     * itself.
     */
    private ArrayList<Target> targets = new ArrayList<>();
    private int activityResult;
    /**
     * Saves still pending. It goes up by one for each image loaded in a resizing mode and down by
     * one when that image is saved or fails, and it is reset to 0 at each OK result.
     */
    private int remainCount;
    /**
     * Name of the script function that receives either "cancel" or the XML result.
     */
    private String mCallback;
    /**
     * -1 means no size was given, and open() turns it into 1024. openMaxSize() sets an explicit
     * value, or 0 to keep full size. It is reset to -1 after each result, cancel included, so a
     * later plain open() gets 1024 again.
     */
    private int mMaxSize = -1;
    /**
     * JPEG quality passed to Bitmap.compress. open sets 60 when no quality is given.
     */
    private int mQuality;
    /**
     * "" means no copies are made. "centercrop" and "freeform" (any case) choose a resize mode,
     * and any other value lists the image with an empty saved path.
     */
    private String mType;
    /**
     * If set, it is quit as soon as the selector's result arrives.
     */
    private ModalLooper modalLooper;


    /**
     * Registration in instances happens here, before initBase runs, so the static dispatcher can
     * reach this object.
     */
    public MultiPhotos() {
        instances.add(this);
        mSelectPath = new ArrayList<>();
    }

    @Override
    public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
        super.initBase(context, base, userObj, obj);
        Util.removeAtDestroy(userObj, instances, this);
    }


    /**
     * The argument counts match the Java signatures: 4 for open, 5 for openMaxSize and none for
     * the others.
     */
    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo(DEFAULT_NAME, "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        objectApiInfo.registerMethod("open", null, 4, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("openMaxSize", null, 5, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("isCompleted", null, 0, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("clearSelected", null, 0, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("canOpenMaxSize", null, 0, "1.0.0", "1.0.0", "");
        return objectApiInfo;
    }

    /**
     * Makes the class available to scripts under the name "multiPhotos".
     */
    public static void register(MOMLView momlview, Activity activity) {
        momlview.registerObjectComponent(MultiPhotos.class.getName(), DEFAULT_NAME, "", activity);
    }

    /**
     * Every matching instance receives the result, and each one checks the request code itself.
     * Instances whose userObj is not an Activity compare as null and are skipped unless a null
     * activity is passed.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < instances.size(); i++) {
            MultiPhotos multiPhotos = instances.get(i);
            if (activity == multiPhotos.getActivity()) {
                multiPhotos.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns null when userObj is not an Activity. open and the result handling both depend on
     * this value.
     */
    public Activity getActivity() {
        if (userObj instanceof Activity) {
            return (Activity) userObj;
        }
        return null;
    }

    public MOMLView getMomlView() {
        if (userObj instanceof IMOMLBaseActivityProxy) {
            return ((IMOMLBaseActivityProxy) userObj).getMomlView();
        }
        return null;
    }

    public void clearSelected() {
        if (null != mSelectPath) {
            mSelectPath.clear();
        }
    }

    /**
     * Before any result, remainCount is 0, so this already returns "true". After a batch of three
     * centercrop images it returns "false" until all three loads have finished or failed.
     */
    public String isCompleted() {
        return remainCount <= 0 ? "true" : "false";
    }

    /**
     * Always "true", which tells scripts that openMaxSize is available.
     */
    public String canOpenMaxSize() {
        return "true";
    }

    /**
     * An empty maxSize gives 0, which means no cap. A non-numeric value throws
     * NumberFormatException before the picker opens.
     */
    public String openMaxSize(String type, String selectionMode, String callback, String quality, String maxSize) {
        if (maxSize != null && !maxSize.isEmpty()) {
            mMaxSize = Integer.parseInt(maxSize);
        } else {
            mMaxSize = 0;
        }
        // Because mMaxSize is no longer -1 at this point, open keeps the value set here.
        open(type, selectionMode, callback, quality);
        return "true";
    }

    /**
     * Example: open("freeform", "5", "cb", "") uses mMaxSize 1024 if no size was set, allows up to
     * 5 picks in multi mode and sets quality 60. An empty callback returns "false" without
     * starting the selector. A non-numeric selectionMode or quality throws NumberFormatException.
     */
    public String open(String type, String selectionMode, String callback, String quality) {
        // This conversion runs before the callback check, so an early "false" return still leaves
        // 1024 in mMaxSize.
        if (mMaxSize == -1) {
            mMaxSize = 1024;
        }
        if (callback == null || callback.isEmpty()) {
            return "false";
        }
        mCallback = callback;
        if (type == null || type.isEmpty()) {
            mType = "";
        } else {
            mType = type;
        }

        int nSelectionMode = 1;
        if (selectionMode != null && !selectionMode.isEmpty()) {
            nSelectionMode = Integer.parseInt(selectionMode);
        }

        if (quality != null && !quality.isEmpty()) {
            mQuality = Integer.parseInt(quality);
        } else {
            mQuality = 60;
        }

        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(true);
        selector.count(nSelectionMode);
        // A count of 1 switches the selector to single mode, and any other value uses multi mode
        // with that count as the limit.
        if (nSelectionMode == 1) {
            selector.single();
        } else {
            selector.multi();
        }
        selector.origin(mSelectPath);
        // The result arrives later through the static onActivityResult with this request code.
        selector.start(getActivity(), MULTIPHOTOS_ACTIVITY_REQUEST_CODE);

        return "true";
    }

    /**
     * Serializes the element without a declaration or indentation, removes the platform line
     * separators, then puts a utf-8 declaration and a newline in front. If the transform fails,
     * the message is printed and the declaration is returned with whatever had already been
     * written.
     */
    private static String nodeToString(Node node) {
        StringWriter writer = new StringWriter();
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.transform(new DOMSource(node), new StreamResult(writer));
        } catch (TransformerException te) {
            System.out.println("nodeToString Transformer Exception");
        }
        String strNode = writer.toString();
        String strSep = System.getProperty("line.separator");
        strNode = strNode.replace(strSep, "");
        strNode = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + strNode;
        return strNode;
    }


    /**
     * Runs only for the selector's request code. It answers the script callback right away and
     * clears the size limit afterwards, whether the result was OK or not.
     */
    private void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MULTIPHOTOS_ACTIVITY_REQUEST_CODE) {

            if (modalLooper != null) {
                modalLooper.quit();
            }

            activityResult = resultCode;

            // Any result other than RESULT_OK, such as the user backing out, sends "cancel" and
            // leaves the previous selection in place.
            if (activityResult != Activity.RESULT_OK) {
                MOMLHelper.runFunction(getMomlView().getRoot(), mCallback, "cancel");
            } else {
                // The "select_result" extra holds the chosen paths. It replaces mSelectPath, so
                // the next open preselects these images.
                mSelectPath = data.getStringArrayListExtra("select_result");
                try {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = docFactory.newDocumentBuilder();
                    Document doc = documentBuilder.newDocument();
                    // The result looks like
                    // <DATA><images><oimage>storage:/a.jpg</oimage><image>storage:/cache/a.jpg</image></images></DATA>,
                    // with one images element per picked path.
                    Element rootElement = doc.createElement("DATA");
                    doc.appendChild(rootElement);
                    // Counts only this batch. The callback runs right after the loop and may fire
                    // before the background saves finish, so isCompleted shows when the copies
                    // exist.
                    remainCount = 0;
                    for (final String path : mSelectPath) {
                        Element images = doc.createElement("images");
                        rootElement.appendChild(images);
                        Element oimage = doc.createElement("oimage");
                        images.appendChild(oimage);
                        Element image = doc.createElement("image");
                        images.appendChild(image);

                        // Stays empty when no type is set, so the image element then holds just
                        // "storage:".
                        String savedPath = "";

                        if (mType == null || mType.isEmpty()) {
                            //NOP
                        } else {

                            // Only the last path segment is kept. For "/sdcard/DCIM/a.jpg",
                            // fileName is "a.jpg" and savedPath is "<cacheDir>/a.jpg", so two
                            // picks with the same file name share one copy.
                            String fileName = Uri.fromFile(new File(getActivity().getCacheDir(), path)).getLastPathSegment();
                            final String pathName = getActivity().getCacheDir().getAbsolutePath();
                            savedPath = pathName + "/" + fileName;

                            Log.i("image load", "image save start >>>" + path + ",," + savedPath);

                            // On load, the bitmap is written as JPEG on a new thread, after which
                            // the target removes itself and decrements remainCount. On failure, it
                            // does the same without writing a file.
                            Target target = new Target() {
                                @Override
                                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // Inside the Runnable, "this" would refer to the Runnable
                                    // itself, so the target is captured here for the removal.
                                    final Target loadedTarget = this;
                                    new Thread(new Runnable() {

                                        public void run() {
                                            File myImageFile = new File(pathName, fileName);
                                            FileOutputStream output = null;
                                            try {
                                                output = new FileOutputStream(myImageFile);
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, mQuality, output);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                if (null != output) {
                                                    try {
                                                        output.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            targets.remove(loadedTarget);
                                            remainCount--;
                                            Log.i("image load", "image saved to >>>" + myImageFile.getAbsolutePath() + ",," + targets.size() + ",," + myImageFile.length());
                                        }
                                    }).start();
                                }


                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    Log.i("image load", "placeHolderDrawable");
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    Log.i("image load", "onBitmapFailed");
                                    targets.remove(this);
                                    remainCount--;
                                }
                            };


                            // The count rises before the load starts, so the decrement in either
                            // callback always pairs with it.
                            if (mType.equalsIgnoreCase("centercrop")) {
                                remainCount++;
                                // A max size of 0 becomes the image's short side, so the square
                                // keeps full size.
                                int size = mMaxSize;
                                if (size == 0) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(path, options);
                                    size = Math.min(options.outWidth, options.outHeight);
                                }
                                // Paths starting with "/" are loaded as files, and anything else
                                // is handed to Picasso as a string.
                                if (path.startsWith("/")) {
                                    File imageFile = new File(path);
                                    // onlyScaleDown keeps images smaller than size from being
                                    // enlarged, and centerCrop fills the square by trimming the
                                    // long side.
                                    Picasso.with(context).load(imageFile).resize(size, size).onlyScaleDown().centerCrop().into(target);
                                } else {
                                    Picasso.with(context).load(path).resize(size, size).onlyScaleDown().centerCrop().into(target);
                                }

                                //既にtargetがGCで消されていたり、メモリ不足等が発生した場合にも
                                //onBitmapLoadedが呼ばれないことがあるため
                                //Targetを保持するようにする。
                                targets.add(target);
                            } else if (mType.equalsIgnoreCase("freeform")) {
                                remainCount++;

                                // inJustDecodeBounds fills in only outWidth and outHeight without
                                // decoding the pixels.
                                File imageFile = new File(path);
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, options);
                                int imageHeight = options.outHeight;
                                int imageWidth = options.outWidth;
                                int resWidth = 0, resHeight = 0;

                                // Only the long side is capped and 0 is passed for the other, so
                                // Picasso keeps the aspect ratio: 4000x3000 with mMaxSize 1024
                                // gives resize(1024, 0), about 1024x768. A max size of 0 becomes
                                // the image's own long side, so nothing shrinks.
                                int maxSize = mMaxSize;
                                // A size larger than the long side is reduced to it, for example
                                // 800x600 with 1024 gives resize(800, 0). A portrait 3000x4000
                                // image with 1024 gives resize(0, 1024).
                                if (imageWidth > imageHeight) {
                                    if (maxSize == 0) {
                                        maxSize = imageWidth;
                                    } else if (maxSize > imageWidth) {
                                        maxSize = imageWidth;
                                    }
                                    resWidth = maxSize;
                                } else if (imageWidth < imageHeight) {
                                    if (maxSize == 0) {
                                        maxSize = imageHeight;
                                    } else if (maxSize > imageHeight) {
                                        maxSize = imageHeight;
                                    }
                                    resHeight = maxSize;
                                } else {
                                    if (maxSize == 0) {
                                        maxSize = imageWidth;
                                    }
                                    resWidth = maxSize;
                                    resHeight = maxSize;
                                }

                                if (path.startsWith("/")) {
                                    Picasso.with(context).load(imageFile).resize(resWidth, resHeight).onlyScaleDown().into(target);
                                } else {
                                    Picasso.with(context).load(path).resize(resWidth, resHeight).onlyScaleDown().into(target);
                                }

                                //既にtargetがGCで消されていたり、メモリ不足等が発生した場合にも
                                //onBitmapLoadedが呼ばれないことがあるため
                                //Targetを保持するようにする。
                                targets.add(target);
                            }
                        }

                        // The oimage element always holds the picked path, and image holds the
                        // cache copy's path. Both are prefixed with "storage:".
                        oimage.appendChild(doc.createTextNode("storage:" + path));
                        image.appendChild(doc.createTextNode("storage:" + savedPath));
                    }
                    MOMLHelper.runFunction(getMomlView().getRoot(), mCallback, nodeToString(rootElement));
                } catch (Exception e) {
                    // A failure while building the XML is logged and calls the script with "cancel".
                    Log.d(TAG, String.valueOf(e));
                    MOMLHelper.runFunction(getMomlView().getRoot(), mCallback, "cancel");
                }
            }
            mMaxSize = -1;
        }
    }


}
