/*
 * Turns two key codes into a single click: one key arms, the other fires the listener only if
 * armed. Key events are ignored while disabled, which starts out as the default.
 */
package app.log;

import androidx.annotation.NonNull;

public class ClickController {

    public ClickListener listener;
    public boolean enabled = false;
    public boolean clickArmed = false;

    public ClickController(@NonNull ClickListener listener) {
        this.listener = listener;
    }

    public void onKeyEvent(int key) {
        if (!enabled) {
            return;
        }

        // key 9 arms the click, key 11 fires an armed click
        switch (key) {
            case 9:
                arm();
                break;
            case 11:
                fireClick();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing the armed flag before calling the listener makes each arm produce at most one
     * click.
     */
    public final void fireClick() {
        if (clickArmed) {
            clickArmed = false;
            listener.onClick();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling drops a pending arm, so re-enabling cannot fire a click that was armed
        // earlier.
        if (!enabled) {
            this.clickArmed = false;
        }
    }

    public final void arm() {
        this.clickArmed = true;
    }

    public interface ClickListener {
        void onClick();
    }
}
