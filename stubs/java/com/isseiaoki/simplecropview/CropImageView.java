// Stand-in for SimpleCropView's CropImageView (the library is not to be had here): a plain working
// ImageView that shows a crop frame over its image, crops the loaded bitmap to that frame, scales the
// result down to the output max size and saves it, reporting through CropCallback and SaveCallback.
// The frame is the largest rectangle of the mode's ratio centred in the image, scaled by the initial
// frame scale; it does not follow touches.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    /**
     * Fewer modes than SimpleCropView's CropMode, which also has values such as FIT_IMAGE, CIRCLE
     * and CUSTOM. FREE here gives a fixed frame of the image's own ratio (see frameFor), where the
     * library lets the user resize the frame to any ratio.
     */
    public enum CropMode { SQUARE, RATIO_3_4, RATIO_4_3, RATIO_16_9, FREE }

    /**
     * Only SHOW_ALWAYS exists, unlike the library, which also has SHOW_ON_TOUCH and NOT_SHOW. So
     * the show-mode setters below switch handles or guides on for any non-null mode.
     */
    public enum ShowMode { SHOW_ALWAYS }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private CropMode cropMode = CropMode.SQUARE;
    /** Width and height of a custom ratio; 0 when the mode gives the ratio. */
    private int customRatioX, customRatioY;
    private float initialFrameScale = 1.0f;
    private int outputMaxWidth, outputMaxHeight;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int compressQuality = 100;

    private int handleColor = Color.WHITE, guideColor = Color.WHITE, frameColor = Color.WHITE;
    private int overlayColor = 0xAA000000;
    private float frameStrokeWeightInDp = 1, guideStrokeWeightInDp = 1, handleSizeInDp = 14;
    private boolean showGuide = true, showHandle = true, cropEnabled = true, handleShadowEnabled;

    public CropImageView(Context context) {
        super(context);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        customRatioX = customRatioY = 0;
        invalidate();
    }

    /**
     * In the library this also switches the mode to CUSTOM. Here the mode is left as it is, but
     * frameFor uses this ratio whenever both values are positive, until setCropMode clears them.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        invalidate();
    }

    public void setInitialFrameScale(float scale) {
        initialFrameScale = scale;
        invalidate();
    }

    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    public void setCompressFormat(Bitmap.CompressFormat format) {
        compressFormat = format;
    }

    public void setCompressQuality(int quality) {
        compressQuality = quality;
    }

    public void setHandleColor(int color) { handleColor = color; invalidate(); }

    public void setGuideColor(int color) { guideColor = color; invalidate(); }

    public void setOverlayColor(int color) { overlayColor = color; invalidate(); }

    public void setFrameColor(int color) { frameColor = color; invalidate(); }

    public void setFrameStrokeWeightInDp(int weight) { frameStrokeWeightInDp = weight; invalidate(); }

    public void setGuideStrokeWeightInDp(int weight) { guideStrokeWeightInDp = weight; invalidate(); }

    public void setHandleSizeInDp(int size) { handleSizeInDp = size; invalidate(); }

    public void setHandleShowMode(ShowMode mode) { showHandle = mode == ShowMode.SHOW_ALWAYS; invalidate(); }

    public void setGuideShowMode(ShowMode mode) { showGuide = mode == ShowMode.SHOW_ALWAYS; invalidate(); }

    public void setCropEnabled(boolean enabled) { cropEnabled = enabled; invalidate(); }

    public void setHandleShadowEnabled(boolean enabled) { handleShadowEnabled = enabled; invalidate(); }

    /** The frame never moves here, so there is nothing to animate. */
    public void setAnimationEnabled(boolean enabled) {
    }

    /**
     * Ignored, like setAnimationEnabled, while in the library it sets how long frame animations
     * last.
     */
    public void setAnimationDuration(int durationMillis) {
    }

    /**
     * Crops the shown bitmap off the main thread, then on the main thread calls
     * cropCallback.onSuccess(cropped) and saveCallback.onSuccess(saveUri) once the file is written.
     * With no bitmap shown, cropCallback.onError() is called; a failed write calls saveCallback.onError().
     */
    public void startCrop(final Uri saveUri, final CropCallback cropCallback, final SaveCallback saveCallback) {
        final Bitmap source = getBitmap();
        if (source == null) {
            mainHandler.post(new Runnable() {
                public void run() { cropCallback.onError(); }
            });
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                final Bitmap cropped = scaleToOutputMax(cropToFrame(source));
                mainHandler.post(new Runnable() {
                    public void run() { cropCallback.onSuccess(cropped); }
                });
                boolean saved = false;
                try (OutputStream out = open(saveUri)) {
                    saved = cropped.compress(compressFormat, compressQuality, out);
                } catch (IOException e) {
                    saved = false;
                }
                final boolean ok = saved;
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (ok) saveCallback.onSuccess(saveUri);
                        else saveCallback.onError();
                    }
                });
            }
        }).start();
    }

    private OutputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileOutputStream(uri.getPath());
        OutputStream out = getContext().getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("cannot open " + uri);
        return out;
    }

    private Bitmap getBitmap() {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /** The crop frame in the coordinates of an image of the given size. */
    private Rect frameFor(int width, int height) {
        float rx, ry;
        if (customRatioX > 0 && customRatioY > 0) {
            rx = customRatioX;
            ry = customRatioY;
        } else {
            switch (cropMode) {
                case RATIO_3_4: rx = 3; ry = 4; break;
                case RATIO_4_3: rx = 4; ry = 3; break;
                case RATIO_16_9: rx = 16; ry = 9; break;
                case FREE: rx = width; ry = height; break;
                default: rx = 1; ry = 1; break;
            }
        }
        float w = width, h = height;
        if (w / h > rx / ry) w = h * rx / ry;
        else h = w * ry / rx;
        w *= initialFrameScale;
        h *= initialFrameScale;
        int left = Math.round((width - w) / 2), top = Math.round((height - h) / 2);
        return new Rect(left, top, left + Math.max(1, Math.round(w)), top + Math.max(1, Math.round(h)));
    }

    private Bitmap cropToFrame(Bitmap source) {
        Rect f = frameFor(source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, f.left, f.top, f.width(), f.height());
    }

    /** Scales down, keeping the ratio, so that the result fits in the output max size when one is set. */
    private Bitmap scaleToOutputMax(Bitmap b) {
        if (outputMaxWidth <= 0 || outputMaxHeight <= 0
                || (b.getWidth() <= outputMaxWidth && b.getHeight() <= outputMaxHeight)) return b;
        float scale = Math.min(outputMaxWidth / (float) b.getWidth(), outputMaxHeight / (float) b.getHeight());
        return Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
                Math.max(1, Math.round(b.getHeight() * scale)), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = getDrawable();
        if (d == null || !cropEnabled || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        RectF frame = new RectF(frameFor(d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        float density = getResources().getDisplayMetrics().density;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(overlayColor);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);

        paint.setStyle(Paint.Style.STROKE);
        if (showGuide) {
            paint.setColor(guideColor);
            paint.setStrokeWidth(guideStrokeWeightInDp * density);
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        paint.setColor(frameColor);
        paint.setStrokeWidth(frameStrokeWeightInDp * density);
        canvas.drawRect(frame, paint);

        if (showHandle) {
            float r = handleSizeInDp * density / 2;
            paint.setStyle(Paint.Style.FILL);
            for (float x : new float[] { frame.left, frame.right }) {
                for (float y : new float[] { frame.top, frame.bottom }) {
                    if (handleShadowEnabled) {
                        paint.setColor(0x66000000);
                        canvas.drawCircle(x, y + density, r, paint);
                    }
                    paint.setColor(handleColor);
                    canvas.drawCircle(x, y, r, paint);
                }
            }
        }
    }
}
