// Stand-in for the MOML runtime (the host engine of this app, not to be had here): the activity that
// hosts a MOMLView as its content, loads markup documents over HTTP off the main thread and builds
// them on the main thread (a later load supersedes one still under way), and reports each finished
// load with the UPDATEINFO_PROGRESS broadcast.
// A turn of the device runs the project's rotation transition (org.fenmevex.moml.core.framework).
package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import org.fenmevex.moml.core.framework.TransitionHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MOMLFragmentActivity extends FragmentActivity implements IMOMLBaseActivityProxy {
    public static final String UPDATEINFO_PROGRESS = "org.fenmevex.moml.framework.UPDATEINFO_PROGRESS";

    private MOMLView momlView;
    private TransitionHost rotation;
    private int loads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        momlView = new MOMLView(this);
        setContentView(momlView);
        rotation = new TransitionHost(momlView, getWindowManager().getDefaultDisplay().getRotation());
    }

    /** A turn of the device runs the project's rotation transition over the MOMLView. */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        rotation.rotate(getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    public MOMLView getMomlView() {
        return momlView;
    }

    /** Loads the application document at url. */
    public void loadApplication(String url) {
        loadUrl(url);
    }

    /** Fetches the markup document at url off the main thread, then builds it on the main thread. */
    public void loadUrl(final String url) {
        final int load = ++loads;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String markup = fetch(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (load != loads) {
                                return;
                            }
                            try {
                                momlView.loadDocument(markup);
                            } catch (Exception e) {
                                Log.e(MOMLView.TAG, "cannot build " + url, e);
                                return;
                            }
                            Intent progress = new Intent(UPDATEINFO_PROGRESS);
                            progress.putExtra("progress", markup.length());
                            progress.putExtra("total", markup.length());
                            progress.putExtra("filePath", url);
                            progress.putExtra("isCompleted", true);
                            progress.setPackage(getPackageName());
                            sendBroadcast(progress);
                        }
                    });
                } catch (Exception e) {
                    Log.e(MOMLView.TAG, "cannot load " + url, e);
                }
            }
        }, "moml-load").start();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() >= 400) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
