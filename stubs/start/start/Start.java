// Stand-in for the device and the host that starts the app (STANDINS.md §4): runs one of the app's
// activities under Robolectric, with the server stand-in on a data folder, prints what the app logs,
// and reads typed lines: a markup script (its value is printed), `shot FILE.png`, `dump`, `quit`.
//
//   java ... start.Start main|app|standalone DATA_DIR [key=value ...]
//
// key=value pairs become the starting intent's string extras; `data=URI` becomes its data (a
// STOREID/RUID link).
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The arguments reach the test through a system property: Robolectric loads this class anew. */
    private static final String ARGUMENTS = "start.arguments";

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
        Intent intent = new Intent(Intent.ACTION_MAIN);
        for (int i = 2; i < arguments.length; i++) {
            String[] pair = arguments[i].split("=", 2);
            if (pair[0].equals("data")) {
                intent.setData(Uri.parse(pair[1]));
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        Outside.start();
        MOMLFragmentActivity activity = (MOMLFragmentActivity) Robolectric.buildActivity(program, intent).setup().get();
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
        System.out.println("started " + program.getSimpleName() + "; type a script, shot FILE.png, dump or quit");
        while (true) {
            // the app's clock goes on with the wall clock, so its delayed tasks run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            answer(activity);
            activity = opened(activity);
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            line = line.trim();
            final MOMLFragmentActivity shown = activity;
            if (line.equals("quit")) {
                break;
            } else if (line.startsWith("shot ")) {
                shot(activity, new File(line.substring(5).trim()));
            } else if (line.equals("dump")) {
                dump(activity.getWindow().getDecorView(), "");
            } else if (Outside.handle(line, shown, () -> answer(shown))) {
            } else {
                try {
                    System.out.println("= " + activity.getMomlView().getRoot().runScript(line));
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
            }
        }
        server.stop();
    }

    /** Whether the runtime has built a document (its UPDATEINFO_PROGRESS broadcast went out). */
    private static boolean built() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> MOMLFragmentActivity.UPDATEINFO_PROGRESS.equals(intent.getAction()));
    }

    /**
     * Plays an activity the app started for a result (the picker, the scanner: stand-ins that answer
     * at once) and hands its result back to the app, as the device would.
     */
    @SuppressWarnings("unchecked")
    private static void answer(Activity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return;
        }
        ComponentName component = started.intent.resolveActivity(activity.getPackageManager());
        if (component == null) {
            System.out.println("started for a result, with nothing here to answer it: " + started.intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (MOMLFragmentActivity.class.isAssignableFrom(type)) {
            return; // one of the app's own screens: opened() shows it
        }
        Activity other = Robolectric.buildActivity(type, new Intent(started.intent)).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
    }

    /**
     * Shows an activity of the app started from outside the shown one (a tapped notification, the store's
     * referrer), at its own start. A stand-in until the start keeps a stack of what the app starts.
     */
    @SuppressWarnings("unchecked")
    private static MOMLFragmentActivity opened(MOMLFragmentActivity shown) throws Exception {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started == null || started.getComponent() == null
                || !MOMLFragmentActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName()))) {
            return shown;
        }
        Class<? extends MOMLFragmentActivity> type = (Class<? extends MOMLFragmentActivity>) Class.forName(started.getComponent().getClassName());
        System.out.println("shows " + type.getSimpleName() + " " + started.getExtras());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    private static void shot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    private static void dump(View view, String indent) {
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
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
