package vrapp.framework.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.log.VrLogger;

/**
 * Reads the app's bundled assets.
 */
public final class AssetUtils {
    private static final String TAG = "AssetUtils";

    private AssetUtils() {
    }

    /**
     * Opens the asset, or gives null when it cannot be opened.
     */
    public static InputStream openAsset(Context context, String path) {
        try {
            // The stream is returned open, and the caller owns it; readText closes it.
            return context.getAssets().open(path);
        } catch (IOException e) {
            VrLogger.error(TAG, "cannot open asset " + path);
            return null;
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; "" for no stream or a failed read.
     */
    public static String readText(InputStream stream) {
        if (stream == null) {
            return "";
        }
        // Binding the stream in try-with-resources closes it on success, on a failed read and on
        // any runtime failure.
        try (InputStream input = stream) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // All bytes are decoded at once, so a multi-byte character split across two 4096-byte
            // reads stays whole.
            return output.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            VrLogger.error(TAG, "cannot read asset");
            return "";
        }
    }
}
