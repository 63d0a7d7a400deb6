package app.core.input;

import static org.junit.Assert.assertEquals;

import app.core.input.handler.BackEventHandler;
import app.core.input.handler.KeyComboHandler;
import app.core.input.slide.TouchSlideListener;
import app.core.input.slide.TouchSlidePublisher;
import app.core.input.slide.TouchSlideRecorder;

import android.graphics.PointF;

import com.huawei.vrbase.HandleEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyRulesTest {
    private final InputDispatcher dispatcher = new InputDispatcher();

    /**
     * Only the keys and creation time are set; the dispatcher's result is given back, -1 below
     * where nothing is reported.
     */
    private int send(int keys, long time) {
        HandleEvent event = new HandleEvent();
        event.mKeyStates = keys;
        event.mCreateTime = time;
        return dispatcher.dispatch(event);
    }

    @Test
    public void confirmAndTriggerPressHoldAndReleaseOneAtATime() {
        dispatcher.addHandler(new KeyComboHandler(HandleEvent.KEY_CONFIRM));
        // The trigger handler has home as its combo key.
        dispatcher.addHandler(new KeyComboHandler(HandleEvent.KEY_TRIGGER, HandleEvent.KEY_HOME));
        // For each press the results run 9 on the first event with the key down, 10 while held, 11
        // on release.
        assertEquals(9, send(HandleEvent.KEY_CONFIRM, 0));
        assertEquals(10, send(HandleEvent.KEY_CONFIRM, 16));
        // the trigger cannot take over while the confirm key holds the pointer
        assertEquals(10, send(HandleEvent.KEY_CONFIRM | HandleEvent.KEY_TRIGGER, 32));
        assertEquals(11, send(0, 48));
        // With the key already released, no keys give -1.
        assertEquals(-1, send(0, 64));

        // Once confirm is released the trigger can take the pointer.
        assertEquals(9, send(HandleEvent.KEY_TRIGGER, 80));
        // home is the trigger's combo key: pressing it ends the trigger's press
        assertEquals(11, send(HandleEvent.KEY_TRIGGER | HandleEvent.KEY_HOME, 96));
    }

    @Test
    public void backIsShortUnderASecondAndLongOnceHeldForOne() {
        dispatcher.addHandler(new BackEventHandler());
        // Pressing back reports nothing yet; its length is known only later.
        assertEquals(-1, send(HandleEvent.KEY_BACK, 1000));
        // Released after 500 ms, under a second, so this is the short result 12.
        assertEquals(12, send(0, 1500));

        assertEquals(-1, send(HandleEvent.KEY_BACK, 3000));
        // Held 900 ms is still under a second, so nothing.
        assertEquals(-1, send(HandleEvent.KEY_BACK, 3900));
        // At 1000 ms held the long result 3 comes while the key is still down.
        assertEquals(3, send(HandleEvent.KEY_BACK, 4000));
        // It comes once; holding on gives nothing more.
        assertEquals(-1, send(HandleEvent.KEY_BACK, 5500));
        // released after the long press: no short press as well
        assertEquals(-1, send(0, 5600));
    }

    @Test
    public void aTapOnThePadLeavesNoPointForTheNextSlide() {
        TouchSlidePublisher publisher = new TouchSlidePublisher();
        TouchSlideRecorder recorder = new TouchSlideRecorder(publisher);
        recorder.setEnabled(true);
        List<PointF> firstMoves = new ArrayList<>();
        publisher.setListener(new TouchSlideListener() {
            @Override
            public void onSlideStart(boolean horizontal, PointF touch) {
            }

            @Override
            public void onSlideMove(boolean horizontal, PointF touch) {
                firstMoves.add(touch);
            }

            @Override
            public void onSlideEnd(boolean horizontal, PointF touch) {
            }
        });
        // a short touch that lifts before it slides
        touch(recorder, publisher, 0.2f, 0.5f, HandleEvent.KEY_TOUCH);
        touch(recorder, publisher, 0.25f, 0.5f, HandleEvent.KEY_TOUCH);
        // Keys 0 is the lift; its point (0, 0) comes with the touch key off.
        touch(recorder, publisher, 0, 0, 0);
        // then a slide down the pad
        for (float y : new float[] {0.3f, 0.45f, 0.6f, 0.75f}) {
            touch(recorder, publisher, 0.5f, y, HandleEvent.KEY_TOUCH);
        }
        // One more step publishes what the last event recorded.
        publisher.step();
        // The single move is (0.5, 0.6); the tap's points at 0.2 and 0.25 are not carried into the
        // slide.
        assertEquals(1, firstMoves.size());
        assertEquals(0.5f, firstMoves.get(0).x, 1e-6);
        assertEquals(0.6f, firstMoves.get(0).y, 1e-6);
    }

    private static void touch(TouchSlideRecorder recorder, TouchSlidePublisher publisher, float x, float y,
            int keys) {
        HandleEvent event = new HandleEvent();
        event.mKeyStates = keys;
        event.mTouchValue = new PointF(x, y);
        // Each event steps the publisher before the recorder takes it, so a step publishes what
        // earlier events recorded.
        publisher.step();
        recorder.handleEvent(event);
    }
}
