/*
 * Base type for input handlers; the dispatcher treats a handle result of -1 as no answer.
 */
package app.core.input.handler;

import androidx.annotation.NonNull;

import com.huawei.vrbase.HandleEvent;

public abstract class EventHandler {
    public abstract int handle(@NonNull HandleEvent event);
}
