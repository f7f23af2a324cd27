/*
 * Draws the CD+G view in a loop until setRunning(false) is called. Each pass locks the surface
 * canvas, calls the view's onDraw and posts the canvas. running is volatile, so a stop set from
 * the UI thread is seen by the loop.
 */
package net.melberen.karaokeanywhere.robot.player;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public final class RenderThread extends Thread {

    private volatile boolean running;
    private SurfaceHolder holder;
    final CDGSurfaceView view;

    public RenderThread(CDGSurfaceView view, SurfaceHolder holder) {
        super();
        this.view = view;
        this.holder = holder;
    }

    public final void setRunning(boolean run) {
        running = run;
    }

    @Override
    public final void run() {
        Canvas canvas;
        while (running) {
            canvas = null;
            try {
                // lockCanvas returns null while the surface is not ready, and that pass draws
                // nothing.
                canvas = holder.lockCanvas();
                synchronized (holder) {
                    if (canvas != null) {
                        view.onDraw(canvas);
                    }
                }
            } finally {
                // Posts only a canvas that was locked, even when onDraw throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
