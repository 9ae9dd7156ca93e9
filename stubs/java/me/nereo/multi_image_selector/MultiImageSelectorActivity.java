// Stand-in for multi-image-selector's picker activity (the library is not to be had here). There is
// no gallery to browse here, so the run says what the user picks: the system property
// "multi_image_selector.picks" holds image paths separated by File.pathSeparator. The activity
// returns at once: in single mode the first pick; in multi mode the preselected paths followed by the
// new picks, at most the select count of them, in the extra "select_result". With no picks it returns
// RESULT_CANCELED, as when the user backs out. The camera entry is not offered.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final String PICKS_PROPERTY = "multi_image_selector.picks";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> picks = new ArrayList<>();
        String property = System.getProperty(PICKS_PROPERTY, "");
        for (String path : property.split(File.pathSeparator)) {
            if (!path.isEmpty()) picks.add(path);
        }
        if (picks.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent in = getIntent();
        ArrayList<String> result = new ArrayList<>();
        if (in.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE) {
            result.add(picks.get(0));
        } else {
            int max = in.getIntExtra(EXTRA_SELECT_COUNT, 9);
            ArrayList<String> origin = in.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
            if (origin != null) result.addAll(origin);
            for (String p : picks) {
                if (!result.contains(p)) result.add(p);
            }
            while (result.size() > max) result.remove(result.size() - 1);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }
}
