/*
 * Finds the display id of a context by calling Context.getDisplay through reflection, returning
 * DEFAULT_DISPLAY when the context is null or the call cannot be made.
 */
package app.log;

import android.content.Context;
import android.view.Display;

import java.lang.reflect.InvocationTargetException;

public class DisplayUtil {
    public static int getDisplayId(Context context) {
        if (context == null) {
            return Display.DEFAULT_DISPLAY;
        }

        int id = Display.DEFAULT_DISPLAY;
        Class<Context> contextClass = Context.class;
        try {
            // Looking the method up by name means runtimes without getDisplay raise
            // NoSuchMethodException, which is caught below instead of failing at class load.
            Object display = contextClass.getMethod("getDisplay").invoke(context);

            if (display instanceof Display) {
                Display displayObj = (Display) display;
                id = displayObj.getDisplayId();
            }
            else {
                VrLogger.warn("ContextUtil", "wrong return type in Context.getDisplay()");
            }
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            VrLogger.warn("ContextUtil", "getDisplayId() occurs error, " + e.getMessage());
        }

        return id;
    }
}
