package vrapp.framework.common.ui.startup;

import android.database.Cursor;

/**
 * Closes resources without letting a failure escape.
 */
public final class CloseUtils {
    private CloseUtils() {
    }

    /**
     * Null is allowed and does nothing; only runtime failures from close are swallowed.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (RuntimeException ignored) {
            // nothing more can be done with a cursor that fails to close
        }
    }
}
