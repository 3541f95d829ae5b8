/*
 * Tests the gesture app lock with activities driven by hand through Robolectric controllers, so
 * the test decides when screens pause, stop and resume. open builds a screen from an intent and
 * records its controller. next idles the main looper and opens whatever a screen started last.
 * backgroundAndReturn stops every started screen and resumes one, which has to bring up the
 * pattern check. draw simulates the pattern, and AppSpUtil holds the stored results.
 */
package com.galvenia.mailui.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galvenia.maillibrary.utils.ChannelUtil;
import com.galvenia.mailui.R;
import com.galvenia.mailui.account.CheckAccountActivity;
import com.galvenia.mailui.sp.AppSpUtil;
import com.galvenia.mailui.test.MainActivity;
import com.galvenia.mailui.test.SplashActivity;
import com.galvenia.mailui.widget.LockPatternView;
import com.galvenia.testutil.App;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 24: app lock by gesture, in the channel that shows its row: set, checked on return to the
 * foreground, switched off, and the account check after five failures.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Dots 0, 1, 2 and 5: the top row from left to right, then the middle of the right column.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * Maps each opened activity to its controller, so a screen can later be paused, resumed or
     * restarted.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
    /**
     * Controllers that are currently started; backgroundAndReturn stops all of them and keeps only
     * the one it resumes.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Restores the static channel flag that the test turns on.
        ChannelUtil.GESTURE_PROTECT = false;
    }

    @Test
    public void gestureLockSetCheckedSwitchedOffAndAccountCheck() throws Exception {
        ChannelUtil.GESTURE_PROTECT = true;
        App.addAccount(App.newMailbox());
        Activity main = next(open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        App.click(main.findViewById(R.id.ll_main_settings));
        App.click(main.findViewById(R.id.ll_protect));
        Activity lock = next(main);
        setPattern(lock);
        AppSpUtil sp = AppSpUtil.getInstance(lock);
        assertTrue(sp.getApplockGestureEnable());
        String stored = sp.getKeyApplockGesturePass();
        // The stored pattern is neither empty nor the plain digit string of the dots.
        assertNotEquals("", stored);
        assertNotEquals("0125", stored);

        // back in the foreground the pattern is asked; a wrong one is counted
        Activity check = backgroundAndReturn(main);
        // Dots 3, 4, 5, the middle row, are not the set pattern; one miss leaves 4 of 5 attempts.
        draw(check, 3, 4, 5);
        assertEquals(1, sp.getGestureErrorCount());
        assertEquals("Wrong pattern, 4 attempts left", App.toast());
        draw(check, PATTERN);
        assertTrue(check.isFinishing());
        assertEquals(0, sp.getGestureErrorCount());

        // switching off asks for the pattern
        ((SwitchButton) lock.findViewById(R.id.sb_gesture)).toggle(false);
        // Turning the switch off opens a pattern check; passing it clears the enable flag and the
        // stored pattern.
        draw(next(lock), PATTERN);
        assertFalse(sp.getApplockGestureEnable());
        assertEquals("", sp.getKeyApplockGesturePass());
        // Pausing and resuming runs the lock screen's onResume, after which the switch and the
        // change-gesture row show the disabled state.
        screens.get(lock).pause().resume();
        assertFalse(((SwitchButton) lock.findViewById(R.id.sb_gesture)).isChecked());
        assertEquals(View.GONE, lock.findViewById(R.id.ll_change_gesture).getVisibility());

        // five failures lead to the account check, which takes the mailbox password
        setPattern(lock);
        check = backgroundAndReturn(main);
        // Five wrong patterns in a row reach the limit and open the account check instead of
        // another try.
        for (int i = 0; i < 5; i++) {
            draw(check, 3, 4, 5);
        }
        Activity account = next(check);
        assertEquals(CheckAccountActivity.class, account.getClass());
        assertEquals(5, sp.getGestureErrorCount());
        App.type(account, R.id.et_password, "wrong");
        App.click(account.findViewById(R.id.loadingbuttton));
        assertEquals("Wrong password", App.toast());
        App.type(account, R.id.et_password, "secret");
        App.click(account.findViewById(R.id.loadingbuttton));
        assertEquals(MainActivity.class, next(account).getClass());
        assertFalse(sp.getApplockGestureEnable());
        assertEquals(0, sp.getGestureErrorCount());
    }

    /** Switch on, confirm the dialog, draw too short a pattern, then the pattern twice. */
    private void setPattern(Activity lock) {
        ((SwitchButton) lock.findViewById(R.id.sb_gesture)).toggle(false);
        // Switching on first shows a dialog, and its right button leads to the pattern screen.
        App.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_right_button));
        Activity gesture = next(lock);
        draw(gesture, 0, 1);
        assertEquals("Connect at least 3 dots", App.toast());
        draw(gesture, PATTERN);
        draw(gesture, PATTERN);
        assertEquals("Gesture password set", App.toast());
        assertTrue(gesture.isFinishing());
    }

    /** Drags a finger over the dots (0-8, row by row) of the screen's pattern pad. */
    private static void draw(Activity gesture, int... dots) {
        LockPatternView view = gesture.findViewById(R.id.lockview);
        // A pad with no width would put every touch at 0, 0.
        assertTrue(view.getWidth() > 0);
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        int action = MotionEvent.ACTION_DOWN;
        for (int dot : dots) {
            // Each dot is touched at the centre of its cell, column dot % 3 and row dot / 3, so
            // dot 5 lands at 2.5 w, 1.5 h; the first touch is DOWN and the rest are MOVE.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h, 0));
            action = MotionEvent.ACTION_MOVE;
        }
        // Lifting the finger ends the pattern; idling then runs the work posted to the main looper
        // before the test checks results.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All screens go to the background, then the user comes back to this one. */
    private Activity backgroundAndReturn(Activity to) {
        // Pausing and stopping every started screen puts the app in the background.
        for (ActivityController<? extends Activity> c : started) {
            c.pause().stop();
        }
        started.clear();
        ActivityController<? extends Activity> c = screens.get(to);
        c.restart().resume();
        started.add(c);
        Activity check = next(to);
        assertEquals(GestureActivity.class, check.getClass());
        return check;
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        try {
            // The class comes from the intent's component name, so the screen built is the one the
            // intent targets.
            Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<Activity> c = Robolectric.buildActivity(type, intent).setup();
            screens.put(c.get(), c);
            started.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The screen that from started last, opened as the system would. */
    private Activity next(Activity from) {
        // Idling first lets pending work start the next activity before the shadow is asked for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return open(intent);
    }
}
