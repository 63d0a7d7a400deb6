/*
 * Mirrors a display into a square GL texture. startCapture wraps the texture id in a
 * SurfaceTexture and creates a VirtualDisplay that renders into its Surface. onFrameAvailable
 * raises a volatile flag, and updateFrame latches the newest frame into the texture only when that
 * flag is set. The calls go in this order: construct, startCapture, then updateFrame or
 * resizeCapture as needed, and release last.
 */
package app.display2;

import app.log.VrLogger;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import java.util.Objects;
import java.util.Optional;

public class CaptureDisplay implements SurfaceTexture.OnFrameAvailableListener {
    public VirtualDisplay virtualDisplay;
    public int displayId;
    public String captureName;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    /**
     * Volatile because onFrameAvailable writes it on the SurfaceTexture callback thread while
     * updateFrame reads it on the rendering thread.
     */
    public volatile boolean frameAvailable = false;
    public DisplayManager displayManager;

    public CaptureDisplay(Context context, int displayId, String captureName) {
        // With a null argument displayManager stays null, so startCapture logs and returns, and
        // getDisplay comes back empty.
        if (Objects.isNull(context) || Objects.isNull(captureName)) {
            VrLogger.error("CaptureDisplay", () -> "error! CaptureDisplay parameters is null!");
            return;
        }
        this.displayId = displayId;
        this.captureName = captureName;
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    public void startCapture(int textureId, int size) {
        if (Objects.isNull(displayManager)) {
            VrLogger.error("CaptureDisplay", () -> "error! AppDisplayManager is null, can't start screen capture!");
            return;
        }
        // The target display is used only for its density; the capture size comes from the caller.
        Display display = displayManager.getDisplay(displayId);
        if (Objects.isNull(display)) {
            VrLogger.error("CaptureDisplay", () -> "error! target display is null, id is " + displayId + ", can't start screen capture!");
            return;
        }

        VrLogger.info("CaptureDisplay", "startScreenCapture " + display.getName() + " to " + captureName + ", resolution is " + size);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        // SurfaceTexture expects textureId to be an external OES texture on the calling thread's
        // GL context.
        surfaceTexture = new SurfaceTexture(textureId);
        // The capture is square, size by size, using the source display density.
        surfaceTexture.setDefaultBufferSize(size, size);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);

        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_SECURE | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;

        // With a null callback and handler, no VirtualDisplay state events are delivered here.
        virtualDisplay = displayManager.createVirtualDisplay(captureName, size, size, metrics.densityDpi, surface, flags, null, null);
    }

    public int getDisplayId() {
        return displayId;
    }

    public void release() {
        // The virtual display is released first, so it stops producing into the surface before the
        // surface and texture go. A second call finds both fields null and does nothing.
        if (null != virtualDisplay) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (null != surfaceTexture) {
            surface.release();
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    public void updateFrame() {
        // Skips the GL update when no new frame has arrived since the last latch, or when capture
        // never started.
        if (!frameAvailable || Objects.isNull(surfaceTexture)) {
            return;
        }
        // The flag is cleared before updateTexImage, so a frame arriving during the update sets it
        // again and is latched on the next call.
        frameAvailable = false;
        // updateTexImage must run on the thread whose GL context owns the texture.
        surfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        frameAvailable = true;
    }

    public void resizeCapture(int size) {
        // Requires a prior successful startCapture; without one, virtualDisplay is null and the
        // method logs and returns.
        if (virtualDisplay == null) {
            VrLogger.error("CaptureDisplay", "resize capture display failed, display is null!");
            return;
        }

        Display display = displayManager.getDisplay(displayId);
        if (Objects.isNull(display)) {
            VrLogger.error("CaptureDisplay", "resize capture display failed, target display is null");
            return;
        }

        VrLogger.info("CaptureDisplay", "resize capture display to (" + size + ", " + size + ")");
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // The buffer and the display are both resized to size×size, for example 1024×1024, and the
        // dpi is re-read from the target display.
        surfaceTexture.setDefaultBufferSize(size, size);
        virtualDisplay.resize(size, size, metrics.densityDpi);
    }

    public Optional<Display> getDisplay() {
        // Empty if the constructor got a null argument; otherwise it can still hold null when
        // displayId no longer exists.
        return Optional.ofNullable(displayManager).map(dm -> dm.getDisplay(displayId));
    }
}
