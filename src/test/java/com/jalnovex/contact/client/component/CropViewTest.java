/*
 * Checks the CROP window, which loads a picture from the server or local storage, crops a frame
 * set by its mode, saves a JPEG in the cache folder and passes the path to a markup function.
 * host() builds the window with an onCrop function that stores its argument. awaitImage waits,
 * with the fake clock running, for the image view's drawable. cropped() waits for the nth onCrop
 * call, checks the path and decodes the file.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.Test;

import java.io.File;
import java.util.List;

public class CropViewTest extends ComponentTestBase {

    /** 400 x 200: blue, with red in columns 100-299. */
    private File photo(String name) throws Exception {
        // The red columns are the central 200 of 400, so any centred crop no wider than 200 is
        // entirely red.
        return png(data.getRoot(), name, 400, 200, (x, y) -> x >= 100 && x < 300 ? 0xFFFF0000 : 0xFF0000FF);
    }

    private void host(String window) throws Exception {
        load("<function name=\"onCrop\">userVariable.cropped = arg0</function>"
                + "<window id=\"crop\" type=\"CROP\" x=\"0\" y=\"0\" w=\"720\" h=\"720\" " + window + "/>");
    }

    private void awaitImage() {
        // The picture's ImageView is the first child of the window's frame.
        ImageView view = (ImageView) host.getMomlView().findUIObject("crop").getFrameLayout().getChildAt(0);
        awaitWithClock(() -> view.getDrawable() != null);
    }

    private Bitmap cropped(int calls) {
        List<String> done = MomlTestSupport.awaitCalls("onCrop", calls);
        String path = run("userVariable.cropped");
        // The last onCrop call must carry the same path that onCrop stored.
        assertEquals("function.onCrop(" + path + ")", done.get(calls - 1));
        assertTrue(path, path.startsWith(host.getCacheDir().getPath() + "/") && path.endsWith(".jpg"));
        return BitmapFactory.decodeFile(path);
    }

    private static void assertRed(int pixel) {
        // JPEG compression shifts colours slightly, so the check uses thresholds rather than exact
        // values.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    @Test
    public void markupCropsTheLoadedPictureByItsModeAndGetsTheFile() throws Exception {
        photo("photo.png");
        host("mode=\"RATIO_4_3\" quality=\"90\" src=\"" + server.url("/photo.png") + "\"");
        awaitImage();

        run("crop.crop('function.onCrop')");

        // 4:3 frame at 3/4 of the largest that fits, centred: 200 x 150 from x = 100, all red
        Bitmap out = cropped(1);
        assertEquals(200, out.getWidth());
        assertEquals(150, out.getHeight());
        assertRed(out.getPixel(2, 2));
        // Corners 2 or 3 pixels in from each edge fall inside the red columns only if the crop
        // starts at x = 100.
        assertRed(out.getPixel(197, 147));
    }

    @Test
    public void modeAndLocalSourceSetByScriptAndNoCallbackWithoutAPicture() throws Exception {
        File file = photo("local.png");
        host("");

        run("crop.crop('function.onCrop')");
        // The await lets pending work run once; with no picture loaded, onCrop is never called.
        MomlTestSupport.await(() -> true);
        assertEquals(0, MomlTestSupport.calls("onCrop").size());

        run("crop.setMode('RATIO_7_3')");
        run("crop.setSrc('storage:" + file.getPath() + "')");
        awaitImage();
        run("crop.crop('function.onCrop')");

        // 7:3 fits the full 400 width: 400 x 171, at 3/4: 300 x 129
        Bitmap out = cropped(1);
        assertEquals(300, out.getWidth());
        // 400 × 3/7 ≈ 171.4, and three quarters of that is about 128.6, hence the tolerance of 1
        // around 129.
        assertEquals(129, out.getHeight(), 1);
    }
}
