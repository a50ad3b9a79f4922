/*
 * Shows the text passed in the "timer" intent extra and starts TimerService each time the button
 * is pressed.
 */
package com.garmetec.smarthome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class TimerActivity extends Activity {

    Button b;
    TextView text1;
    private static final String FORMAT = "%02d:%02d:%02d";

    int seconds, minutes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer);
        text1 = findViewById(R.id.textView1);
        b = findViewById(R.id.timerbutton);

        Bundle extras = getIntent().getExtras();
        // Without extras, the text view keeps its text from the layout.
        if (extras != null) {
            String s = extras.getString("timer");
            text1.setText(s);
        }
        // Function to start timer service
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press calls startService again with the application context; the service is
                // not stopped from this activity.
                startService(new Intent(getApplicationContext(),TimerService.class));

            }
        });
    }
}
