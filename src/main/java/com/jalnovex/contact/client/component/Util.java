/*
 * Bridges MOML page scripts to Android features: each method registered in createObjectApiInfo can
 * be called from a script under the "util" object, and many of them answer or report back by
 * running script text such as userVariable.* or saveVariable.* through the page root. Instance
 * methods find their Activity and MOMLView by casting the userObj given at initialization, so they
 * need a host that is both. The rest are static helpers for files, timestamps, screen-coordinate
 * scaling, blurring and URL parsing, several of which the instance methods also use. Mutable state
 * is limited to the shortcut Target list, the drag coordinates, and the callback and file name
 * shared with the background image download.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.jalnovex.contact.client.FullScreenPlayActivity;
import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MOMLStandaloneActivity;
import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.list.common.RoundedTransformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Methods named in createObjectApiInfo are the ones exposed under the "util" object with the
 * listed argument counts; public static helpers such as getMomlX or blur are plain Java calls and
 * are not registered there.
 */
public class Util extends DefaultObjectComponent {

    /**
     * Assigned only in initBase and read by getPrivateDir and localPush; other methods use the
     * inherited context field instead, so both must be set before any call.
     */
    Context mContext;

    private static final String TAG = Util.class.getSimpleName();

    @Override
    public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
        // Set before delegating to super so mContext is already available to anything the base
        // initialization triggers.
        this.mContext = context;
        super.initBase(context, base, userObj, obj);
    }

    public ObjectApiInfo createObjectApiInfo() {
        // The third argument of each registerMethod is the argument count and must match the Java
        // signature, for example 5 for createShortcut; change both together when editing a
        // method's parameters.
        ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("util", "1.0.0", "1.0.0", "", this.getBase().getObjectApiInfo());
        info.registerMethod("keyboardShown", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("scanMedia", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("getPrivateDir", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("getDateFromTimestamp", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("getTimestamp", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("createShortcut", null, 5, "1.0.0", "1.0.0", "");
        info.registerMethod("deleteShortcut", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("createStartShortcut", null, 5, "1.0.0", "1.0.0", "");
        info.registerMethod("deleteStartShortcut", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("shareStore", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("DEBUG", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("setStaticList", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("setDragEvent", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("setZoomInvisible", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("setBlur", null, 3, "1.0.0", "1.0.0", "");
        info.registerMethod("resetBlur", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("removeCacheData", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("localPush", null, 4, "1.0.0", "1.0.0", "");
        info.registerMethod("fullScreenPlay", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("fullScreenEnd", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("isExist", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("setSaveVariable", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("getSaveVariable", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("endIntro", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("saveImageToAlbum", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("screenBrightnessInit", null, 0, "1.0.0", "1.0.0", "");
        info.registerMethod("setScreenBrightness", null, 1, "1.0.0", "1.0.0", "");
        return info;
    }

    /**
     * Returns null when userObj is not an Activity; callers such as scanMedia and shareStore
     * dereference the result directly, so they require an Activity host.
     */
    public Activity getActivity() {
        Activity activity = null;
        if (userObj instanceof Activity) {
            activity = (Activity)userObj;
        }
        return activity;
    }

    /**
     * Returns null unless userObj implements IMOMLBaseActivityProxy; every script-facing method
     * that calls runScript or findUIObject goes through this.
     */
    public MOMLView getMomlView() {
        MOMLView momlView = null;

        if (userObj instanceof IMOMLBaseActivityProxy)
        {
            momlView = ((IMOMLBaseActivityProxy) userObj).getMomlView();
        }

        return momlView;
    }

    /**
     * Polls on a new thread to detect the soft keyboard closing: after a 2 s start delay it checks
     * roughly once a second, and when the keyboard is judged hidden it runs
     * userVariable.isKeyboardHide = true once and stops.
     */
    public void keyboardShown() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                    // Starts true only so the loop body runs at least once.
                    boolean isKeyboardVisible = true;

                    while (isKeyboardVisible) {

                        Thread.sleep(500);
                        Rect visibleFrame = new Rect();

                        Util.this.getMomlView().getRootView().getWindowVisibleDisplayFrame(visibleFrame);
                        // The keyboard height is whatever the visible window frame lacks compared
                        // with the root view, e.g. root 1920 px and visible frame 1200 px give
                        // 720.
                        int keyboardHeight = Util.this.getMomlView().getRootView().getHeight() - visibleFrame.height();

                        // More than 100 px missing counts as an open keyboard; 20 px (a status bar
                        // or similar inset) counts as closed.
                        if (keyboardHeight > 100){
                            isKeyboardVisible = true;
                        }else{
                            isKeyboardVisible = false;
                        }

                        if (!isKeyboardVisible) {
                            Util.this.getMomlView().getRoot().runScript("userVariable.isKeyboardHide = true");
                            break;
                        }
                        Log.d(TAG, Util.this.getMomlView().getRootView().getHeight() + "," + keyboardHeight + "," + visibleFrame.height() + "is Active " + isKeyboardVisible);

                        // The second half-second wait means each iteration takes about 1 s in
                        // total.
                        Thread.sleep(500);

                        // stop watching once the page is paused
                        if (Util.this.getMomlView().getRoot().runScript("userVariable.onPause").equalsIgnoreCase("true")) {
                            // Ends the watcher without setting isKeyboardHide when the script
                            // reports the page is paused.
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the watcher silently apart from this log line.
                    Log.e("IMMResult", e.getMessage());
                }

            }
        }).start();
    }

    /**
     * Asks the system media scanner to index the file so it shows up in gallery apps; the path is
     * not checked for existence first.
     */
    public void scanMedia(String path) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getActivity().sendBroadcast(scanFileIntent);
    }

    /**
     * Absolute path of the app's internal files directory, which other apps cannot read.
     */
    public String getPrivateDir() {
        File file = this.mContext.getFilesDir();
        return file.getAbsolutePath();
    }

    /**
     * Adds whole calendar days (negative values subtract) in the default time zone and returns
     * epoch milliseconds; going by calendar day means a daylight-saving change can make the step
     * differ from 24 h.
     */
    public static long getDayAddMillisecond(Date date, int day){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, day);
        return cal.getTimeInMillis();
    }

    public static String encodeFunctionScriptString(String value) {
        // Escapes so the value can sit inside a single-quoted script string, as setSaveVariable
        // does; backslashes are doubled first, otherwise the backslashes added for \r, \t, \n and
        // ' would be doubled too, e.g. a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("\r", "\\r").replace("\t", "\\t").replace("\n", "\\n").replace("'", "\\'");
    }

    public static String fileName (){

        // Yields an eight-digit date, an underscore and a six-digit 24-hour time in the default
        // time zone, so two calls within the same second return the same name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String today = df.format(date);
        Log.d("D/MOML",today);

        return today;
    }

    public static File makeDirectory(String dirPath){
        File dir = new File(dirPath);
        if(!dir.exists())
        {
            // The result of mkdirs is ignored; the returned File may still not exist if creation
            // failed.
            dir.mkdirs();
        }

        return dir;
    }

    public static String getAppVersion(Context context){
        // Fallback used when the package lookup throws NameNotFoundException.
        String version = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        return version;
    }

    /**
     * Writes the bitmap as PNG (the quality value 100 has no effect for PNG) and returns savePath
     * + "/" + fileName, or "" if anything throws.
     */
    public static String saveBitmapToFile(Bitmap bitmap, String savePath, String fileName) {
        String returnString = "";
        try {
            File file = new File(savePath,"/" + fileName);
            OutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush(); // Not really required
            fOut.close(); // do not forget to close the stream
            // The bitmap is recycled after a successful save, so callers must not draw or reuse it
            // afterwards; on failure it is left alive.
            bitmap.recycle();
            returnString = savePath+"/"+fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }

    /**
     * Writes the text with the platform default charset and returns the joined path, or "" on any
     * exception.
     */
    public static String saveTextToFile(String text, String savePath, String fileName) {
        String returnString = "";
        try {
            File file = new File(savePath,"/" + fileName);
            OutputStream fOut = new FileOutputStream(file);
            fOut.write(text.getBytes());
            fOut.flush(); // Not really required
            fOut.close(); // do not forget to close the stream
            returnString = savePath+"/"+fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }

    public static void deleteFile(String filePath){

        File file = new File(filePath);
        // A missing file is skipped silently, and the result of delete is not reported.
        if(file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes item from the static collection that holds it once the activity it belongs to is
     * destroyed, so the collection does not keep destroyed activities.
     */
    public static void removeAtDestroy(Object activity, final Collection<?> collection, final Object item) {
        // Only LifecycleOwner activities get the observer; for any other object nothing is
        // registered and the item is never removed.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void onDestroy() {
                    collection.remove(item);
                }
            });
        }
    }

    /**
     * Written by RemoteDnsCheck on its background thread and read by resolveDns while it waits.
     */
    private static boolean dnsOkay = false;
    private static final int DNS_SLEEP_WAIT = 250;//ms
    /**
     * Blocks the calling thread for at most about 500 ms while a background lookup runs;
     * synchronized so two callers cannot reset and read the shared flag at the same time. Returns
     * true only if the lookup finished inside that window.
     */
    public static synchronized boolean resolveDns() {
        // Reset first so a success left over from an earlier call cannot be read as this call's
        // result.
        dnsOkay = false;
        RemoteDnsCheck rdc = new RemoteDnsCheck();
        rdc.execute();
        int timeSlept = 0;
        try {
            // Sleeps in 250 ms steps: after the first step timeSlept is 250 and the loop may run
            // again; after the second it is 500, so the loop ends even if the lookup is still
            // running.
            while (!dnsOkay && timeSlept < DNS_SLEEP_WAIT*2) {
                Thread.sleep(DNS_SLEEP_WAIT);
                timeSlept += DNS_SLEEP_WAIT;
            }
        } catch (InterruptedException e) {
        }
        if (!dnsOkay) {
            Log.d("resolveDns", "cancelling");
            // cancel(true) interrupts the task; a late success may still set dnsOkay afterwards,
            // but the next call resets it before reading.
            rdc.cancel(true);
            Log.d("resolveDns", "cancelled");
        }
        return dnsOkay;
    }



    /**
     * Static so it holds no reference to a Util instance; it only records whether the fixed host
     * name resolved.
     */
    private static class RemoteDnsCheck extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Log.d("RemoteDnsCheck", "starting");
                InetAddress addr = InetAddress.getByName("apps.example");
                if (addr != null) {
                    Log.d("RemoteDnsCheck", "got addr");
                    dnsOkay = true;
                }
            } catch (UnknownHostException e) {
                // An unresolved host leaves dnsOkay false, which resolveDns reports after its
                // wait.
                Log.d("RemoteDnsCheck", "UnknownHostException");
            }
            return null;
        }
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern; parseLong sits outside
     * the try, so a non-numeric timestamp throws NumberFormatException to the caller, while a bad
     * pattern is caught and yields "".
     */
    public static String getDateFromTimestamp (String timestampString, String format){

        long timestamp = Long.parseLong(timestampString);

        String date = "";
        try{
            DateFormat sdf = new SimpleDateFormat(format);
            Date netDate = (new Date(timestamp));
            date = sdf.format(netDate);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Takes the same millisecond string as getDateFromTimestamp and throws NumberFormatException
     * for non-numeric input.
     */
    public static Date parseTimestamp(String timestampString){

        long timestamp = Long.parseLong(timestampString);

        return new Date(timestamp);
    }

    /**
     * Current epoch milliseconds as a decimal string, the form getDateFromTimestamp and
     * parseTimestamp accept.
     */
    public static String getTimestamp(){

        Long tsLong = System.currentTimeMillis();

        return tsLong.toString();
    }

    /**
     * Height in pixels reported by Display.getSize for the default display.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    // Picasso keeps a Target only weakly: the shortcut targets are held here until they load or fail.
    private final List<Target> shortcutTargets = new ArrayList<>();

    /**
     * Downloads the icon through Picasso, then broadcasts a launcher install request whose launch
     * intent opens MainActivity with the store extras; nothing is sent if the icon fails to load.
     */
    public void createShortcut(final String storeId, final String storeName, final String appIcon, final String storeIntro, final String appUrl) {

        Target iconTarget = new Target(){

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.i("image load", "onBitmapLoaded");
                shortcutTargets.remove(this);

                // 바로가기 아이콘 이미지 storeId 는
                // 동일한 스토어 바로가기에 따른 삭제를 하기 위해 추가하였습니다.
                // 추가적으로 자세한 사항은 deleteShortcut 참조힙니다.
                // 메인화면 런처의 바로가기 intent 실행
                Intent shortcutIntent = new Intent(Util.this.getActivity().getApplicationContext(), MainActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is set because the launcher starts this intent from outside any
                // existing task of the app.
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutIntent.putExtra("STOREID", storeId);
                shortcutIntent.putExtra("APPURL", appUrl);
                shortcutIntent.putExtra("STORENAME", storeName);
                shortcutIntent.putExtra("STOREINTRO", storeIntro);

                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, storeName);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                // Asks the launcher not to add a second shortcut if one with the same name already
                // exists.
                intent.putExtra("duplicate", false);
                Util.this.getActivity().sendBroadcast(intent);

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.i("image load", "onBitmapFailed");
                shortcutTargets.remove(this);

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.i("image load", "placeHolderDrawable");
            }
        };

        // Added before the load starts so the Target stays strongly reachable until one of its
        // callbacks removes it.
        shortcutTargets.add(iconTarget);
        // onlyScaleDown keeps icons smaller than 192 px at their size, and centerCrop cuts larger
        // ones to the square before the rounding transform runs.
        Picasso.with(context).load(appIcon).resize(192, 192).onlyScaleDown().centerCrop().transform(new RoundedTransformation(30, 0, Color.WHITE)).into(iconTarget);

    }

    /**
     * Rebuilds the launch intent with the same target class, action, category and STOREID extra as
     * createShortcut, plus the same name, so the uninstall broadcast describes the shortcut that
     * was installed; the icon argument is not used here.
     */
    public void deleteShortcut(String storeId, String storeName, String appIcon) {
        // 기기 메인 화면 런처에 등록된 바로가기 없애기
        //mainActivity 로 실행되게 되는 인텐트를 이전 액티비티에서 액션, 카테고리로 구분지음.
        Intent shortcutIntent = new Intent(this.getActivity().getApplicationContext(), MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra("STOREID", storeId);

        // 바로가기 intent string value
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, storeName);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Same flow as createShortcut, but the shortcut opens MOMLAppActivity with lowercase extra
     * keys and openType "application", and the intent is built from the application context.
     */
    public void createStartShortcut(final String storeId, final String storeName, final String appIcon, final String storeIntro, final String appUrl) {
        Target iconTarget = new Target(){
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Log.i("image load", "onBitmapLoaded");
                shortcutTargets.remove(this);

                Intent shortcutIntent = new Intent(JalnovexApplication.getJalnovexApplicationContext(), MOMLAppActivity.class);
                shortcutIntent.setAction(Intent.ACTION_MAIN);
                shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // deleteStartShortcut repeats these keys; renaming storeId here without changing
                // it there would make deletion describe a different shortcut.
                shortcutIntent.putExtra("storeId", storeId);
                shortcutIntent.putExtra("url", appUrl);
                shortcutIntent.putExtra("name", storeName);
                shortcutIntent.putExtra("storeIntro", storeIntro);
                shortcutIntent.putExtra("openType", "application");

                // 바로가기 intent string value
                Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, storeName);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                intent.putExtra("duplicate", false);
                Util.this.getActivity().sendBroadcast(intent);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Log.i("image load", "onBitmapFailed");
                shortcutTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Log.i("image load", "placeHolderDrawable");
            }
        };

        shortcutTargets.add(iconTarget);
        Picasso.with(context).load(appIcon).resize(192, 192).onlyScaleDown().centerCrop().transform(new RoundedTransformation(30, 0, Color.WHITE)).into(iconTarget);

    }

    /**
     * Must mirror the target class, action, category and storeId extra used in
     * createStartShortcut.
     */
    public void deleteStartShortcut(String storeId, String storeName, String appIcon) {
        Intent shortcutIntent = new Intent(JalnovexApplication.getJalnovexApplicationContext(), MOMLAppActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra("storeId", storeId);

        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, storeName);
        getActivity().sendBroadcast(intent);
    }

    public void shareStore(String storeid, String usercode) {
        // The text is the script's saveVariable.shareURL followed by ?p=<storeid>&ruid=<usercode>
        // and the store name in brackets, e.g. storeid 12 and usercode ab give "...?p=12&ruid=ab
        // Cont.act [<name>]"; the ids are inserted exactly as given.
        String msg = this.getMomlView().getRoot().runScript("saveVariable.shareURL") + "?p=" + storeid + "&ruid=" + usercode + " Cont.act [" + this.getMomlView().getRoot().runScript("userVariable.store.name") + "]";

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // A chooser is shown every time, titled from the share_title string resource.
        getActivity().startActivity(Intent.createChooser(sharingIntent, getActivity().getResources().getString(R.string.share_title)));
    }

    public String DEBUG() {
        // Scripts receive the string "false", not a boolean.
        return "false";
    }

    /**
     * Clears app data: in the directory above the cache dir it deletes every entry except lib,
     * shared_prefs and any whose name contains "webview" in any case, so files and databases go
     * but preferences survive; then it clears the MOML/Temp folder under the external cache the
     * same way, again sparing webview entries.
     */
    public void removeCacheData() {
        File cache = JalnovexApplication.getJalnovexApplicationContext().getCacheDir();
        File appDir = new File(cache.getParent());
        if(appDir.exists()){
            String[] children = appDir.list();
            for(String s : children){
                // For example cache, files and databases are removed while app_webview and
                // shared_prefs are kept.
                if(!s.equals("lib") && !s.equals("shared_prefs") && !s.toLowerCase().contains("webview")){
                    deleteDir(new File(appDir, s));
                    Log.d(TAG, "**************** File " + appDir.getPath() + "/" + s + " DELETED *******************");
                }
            }
        }

        File momlCache = this.getActivity().getExternalCacheDir();
        // The Temp folder path uses the application label as its folder name.
        String appName = JalnovexApplication.getJalnovexApplicationContext().getApplicationInfo().loadLabel(this.context.getPackageManager()).toString();
        File tempDir = new File(momlCache.getAbsolutePath() + "/" + appName + "/MOML/Temp");
        if(tempDir.exists()){
            String[] children = tempDir.list();
            for(String s : children){
                if(!s.toLowerCase().contains("webview")){
                    deleteDir(new File(tempDir, s));
                    Log.d(TAG, "**************** File " + tempDir.getPath() + "/" + s + " DELETED *******************");
                }
            }
        }
    }

    /**
     * Deletes depth-first because File.delete only removes empty directories; only the result of
     * deleting the top entry is returned, failures on children are ignored.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (String s : children)
            {
                deleteDir(new File(dir, s));
                Log.d(TAG, "**************** File " + dir.getPath() + "/" + s + " DELETED *******************");
            }
        }
        return dir.delete();
    }

    /**
     * When the UI object is created, finds the ListView inside its frame layout and installs a
     * touch listener that returns false, so every event still goes through the list's own
     * handling.
     */
    public void setStaticList(String uiObjectId){
        this.getMomlView().addUIObjectHandler(uiObjectId, new DefaultUIObjectHandler(){
            @Override
            public boolean onCreate(MOMLUIObject uiObject) {
                    ListView listView = (ListView) MOMLHelper.findViewByClass(uiObject.getFrameLayout(),
                    ListView.class);

                    listView.setOnTouchListener(new ListView.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                return false;
            }
        });
    }

    /**
     * Shared by every drag handler this component installs: mTouchX/Y hold the last raw touch
     * position, mMoveX/Y the delta of the latest move.
     */
    int mTouchX = 0;
    int mTouchY = 0;
    int mMoveX = 0;
    int mMoveY = 0;

    /**
     * On creation of the UI object, installs one listener on its frame layout and on each child
     * present at that moment; the script attributes onDragBegin, onDragMove and onDragEnd are
     * called with positions converted to the MOML coordinate space.
     */
    public void setDragEvent(String uiObjectId) {
        this.getMomlView().addUIObjectHandler(uiObjectId, new DefaultUIObjectHandler() {
            @Override
            public boolean onCreate(final MOMLUIObject uiObject) {

                View.OnTouchListener handleTouch = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                Log.i(" MotionEvent ", " ACTION_DOWN" + x + ",,," + y);

                                // ACTION_DOWN passes raw pixel coordinates to onDragBegin, unlike
                                // the scaled values of the later callbacks.
                                mTouchX = x;
                                mTouchY = y;

                                MOMLHelper.runFunction(
                                        uiObject,
                                        uiObject.getAttribute("onDragBegin"),
                                        mTouchX,
                                        mTouchY
                                );
                                break;
                            case MotionEvent.ACTION_MOVE:
                                Log.i(" MotionEvent ", " ACTION_MOVE" + x + ",,," + y);

                                // Delta against the previous event, not the drag start: moving
                                // from 300,500 to 310,480 gives 10,-20, and the stored position
                                // then becomes 310,480.
                                mMoveX = x - mTouchX;
                                mMoveY = y - mTouchY;

                                mTouchX = x;
                                mTouchY = y;

                                //변환된 좌표값을 넘김
                                MOMLHelper.runFunction(
                                        uiObject,
                                        uiObject.getAttribute("onDragMove"),
                                        getMomlX(x),
                                        getMomlY(y),
                                        getMomlX(mMoveX),
                                        getMomlY(mMoveY)
                                );
                                // Move events are always consumed, so views underneath do not
                                // receive them.
                                return true;

                            case MotionEvent.ACTION_UP:
                                Log.i(" MotionEvent ", " ACTION_UP" + x + ",,," + y);

                                // The end callback receives the last move delta, not the total
                                // drag distance; the event is consumed only when the script
                                // returns "1".
                                if (MOMLHelper.runFunction(
                                        uiObject,
                                        uiObject.getAttribute("onDragEnd"),
                                        getMomlX(x),
                                        getMomlY(y),
                                        getMomlX(mMoveX),
                                        getMomlY(mMoveY)).equalsIgnoreCase("1")) {
                                    return true;
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                };
                uiObject.getFrameLayout().setOnTouchListener(handleTouch);

                ViewGroup viewGroup = uiObject.getFrameLayout();
                int count = viewGroup.getChildCount();

                for(int i=0; i<count; i++) {
                    View child = viewGroup.getChildAt(i);
                    child.setOnTouchListener(handleTouch);
                }
                return false;
            }
        });
    }

    /**
     * Scales a screen pixel value to a 720-unit design width: on a 1080 px wide display, 540
     * becomes 540 * 720 / 1080 = 360.
     */
    public static int getMomlX(int x){
        Display display = JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point(0, 0);
        display.getSize(p);

        double widthRatio = 720/(double)p.x;

        return (int) (x * widthRatio);
    }

    /**
     * Scales to 1230 units over the display height minus the status bar: with 1920 px and a 60 px
     * bar the ratio is 1230 / 1860, so 930 becomes 615.
     */
    public static int getMomlY(int y){
        Display display = JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point(0, 0);
        display.getSize(p);

        int statusBarHeight = Util.getStatusBarHeight();
        double heightRatio = 1230/(double)(p.y - statusBarHeight);

        return (int) (y * heightRatio);
    }
    /**
     * Same scaling with 1140 units instead of 1230: with 1920 px and a 60 px bar, 930 becomes 570.
     */
    public static int getMomlY(int y, int momlHeight){
        Display display = JalnovexApplication.getCurrentActivity().getWindowManager().getDefaultDisplay();
        Point p = new Point(0, 0);
        display.getSize(p);

        int statusBarHeight = Util.getStatusBarHeight();
        double heightRatio = 1140/(double)(p.y - statusBarHeight);

        return (int) (y * heightRatio);
    }

    /**
     * Each time the UI object is shown, turns off the WebView's on-screen zoom buttons; other zoom
     * settings are not changed here.
     */
    public void setZoomInvisible(String uiObjectId){

        this.getMomlView().addUIObjectHandler(uiObjectId, new DefaultUIObjectHandler() {
            @Override
            public boolean onShow(MOMLUIObject uiObject) {
                WebView webView = (WebView)MOMLHelper.findViewByClass(uiObject.getFrameLayout(), WebView.class);

                webView.getSettings().setDisplayZoomControls(false);

                return false;
            }
        });
    }

    /**
     * PNG bytes encoded with Base64.DEFAULT, which inserts line breaks into long output, so
     * callers needing a single-line string must strip them.
     */
    public static String encodeTobase64(Bitmap image)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        Log.d("D/MOML","compressed");
        byte[] b = baos.toByteArray();
        Log.d("D/MOML","getbytes");
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);
        Log.d("D/MOML","encoded");

        return imageEncoded;
    }

    /**
     * Snapshots the source object's current drawing into an ARGB_8888 bitmap, blurs it with radius
     * value and adds it as a full-size ImageView tagged "blurredImageView" on top of the target;
     * the source must already be laid out with a non-zero size for createBitmap to succeed.
     */
    public void setBlur(String sourceid, String targetid, int value) {
        MOMLUIFrameLayout control = this.getMomlView().findUIObject(sourceid).getFrameLayout();
        String savePath = this.getActivity().getExternalCacheDir().getPath();
        Log.d("D/MOML", savePath);

        Bitmap normalizedBitmap = Bitmap.createBitmap(control.getWidth(), control.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(normalizedBitmap);
        control.draw(canvas);
        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so value must fall in that range.
        Bitmap blurred = blur(this.getActivity(), normalizedBitmap, value);

        MOMLUIFrameLayout target = this.getMomlView().findUIObject(targetid).getFrameLayout();
        ImageView blurredImg = new ImageView(this.getActivity());
        blurredImg.setScaleType(ImageView.ScaleType.FIT_XY);
        blurredImg.setImageBitmap(blurred);
        blurredImg.setTag("blurredImageView");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        blurredImg.setLayoutParams(layoutParams);

        // Each call adds another overlay; resetBlur removes only the first view with the tag per
        // call.
        target.addView(blurredImg);
    }

    /**
     * Removes the overlay that setBlur added, found by its tag.
     */
    public void resetBlur(String targetid){
        MOMLUIFrameLayout target = this.getMomlView().findUIObject(targetid).getFrameLayout();
        View view = target.findViewWithTag("blurredImageView");
        target.removeView(view);
    }

    /**
     * Gaussian blur through RenderScript on API levels above JELLY_BEAN; on older devices the
     * input bitmap is returned unblurred and unchanged.
     */
    public static Bitmap blur(Context context, Bitmap sentBitmap, int radius)
    {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            // A mutable copy receives the result so the input bitmap stays unmodified.
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

            RenderScript rs = RenderScript.create(context);

            Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());
            // The U8_4 element expects four 8-bit channels, which matches the ARGB_8888 bitmaps
            // setBlur creates.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(bitmap);
        }else{
            bitmap = sentBitmap;
        }
        return bitmap;
    }

    /**
     * Decodes percent escapes and '+' as UTF-8, so a%20b+c becomes "a b c"; null gives "" and a
     * malformed escape returns the input unchanged.
     */
    public static String decodeUrlQuery(final String str) {
        String decodeStr = "";
        if(str != null) {
            try {
                decodeStr = URLDecoder.decode(str, "UTF-8");
            } catch (final Exception e) {
                e.printStackTrace();
                decodeStr = str;
            }
        }

        return decodeStr;
    }

    /**
     * Posts a notification at once, with auto-cancel, default sound and vibration; the delay
     * argument is used as the notification id, so a later push with the same value replaces the
     * earlier one.
     */
    public void localPush(String title, String msg, int delay, String option){
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel("channel_contact_client_01", "channel_contact_client", NotificationManager.IMPORTANCE_DEFAULT));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "channel_contact_client_01")
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(Util.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);


        Notification n = builder.build();
        nm.notify(delay, n);
    }

    public static int getNotificationIcon() {
        // From API 21 the ic_stat_cont drawable is used as the small icon, below that the launcher
        // icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_cont : R.drawable.ic_launcher;
    }

    /**
     * Reads the system status_bar_height dimension through the main activity's resources when one
     * is registered, otherwise through the current activity; returns 0 if the resource id is not
     * found.
     */
    public static int getStatusBarHeight(){
        int result = 0;
        if(JalnovexApplication.getMainActivity() != null)
        {
            int resourceId = JalnovexApplication.getMainActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = JalnovexApplication.getMainActivity().getResources().getDimensionPixelSize(resourceId);
            }
        } else {
            int resourceId = JalnovexApplication.getCurrentActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = JalnovexApplication.getCurrentActivity().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Returns 1 for any name in the fixed list below, compared without case, and 0 otherwise;
     * scripts get an int, not a boolean.
     */
    public int isExist(String object){
        Log.d("D/MOML", "isExist" + object);
        return ("CHAT".equalsIgnoreCase(object) || "FULLSCREENPLAY".equalsIgnoreCase(object)
                || "beacon".equalsIgnoreCase(object) || "COMMENTLIST".equalsIgnoreCase(object)
                || "CCALENDAR".equalsIgnoreCase(object) ||"COMMENTLIST_SECRET".equalsIgnoreCase(object)
                || "SAVEIMAGETOALBUM".equalsIgnoreCase(object)
                || "REGISTER2".equalsIgnoreCase(object)
                || "COUPON_V3".equalsIgnoreCase(object)
                || "ITEMLIST_STYLE".equalsIgnoreCase(object)
        )?1:0;
    }


    /**
     * Opens FullScreenPlayActivity with the videoId and pageUrl extras; the transition is set
     * right after startActivity so the new screen slides in from the right while the current one
     * stays still.
     */
    public void fullScreenPlay(String videoId, String url) {
        Log.d("NativeComponent", "fullScreenPlay :" + videoId);
        Intent intent = new Intent(this.getActivity(), FullScreenPlayActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("pageUrl", url);
        this.getActivity().startActivity(intent);
        this.getActivity().overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_not_move);
    }

    /**
     * Finishes the host activity, with the mirror-image slide-out transition set after finish.
     */
    public void fullScreenEnd(){
        this.getActivity().finish();
        this.getActivity().overridePendingTransition(R.anim.anim_not_move, R.anim.anim_slide_out_right);
    }

    public void screenBrightnessInit(){
        WindowManager.LayoutParams params = this.getActivity().getWindow().getAttributes();
        String brightStr = this.getMomlView().getRoot().runScript("userVariable.screenBrightness");
        // parseFloat throws if userVariable.screenBrightness is empty or not numeric, so
        // setScreenBrightness must have run first; a saved -1.0 restores the system default
        // brightness.
        float bright = Float.parseFloat(brightStr);
        params.screenBrightness = bright;
        this.getActivity().getWindow().setAttributes(params);
    }

    /**
     * Saves the window's current brightness into userVariable.screenBrightness before applying the
     * new value, so screenBrightnessInit can restore it; values range 0 to 1.
     */
    public void setScreenBrightness(String value) {
        WindowManager.LayoutParams params = this.getActivity().getWindow().getAttributes();
        float bright = params.screenBrightness;
        this.getMomlView().getRoot().runScript("userVariable.screenBrightness = '" + bright + "'");
        bright = Float.parseFloat(value);
        params.screenBrightness = bright;
        getActivity().getWindow().setAttributes(params);
    }

    public void setSaveVariable(String name, String value) {
        // The value is escaped for a single-quoted string but the name is inserted raw, so it must
        // be a valid script property name.
        this.getMomlView().getRoot().runScript("saveVariable." + name + " = '" + encodeFunctionScriptString(value) + "'");
    }

    public String getSaveVariable(String name) {
        // Returns whatever string runScript gives for the variable.
        return this.getMomlView().getRoot().runScript("saveVariable." + name);
    }

    /**
     * An attribute whose value starts with "{" is run as a script and its result returned; any
     * other value is returned literally, and a missing attribute gives null.
     */
    public static String getAttributeScript(MOMLUIObject uiObject, String attributeName) {
        String value = uiObject.getAttribute(attributeName);

        if (value != null) {
            if (value.startsWith("{")) {
                return uiObject.runScript(value);
            }
            else {
                return value;
            }
        }

        return null;
    }

    public void endIntro(){

        // Only acts when the current activity is a MOMLStandaloneActivity: its update info view is
        // hidden and the MOML view shown; otherwise the call does nothing.
        if(JalnovexApplication.getCurrentActivity() instanceof MOMLStandaloneActivity) {
            ((MOMLStandaloneActivity) JalnovexApplication.getCurrentActivity()).updateInfoView.setVisibility(View.INVISIBLE);
            this.getMomlView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both are shared with DownloadFromURL; a second saveImageToAlbum before the first finishes
     * replaces callbackFunc, so both results go to the latest callback.
     */
    String fileName;
    private String callbackFunc;

    /**
     * Downloads on an AsyncTask and later calls the script function named callback with
     * ('success', path) or ('fail', 'download fail').
     */
    public void saveImageToAlbum(String url, String callback){
        callbackFunc = callback;
        new DownloadFromURL().execute(url);
    }

    /**
     * Inner, non-static class so it can reach fileName, callbackFunc, context and getMomlView.
     */
    class DownloadFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            int count;
            try {
                URL url = new URL(urls[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Used only to compute the progress percentage, e.g. 16384 of 65536 bytes
                // publishes "25"; the body is then read from a second stream opened by
                // url.openStream.
                int lengthOfFile = connection.getContentLength();

                // Saved under DCIM/Camera with a millisecond timestamp and a .jpg name whatever
                // the content type.
                fileName = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getAbsolutePath()
                        + "/Camera/" + System.currentTimeMillis() + ".jpg";

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(fileName);
                byte[] data = new byte[1024 * 32];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Any exception makes the task return null, which onPostExecute reports as a
                // failure.
                Log.e("Error: ", e.getMessage());

                return null;
            }

            return fileName;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread: the script callback is called first, then the media scanner
            // is asked to index the new file so galleries list it.
            if (result != null) {
                Log.d("cgy", "imagePath : " + result);
                getMomlView().getRoot().runScript(callbackFunc + "('success', '" + fileName + "')");
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.parse("file://" + fileName));
                context.sendBroadcast(mediaScanIntent);
            } else {
                getMomlView().getRoot().runScript(callbackFunc + "('fail', 'download fail')");
            }
        }
    }

    /**
     * Returns null for null input, otherwise every URL-like match; the leading bracket is a
     * character class, so its only capturing group is the trailing path, groupCount() is 1 and the
     * loop adds group(0), the whole match, once per match.
     */
    public static List<String> UrlHtml(String str) {
        List<String> ret = null;

        if(str == null) {
            ret = null;
        } else {
            ret = new ArrayList<String>();
            Pattern p = Pattern.compile("[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)");
            Matcher m = p.matcher(str);
            while(m.find()) {
                for(int i=0; i < m.groupCount(); i++) {
                    ret.add(m.group(i));
                    Log.d("MOML", "____"+m.group(i));
                }
            }
        }

        return ret;
    }

    /**
     * Returns the video id with a one-letter source prefix, or null; watch?v=, /videos/ and embed/
     * forms take the text up to the first #, & or ?, e.g. watch?v=abc123&t=5 gives "Yabc123".
     */
    public static String getVideoId(String str) {
        String videoId = null;

        if(str != null) {
            String regExp = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
            Pattern p = Pattern.compile(regExp);
            Matcher m = p.matcher(str);
            if(m.find()) {
                videoId = "Y"+m.group(0);
            } else if(str.contains("youtu.be")) {
                videoId = "Y"+str.replace("https://","").replace("http://","").replace("www.","").replace("youtu.be/","");
            } else if(str.contains("vimeo.com")) {
                // Likewise vimeo.com/12345 gives "V12345", keeping any path or query that follows.
                videoId = "V"+str.replace("https://","").replace("http://","").replace("www.","").replace("vimeo.com/","");
            } else {
                videoId = null;
            }
        }

        return videoId;
    }


}
