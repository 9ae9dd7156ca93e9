// Stand-in for SimpleCropView's save callback (the library is not to be had here): told the Uri the
// cropped image was written to, or that writing it failed.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
