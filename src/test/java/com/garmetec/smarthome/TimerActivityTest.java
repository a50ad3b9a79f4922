/*
 * Checks TimerActivity without any server: the timer extra shows in textView1, and the button
 * starts TimerService, which is then run by hand on Robolectric's clock.
 */
package com.garmetec.smarthome;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

    @Test
    public void showsTheIntentsTimer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimerActivity.class).putExtra("timer", "00:00:10");
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
        assertEquals("00:00:10", ((TextView) timer.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void buttonStartsTheServiceWhichOpensDone() {
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        timer.findViewById(R.id.timerbutton).performClick();
        // Robolectric records started services without running them, so the service is built from
        // this intent below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimerService.class.getName(), started.getComponent().getClassName());

        // Flags 0 and start id 1 go to onStartCommand, which starts the ten-second countdown on
        // the main looper.
        Robolectric.buildService(TimerService.class, started).create().startCommand(0, 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        // At nine simulated seconds the 10000 ms countdown has not finished, so nothing is
        // started; one more second finishes it.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent done = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("done!", done.getStringExtra("timer"));
        // The flag is needed because a service, not an activity, starts it.
        assertTrue((done.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
