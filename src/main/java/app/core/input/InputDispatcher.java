/*
 * Passes every handle event to each registered handler in insertion order. All handlers run even
 * after one answers, so each keeps its press state, and the first result other than -1 is
 * returned, or -1 if none answers.
 */
package app.core.input;

import app.core.input.handler.EventHandler;

import androidx.annotation.NonNull;

import com.huawei.vrbase.HandleEvent;

import java.util.ArrayList;
import java.util.Optional;

public class InputDispatcher {
    public HandleEvent lastEvent = null;
    public ArrayList<EventHandler> handlers = new ArrayList<>(16);

    public void addHandler(EventHandler handler) {
        if (handler == null) {
            return;
        }
        handlers.add(handler);
    }

    public int dispatch(@NonNull HandleEvent event) {
        // Gives the event the key states of the previous event, or 0 for the first event, before
        // any handler sees it.
        event.calculateChangeKey(Optional.ofNullable(lastEvent).map(HandleEvent::getAllKeyStates).orElse(0L));
        lastEvent = event;
        final int noHandle = -1;
        int res = handlers.stream()
                .map((h) -> h.handle(event))
                .reduce((r, n) -> r == noHandle ? n : r)
                .orElse(noHandle);
        return res;
    }
}
