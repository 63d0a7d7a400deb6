/*
 * Passes the app's drawing surface to the MainView presenter when the surface is created; size
 * changes and destruction are only logged.
 */
package app.vr.surface;

import app.log.VrLogger;

import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import app.vr.presenter.MainView;

public class SurfaceCallback implements SurfaceHolder.Callback {
    public MainView presenter;

    public SurfaceCallback(@NonNull MainView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // width and height are logged only, never forwarded.
        VrLogger.info("SurfaceCallback",
                      "application surface changed width " + width + ", height " + height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        VrLogger.info("SurfaceCallback", "application surface created.");
        // Runs on every creation, so a recreated surface replaces the previous one in the
        // presenter.
        presenter.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The presenter is not told here, so it keeps the last Surface it was given after this
        // surface is gone.
        VrLogger.info("SurfaceCallback", "application surface destroyed.");
    }
}
