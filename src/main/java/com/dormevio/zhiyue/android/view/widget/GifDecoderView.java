/*
 * An ImageView that animates GIF data by decoding frames with GifDecoder on a background thread
 * and posting each frame through a Handler to the thread that created the view. setGifStream
 * installs a new decoder and starts playback once. setImageResource and setImageFile stop any
 * playback first, then try the source as a GIF and otherwise show it as a still image. The current
 * decoder is shared state: the play thread holds its lock while reading frames and stops once the
 * field no longer refers to the decoder it started with.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifDecoderView extends ImageView {

    // ===========================================================
    // Member Vars
    // ===========================================================

    private boolean mIsPlayingGif = false;

    private GifDecoder mGifDecoder = null;
    /**
     * Latest decoded frame, written by the play thread and read by mUpdateResults on the handler's
     * thread.
     */
    private Bitmap mTmpBitmap = null;

    Thread playingThread = null;

    final Handler mHandler = new Handler();

    /**
     * Skips a cleared or recycled frame, so a post that runs after stopping sets nothing.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            if (  mTmpBitmap != null && !mTmpBitmap.isRecycled() ) {
                GifDecoderView.this.setImageBitmap(mTmpBitmap);
            }
        }
    };

    // ===========================================================
    // Constructors
    // ===========================================================

    public GifDecoderView(final Context context) {
        super(context);
    }

    public GifDecoderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GifDecoderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public GifDecoderView(Context context,final InputStream gifStream) {
        super(context);
        setGifStream(gifStream);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    private void stopEveryThing(){
        // Interrupts the play thread, then destroys the decoder and clears the field under the
        // decoder's lock, so a running thread sees the change at its next frame and exits.
        if( playingThread != null ) {
            playingThread.interrupt();
            playingThread = null;
        }
        if( mGifDecoder != null ) {
            final GifDecoder decoder = mGifDecoder;
            synchronized (decoder) {
                decoder.destroy();
                mGifDecoder = null;
            }
        }
        mTmpBitmap = null;
    }

    @Override
    public void setImageResource(final int id) {
        stopEveryThing();

        // An id of 0 only stops playback and leaves the image as it was.
        if( id != 0 ) {
            super.setImageResource(id);

            InputStream is = getResources().openRawResource(id);
            if( is != null ) {
                boolean isGif = setGifStream(is);
                // A GIF stream stays open for the play thread, which closes it when playback ends;
                // only a non-GIF stream is closed here.
                if (!isGif) {
                    try {
                        is.close();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    public void setImageFile(File file){
        stopEveryThing();

        try {
            FileInputStream fis = new FileInputStream(file);
            if( fis != null ) {
                boolean isGif = setGifStream(fis);
                if( !isGif ) {
                    // Falls back to decoding the same stream as a still bitmap.
                    Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(fis);
                    if( bitmap != null ) {
                        setImageBitmap(bitmap);
                    }
                    try {
                        fis.close();
                    } catch (IOException e) {

                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file ends any previous animation but leaves the current image unchanged.
            e.printStackTrace();
        }
    }

    private void play(final InputStream stream, final int playCount){
        playingThread = new Thread( new Runnable(){
            public void run() {
                final GifDecoder decoder = mGifDecoder;
                if (decoder != null ) {

                    int n;
                    synchronized (decoder) {
                        // The identity check drops out if setGifStream or stopEveryThing replaced
                        // the decoder before this thread got the lock.
                        if (mGifDecoder != decoder) {
                            return;
                        }
                        n = decoder.getFrameCount();
                        // The stream is read only when the decoder has no frames yet, so a replay
                        // with the same decoder reuses frames already decoded.
                        if (n == 0 ) {
                            int status = decoder.read(stream);
                            if (status != GifDecoder.STATUS_OK ) {
                                return;
                            }
                        }
                        n = decoder.getFrameCount();
                    }
                    mIsPlayingGif = true;
                    int count = 0;
                    do {
                        boolean isInterruption = false;
                        for (int i = 0; i < n; i++) {
                            int t;
                            synchronized (decoder) {
                                if (mGifDecoder != decoder) {
                                    isInterruption = true;
                                    break;
                                }
                                mTmpBitmap = decoder.getFrame(i);
                                t = (mTmpBitmap == null) ? 0 : decoder.getDelay(i);
                            }
                            if( mTmpBitmap == null ) {
                                isInterruption = true;
                                break;
                            }
                            mHandler.post(mUpdateResults);
                            try {
                                // Each frame is shown for a fixed 100 ms; the delay read from the
                                // decoder is not used for the sleep.
                                t = 100;
                                Thread.sleep(t);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                isInterruption = true;
                                break;
                            }
                        }
                        if( isInterruption ){
                            break;
                        }
                        // playCount 0 loops until stopped; otherwise each full pass is counted, so
                        // playCount 1 ends after the first pass.
                        if (playCount != 0){
                            count++;
                        }
                    } while ( mIsPlayingGif && (playCount == 0 || count < playCount) && !(Thread.currentThread().isInterrupted()));
                    mIsPlayingGif = false;
                    try {
                        stream.close();
                    } catch (IOException e) {

                    }
                }
            }
        });
        playingThread.start();
    }

    /**
     * Set the stream of GIF.
     * This method uses {@link GifDecoder#read(InputStream)}
     */
    public boolean setGifStream(final InputStream stream){
        mGifDecoder = new GifDecoder();
        boolean isGif = mGifDecoder.isGif(stream);
        if( isGif ) {
            play(stream, 1);
            // A click replays with the same stream; while this decoder is still current it already
            // holds the frames, so the closed stream is not read again.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    play(stream, 1);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }else{
            mGifDecoder = null;
        }
        return isGif;
    }
}
