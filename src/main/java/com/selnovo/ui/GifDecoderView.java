package com.selnovo.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * ImageView that plays an animated GIF. setStream decodes the GIF with {@link GifDecoder} on a
 * worker thread, which then shows the frames on the main thread, each for its own delay, as many
 * times as the GIF's loop count says (0 = forever). setImageBitmap shows a still image and stops
 * any animation.
 */
public class GifDecoderView extends ImageView {

    /**
     * Delay used for frames that declare none, as browsers do.
     */
    private static final int DEFAULT_FRAME_DELAY = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile Thread animationThread;

    public GifDecoderView(Context context) {
        super(context);
    }

    public GifDecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifDecoderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts playing the GIF read from the stream, replacing whatever was shown. The stream is
     * closed by the decoder.
     */
    public void setStream(final InputStream stream) {
        stopAnimation();
        animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                play(stream);
            }
        }, "GifDecoderView");
        animationThread.start();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        stopAnimation();
        super.setImageBitmap(bm);
    }

    private void play(InputStream stream) {
        GifDecoder decoder = new GifDecoder();
        if (decoder.read(stream) != GifDecoder.STATUS_OK) {
            return;
        }
        int frameCount = decoder.getFrameCount();
        if (frameCount <= 0) {
            return;
        }
        int loopCount = decoder.getLoopCount();
        Thread current = Thread.currentThread();
        try {
            for (int loop = 0; loopCount == 0 || loop < loopCount; loop++) {
                for (int i = 0; i < frameCount; i++) {
                    if (current.isInterrupted() || current != animationThread) {
                        return;
                    }
                    showFrame(current, decoder.getFrame(i));
                    int delay = decoder.getDelay(i);
                    Thread.sleep(delay > 0 ? delay : DEFAULT_FRAME_DELAY);
                }
                if (frameCount == 1) {
                    // A single frame is a still image: nothing to repeat.
                    return;
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void showFrame(final Thread owner, final Bitmap frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Frames of an animation that has been replaced or stopped are dropped.
                if (owner == animationThread) {
                    GifDecoderView.super.setImageBitmap(frame);
                }
            }
        });
    }

    private void stopAnimation() {
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
