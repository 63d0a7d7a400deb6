/*
 * Stand-in for the system's input injection extension (com.huawei.android.hardware.input.InputManagerEx):
 * sets the event's display and hands it to the platform InputManager, keeping a copy of each event
 * handed over so that a run can read them back.
 */
package com.huawei.android.hardware.input;

import android.content.Context;
import android.hardware.input.InputManager;
import android.view.InputEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InputManagerEx {
    public static final List<InputEvent> INJECTED = new CopyOnWriteArrayList<>();

    private InputManagerEx() {
    }

    public static int getInjectInputEventModeWaitForFinish() {
        return InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH;
    }

    public static boolean injectInputEventByDisplayId(InputEvent event, int mode, int displayId, Context context) {
        event.setDisplayId(displayId);
        return injectInputEvent(context.getSystemService(InputManager.class), event, mode);
    }

    public static boolean injectInputEvent(InputManager inputManager, InputEvent event, int mode) {
        if (inputManager == null) {
            return false;
        }
        INJECTED.add(event.copy());
        return inputManager.injectInputEvent(event, mode);
    }
}
