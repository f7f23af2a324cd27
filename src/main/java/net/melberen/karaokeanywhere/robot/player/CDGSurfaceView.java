/*
 * Displays the CD+G decoder's screen on a SurfaceView. A render thread, started when the surface
 * is created, calls onDraw again and again. onDraw turns the decoder's 300 by 216 palette indices
 * into RGB pixels and scales the frame to the view's size. Until a player service is set, and in
 * the layout editor, onDraw draws nothing.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.melberen.karaokeanywhere.robot.service.KaraokePlayerService;

public class CDGSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private KaraokePlayerService playerService = null;
    private RenderThread renderThread;
    /**
     * Reused by every draw as the ARGB form of the decoder's pixels; frame then holds them as a
     * 300 by 216 RGB_565 bitmap.
     */
    private int[] pixels = new int[300 * 216];
    private Bitmap frame = Bitmap.createBitmap(300, 216, Bitmap.Config.RGB_565);


    public CDGSurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CDGSurfaceView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getHolder().addCallback(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isInEditMode() && playerService != null) {
            CdgDecoder decoder = playerService.getDecoder();
            int[] colors = new int[16];
            for(int i = 0; i < colors.length; ++i) {
                CdgColor c = decoder.colors[i];
                colors[i] = Color.rgb(c.red, c.green, c.blue);
            }
            byte[] pixels = decoder.pixels;
            for(int i = 0; i < this.pixels.length; ++i) {
                // Each decoder pixel is a palette index kept in 0..15 by the decoder's four-bit
                // masks, so it addresses one of the 16 colors built above.
                this.pixels[i] = colors[pixels[i]];
            }

            frame.setPixels(this.pixels, 0, 300, 0, 0, 300, 216);

            Matrix matrix = new Matrix();
            // Width and height scale separately, so the frame fills the whole view and is
            // stretched if the aspect ratios differ. For example, a 1200 by 648 view gives scales
            // of 4 and 3.
            float scaleHeight = ((float) getHeight() / (float) frame.getHeight());
            float scaleWidth = ((float) getWidth() / (float) frame.getWidth());
            matrix.postScale(scaleWidth, scaleHeight);
            canvas.drawBitmap(frame, matrix, null);
        }
    }

    public void setPlayerService(KaraokePlayerService playerService) {
        this.playerService = playerService;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made for each created surface, since a Thread cannot be started again
        // after surfaceDestroyed has stopped the old one.
        renderThread = new RenderThread(this, holder);
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the loop flag is cleared; this does not wait for the thread to finish its current
        // frame.
        renderThread.setRunning(false);
    }

}
