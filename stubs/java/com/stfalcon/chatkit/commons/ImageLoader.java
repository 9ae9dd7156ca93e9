// Stand-in for the ChatKit chat UI library (not to be had here): how a message list loads an
// avatar URL into an ImageView; the project supplies the loading.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
