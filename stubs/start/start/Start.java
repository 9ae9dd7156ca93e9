// Stand-in for the device, its user and the host that starts the app: runs one of the app's
// activities under Robolectric, with the server stand-in on a data folder, prints what the app logs,
// and reads typed lines: a markup script (its value is printed), `shot FILE.png`, `dump`, `tap X Y`,
// `longtap X Y`, `drag X1 Y1 X2 Y2`, `type TEXT`, `back`, `pause`, `resume`, `turn`, `wait MS`,
// `intent key=value ... [data=URI]`, `quit`; Outside.java adds what comes from outside the app
// (`push`, `notification`, `referrer`, `beacon`). Every activity the app starts is shown over the one that
// started it, and lines go to the one on top; when it finishes, the one beneath shows again. An intent
// to a stopped activity brings it back; after a touch, frames are drawn until the screen is still.
//
//   java ... start.Start main|app|standalone DATA_DIR [key=value ...]
//
// key=value pairs become the starting intent's string extras; `data=URI` becomes its data (a
// STOREID/RUID link).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MOMLStandaloneActivity;
import com.jalnovex.contact.client.MainActivity;

import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The arguments reach the test through a system property: Robolectric loads this class anew. */
    private static final String ARGUMENTS = "start.arguments";

    /** An activity the run shows, with the intent that started it and, when it was started for a result, who asked. */
    private static class Shown {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Activity caller;
        boolean stopped;
        /** The ones it started for a result that finished, answering when it shows again. */
        final List<Shown> answers = new ArrayList<>();

        Shown(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Activity caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** What the run shows: the activities started and not finished, the top one last. */
    private final List<Shown> shown = new ArrayList<>();
    /** The record of the activities started (Robolectric's, read through the first activity's shadow). */
    private ShadowActivity starts;
    /** Lines wait until then (wall clock, ms): `wait`. */
    private long busyUntil;

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: start.Start main|app|standalone DATA_DIR [key=value ...]");
            System.exit(2);
        }
        System.setProperty(ARGUMENTS, String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (System.getProperty(ARGUMENTS) == null) {
            return; // only main() runs the program
        }
        String[] arguments = System.getProperty(ARGUMENTS).split("\n");
        ShadowLog.stream = System.out;
        StubServer server = StubServer.start(new File(arguments[1]), 80, 443);
        Class<? extends Activity> program = arguments[0].equals("app") ? MOMLAppActivity.class
                : arguments[0].equals("standalone") ? MOMLStandaloneActivity.class : MainActivity.class;
        Intent intent = intent(new Intent(RuntimeEnvironment.getApplication(), program).setAction(Intent.ACTION_MAIN), arguments, 2);
        phone();
        Outside.start();
        show(intent, -1);
        // the app's first document is up (or 10 s went by) before typed lines are read
        for (long end = System.currentTimeMillis() + 10000; !built() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }

        final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("started " + program.getSimpleName() + "; type a script, shot FILE.png, dump, tap X Y, longtap X Y,"
                + " drag X1 Y1 X2 Y2, type TEXT, back, pause, resume, turn, wait MS, intent key=value ..., push key=value ...,"
                + " notification, referrer TEXT, beacon in|out UUID MAJOR MINOR or quit");
        while (true) {
            // the app's clock goes on with the wall clock, so its delayed tasks run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            String line = System.currentTimeMillis() < busyUntil ? null : lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                Thread.sleep(System.currentTimeMillis() < busyUntil ? 50 : 0);
            } else if (!line.trim().isEmpty() && !play(line.trim())) {
                break;
            }
        }
        server.stop();
    }

    /** Plays one typed line on what shows; false for `quit`. */
    private boolean play(String line) throws Exception {
        String[] words = line.split(" +");
        if (line.equals("quit")) {
            return false;
        } else if (line.matches("wait \\d+")) {
            busyUntil = System.currentTimeMillis() + number(words[1]);
        } else if (Outside.handle(line)) {
            // push, notification, referrer, beacon: from outside the app, whatever shows
        } else if (shown.isEmpty()) {
            System.out.println("! no activity of the app shows");
        } else if (line.startsWith("shot ")) {
            shot(new File(line.substring(5).trim()));
        } else if (line.equals("dump")) {
            for (Window window : windows()) {
                dump(window.getDecorView(), "", place(window));
            }
        } else if (line.matches("tap \\d+ \\d+")) {
            touch(number(words[1]), number(words[2]), number(words[1]), number(words[2]), 0);
        } else if (line.matches("longtap \\d+ \\d+")) {
            touch(number(words[1]), number(words[2]), number(words[1]), number(words[2]), ViewConfiguration.getLongPressTimeout() + 200);
        } else if (line.matches("drag \\d+ \\d+ \\d+ \\d+")) {
            touch(number(words[1]), number(words[2]), number(words[3]), number(words[4]), 300);
        } else if (line.startsWith("type ")) {
            type(line.substring(5));
        } else if (line.equals("back")) {
            Window window = windows().get(windows().size() - 1);
            window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (line.equals("pause")) {
            leave(top());
        } else if (line.equals("resume")) {
            back(top());
        } else if (line.equals("turn")) {
            turn();
        } else if (words[0].equals("intent")) {
            // a link or a tapped shortcut reaches the running activity
            deliver(top(), intent(new Intent(Intent.ACTION_VIEW), words, 1));
        } else if (!(top().activity() instanceof MOMLFragmentActivity)) {
            System.out.println("! " + top().activity().getClass().getSimpleName() + " shows no markup");
        } else {
            MOMLFragmentActivity activity = (MOMLFragmentActivity) top().activity();
            try {
                // crop.open waits in the app until the crop app answers: such a line runs off the main thread
                System.out.println("= " + (line.contains("crop.open(") ? Outside.script(activity, line, this::follow)
                        : activity.getMomlView().getRoot().runScript(line)));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
        }
        return true;
    }

    /**
     * What a phone has: the runtime permissions the manifest asks for are granted; its radio has a
     * device id (an IMEI of this run's own); the storage has its usual folders.
     */
    private static void phone() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        String[] permissions = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(application).grantPermissions(permissions);
        shadowOf(application.getSystemService(TelephonyManager.class)).setDeviceId(String.format("35%013d", Math.abs(new java.util.Random().nextLong()) % 10_000_000_000_000L));
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    /** The intent's extras from key=value words from index first on; data=URI becomes its data. */
    private static Intent intent(Intent intent, String[] words, int first) {
        for (int i = first; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            if (pair[0].equals("data")) {
                intent.setData(Uri.parse(pair[1]));
            } else {
                intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        return intent;
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    /** Whether the runtime has built a document (its UPDATEINFO_PROGRESS broadcast went out). */
    private static boolean built() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> MOMLFragmentActivity.UPDATEINFO_PROGRESS.equals(intent.getAction()));
    }

    private Shown top() {
        return shown.get(shown.size() - 1);
    }

    /**
     * Shows what the app started since the last turn (from an activity or from the application
     * context) and drops the activities that finished: the one beneath then shows again (back) and, when
     * it asked for a result, gets it between its restart and its resume.
     */
    private void follow() throws Exception {
        ShadowActivity.IntentForResult started;
        while ((started = starts.getNextStartedActivityForResult()) != null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, as the plain list has it
            show(started.intent, started.requestCode);
        }
        boolean topGone = false;
        for (int i = shown.size() - 1; i >= 0; i--) {
            Shown gone = shown.get(i);
            if (!gone.activity().isFinishing()) {
                continue;
            }
            topGone |= i == shown.size() - 1;
            shown.remove(i);
            if (!gone.stopped) {
                gone.controller.pause().stop();
            }
            gone.controller.destroy();
            for (Shown caller : shown) {
                if (gone.requestCode >= 0 && caller.activity() == gone.caller) {
                    caller.answers.add(0, gone);
                    if (!caller.stopped) { // it shows: the result reaches it at once
                        back(caller);
                    }
                }
            }
        }
        if (topGone && !shown.isEmpty()) {
            back(top());
        } else if (topGone) {
            System.out.println("no activity of the app shows (the home screen)");
        }
    }

    /**
     * Shows the app's activity that an intent starts (the program's, or one the app started), as the
     * device would: one already in the run of that class takes the intent (onNewIntent) when its
     * flags or launch mode say so, the ones above it finishing first (CLEAR_TOP, singleTask); else a
     * new one shows over the top one. Another app's activity is only printed.
     */
    @SuppressWarnings("unchecked")
    private void show(Intent intent, int requestCode) throws Exception {
        Context application = RuntimeEnvironment.getApplication();
        ActivityInfo info = intent.resolveActivityInfo(application.getPackageManager(), 0);
        if (info == null || !info.packageName.equals(application.getPackageName())) {
            System.out.println("started, with nothing here to show it: " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        int same = -1;
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).activity().getClass() == type && !shown.get(i).activity().isFinishing()) {
                same = i;
            }
        }
        if (same >= 0 && clearTop) {
            for (int i = same + 1; i < shown.size(); i++) {
                shown.get(i).activity().finish();
            }
        }
        if (same >= 0 && singleTop && (clearTop || same == shown.size() - 1)) {
            deliver(shown.get(same), intent);
            return;
        }
        if (same >= 0 && clearTop) {
            shown.get(same).activity().finish();
        }
        Shown beneath = shown.isEmpty() ? null : top();
        if (beneath != null && !beneath.stopped) {
            beneath.controller.pause();
        }
        shown.add(new Shown(Robolectric.buildActivity(type, new Intent(intent)).setup(), intent, requestCode, beneath == null ? null : beneath.activity()));
        if (starts == null) {
            starts = shadowOf(top().activity());
        }
        if (beneath != null && !beneath.stopped) {
            beneath.controller.stop();
            beneath.stopped = true;
        }
    }

    /**
     * A new intent to an activity of the run (onNewIntent): one showing is paused for it, then resumes;
     * a stopped one on top gets it, restarts and resumes (one beneath does when the ones over it finish).
     */
    private void deliver(Shown it, Intent intent) {
        if (it.stopped && it == top()) {
            back(it, intent);
        } else if (it.stopped) {
            it.controller.newIntent(intent);
        } else {
            it.controller.pause().newIntent(intent).resume();
        }
    }

    /** The user leaves the activity (home key, another app): it pauses and stops. */
    private static void leave(Shown it) {
        if (!it.stopped) {
            it.controller.pause().stop();
            it.stopped = true;
        }
    }

    /**
     * The activity shows again: it gets the new intent that brings it back, if one does, restarts, gets
     * the results of the ones it started that finished, and resumes.
     */
    private static void back(Shown it, Intent... intent) {
        for (Intent brought : intent) {
            it.controller.newIntent(brought);
        }
        if (it.stopped) {
            it.controller.restart();
        }
        for (Shown answer : it.answers) {
            shadowOf(it.activity()).receiveResult(answer.intent, shadowOf(answer.activity()).getResultCode(), shadowOf(answer.activity()).getResultIntent());
        }
        it.answers.clear();
        if (it.stopped) {
            it.controller.resume();
            it.stopped = false;
        }
    }

    /**
     * The phone turns between portrait and landscape: the screen's size and rotation change and each
     * activity in the run gets the configuration change.
     */
    private void turn() {
        Context application = RuntimeEnvironment.getApplication();
        boolean land = application.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        shadowOf(((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(land ? Surface.ROTATION_90 : Surface.ROTATION_0);
        for (Shown it : shown) {
            it.controller.configurationChange(new Configuration(application.getResources().getConfiguration()));
        }
        System.out.println("turned to " + (land ? "landscape" : "portrait"));
    }

    /** The windows showing, bottom first: the top activity's and the dialogs showing over it. */
    private List<Window> windows() {
        Activity top = top().activity();
        List<Window> windows = new ArrayList<>();
        windows.add(top.getWindow());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == top) {
                windows.add(dialog.getWindow());
            }
        }
        return windows;
    }

    /**
     * Where a window is on the screen: the activity's fills it; a dialog's sits by its gravity
     * (centred), as the window manager places it.
     */
    private Rect place(Window window) {
        View decor = window.getDecorView();
        Rect place = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        if (window != top().activity().getWindow()) {
            View screen = top().activity().getWindow().getDecorView();
            Gravity.apply(window.getAttributes().gravity, decor.getWidth(), decor.getHeight(),
                    new Rect(0, 0, screen.getWidth(), screen.getHeight()), place);
        }
        return place;
    }

    private static Activity owner(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * A finger goes down at (x1, y1) on the screen, moves to (x2, y2) over the given time (ms) and
     * lifts, as touch events to the window on top (a dialog takes every touch while it shows).
     */
    private void touch(int x1, int y1, int x2, int y2, long duration) {
        Window window = windows().get(windows().size() - 1);
        Rect at = place(window);
        long down = SystemClock.uptimeMillis();
        int steps = x1 == x2 && y1 == y2 ? 1 : 10;
        touch(window, down, MotionEvent.ACTION_DOWN, x1 - at.left, y1 - at.top);
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(duration, 50) / steps));
            touch(window, down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps - at.left, y1 + (y2 - y1) * i / steps - at.top);
        }
        touch(window, down, MotionEvent.ACTION_UP, x2 - at.left, y2 - at.top);
        // the phone draws frames while the screen changes after the touch (a pager settles), 1 s at most
        for (int i = 0; i == 0 || i < 60 && windows().stream().anyMatch(w -> w.getDecorView().isDirty()); i++) {
            draw();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void touch(Window window, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.getCallback().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Text typed on the keyboard goes into the focused text field, in place of its selection. */
    private void type(String text) {
        View focused = windows().get(windows().size() - 1).getDecorView().findFocus();
        if (!(focused instanceof EditText)) {
            System.out.println("! no text field has the focus (tap one first)");
            return;
        }
        Editable editable = ((EditText) focused).getText();
        int start = Math.max(0, Math.min(((EditText) focused).getSelectionStart(), ((EditText) focused).getSelectionEnd()));
        int end = Math.max(start, Math.max(((EditText) focused).getSelectionStart(), ((EditText) focused).getSelectionEnd()));
        editable.replace(start, end, text);
    }

    /** The screen as a picture: the activity's window and the dialogs over it (with their dimming). */
    private void shot(File file) throws Exception {
        Bitmap bitmap = draw();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    /** The screen drawn, as the phone draws a frame (views settle their scrolls as they draw). */
    private Bitmap draw() {
        List<Window> windows = windows();
        View screen = windows.get(0).getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Window window : windows) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (window != windows.get(0) && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(place(window).left, place(window).top);
            window.getDecorView().draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** The visible views and their texts, at their places on the screen (the pixels `tap` takes). */
    private static void dump(View view, String indent, Rect window) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        int[] at = new int[2];
        view.getLocationInWindow(at);
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + (window.left + at[0]) + "," + (window.top + at[1]) + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ", window);
            }
        }
    }
}
