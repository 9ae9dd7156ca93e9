// Stand-in for the phone's crop app (a system app, not part of this one), which answers the implicit
// intent com.android.camera.action.CROP. The start registers it for that action at start-up. There is
// no one to drag its crop frame here, so the frame is the one it opens with: the largest frame of the
// aspectX:aspectY ratio centred in the picture, or the whole picture when no ratio is asked. The crop is
// scaled to outputX x outputY when they are given, written as JPEG to the "output" uri (MediaStore's
// EXTRA_OUTPUT), and that uri returned with RESULT_OK; a picture that cannot be read, or no output uri,
// gives RESULT_CANCELED, as when the user backs out.
package com.android.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = null;
        try (InputStream stream = getContentResolver().openInputStream(in.getData())) {
            picture = BitmapFactory.decodeStream(stream);
        } catch (Exception unreadable) {
        }
        if (picture == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int w = picture.getWidth(), h = picture.getHeight();
        int aspectX = in.getIntExtra("aspectX", 0), aspectY = in.getIntExtra("aspectY", 0);
        if (aspectX > 0 && aspectY > 0) {
            if ((long) w * aspectY > (long) h * aspectX) {
                w = h * aspectX / aspectY;
            } else {
                h = w * aspectY / aspectX;
            }
        }
        Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        int outputX = in.getIntExtra("outputX", 0), outputY = in.getIntExtra("outputY", 0);
        if (outputX > 0 && outputY > 0) {
            crop = Bitmap.createScaledBitmap(crop, outputX, outputY, true);
        }
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception unwritable) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }
}
