/*
 * A started, unbound service: each start command creates its own ten-second countdown, and when
 * one finishes it opens TimerActivity in a new task and stops the service.
 */
package com.garmetec.smarthome;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

// Counts down the app's timer length, then opens TimerActivity with "done!".
public class TimerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 10000 ms in all with 1000 ms ticks; the ticks do nothing, so only the finish counts.
        new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Intent done = new Intent(getApplicationContext(), TimerActivity.class);
                done.putExtra("timer", "done!");
                done.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(done);
                stopSelf();
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
