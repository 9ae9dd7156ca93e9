// Stand-in for SimpleCropView's crop callback (the library is not to be had here): told the cropped
// bitmap, or that there was nothing to crop.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError();
}
