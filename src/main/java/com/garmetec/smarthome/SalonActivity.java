/*
 * Shows four appliances of one room as tappable images, loads their on/off state from a monitor
 * endpoint on creation, and posts each toggle to a control endpoint. Each image doubles as the
 * appliance's state: a click compares the shown drawable with the appliance's off drawable, swaps
 * it, and builds a form-encoded body from the shared key fields plus the user id from default
 * shared preferences. The body is built on the UI thread into the shared connectionparamters and
 * paramtersbyt fields, copied into a final local, and sent by a new background thread, because
 * Android forbids network calls on the main thread. With the checkbox ticked, the air conditioner
 * runs on an 11000 ms countdown that posts a second request to switch it off at the end; the
 * garage posts paired open and close ids to its own endpoint.
 */
package com.garmetec.smarthome;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalonActivity extends Activity {
    /**
     * Going by the click handlers, imageview7 is the garage, imageview8 the bulb, imageview10 the
     * air conditioner and imageview11 the pipes; lock is shown only while the conditioner
     * countdown runs.
     */
    private ImageView imageview7, imageview8, imageview10, imageview11, lock;
    private CheckBox c1;
    private TextView t, connection;
    /**
     * Two-digit hours, minutes and seconds used for the countdown text.
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    /**
     * Every key starts with "&" and ends with "=", so chaining key plus encoded value gives a body
     * such as "&appliance_id=2&user_id=1&action=1&source=explicit&duration=10"; source and
     * duration never change, so every request sends the same two values.
     */
    String appID, userid, source = "explicit", duration = "10", applianceIDkey = "&appliance_id=", userIDkey = "&user_id=", actionkey = "&action=", sourcekey = "&source=", durationkey = "&duration=";
    /**
     * The garage request carries both ids at once, "4" with action_open and "3" with action_close,
     * rather than one appliance_id.
     */
    String applianceIDOpenkey = "&appliance_id_open=", applianceIDClosekey = "&appliance_id_close=", actionOpenkey = "&action_open=", actionClosekey = "&action_close=", appIDOpen="4", appIDClose="3";
    /**
     * lOpen, hOpen, pOpen and gOpen first hold the raw status string from stateRetrieval, then "1"
     * or "0" after a click; url serves the bulb, conditioner and pipes, while the garage has its
     * own address.
     */
    String connectionparamters, GET_JSON_DATA_HTTP_URL = "http://control.example/monitor2.php", url = "http://control.example/control2.php",lOpen,hOpen,pOpen,gOpen,gClose;
    RequestQueue requestQueue;
    /**
     * Shared by all handlers and overwritten on each click, which is why every sender copies it
     * into a final local before starting its thread.
     */
    byte[] paramtersbyt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salon);
        imageview7 = findViewById(R.id.imageview7);
        imageview8 = findViewById(R.id.imageview8);
        imageview10 = findViewById(R.id.imageview10);
        imageview11 = findViewById(R.id.imageview11);
        lock = findViewById(R.id.lock);
        c1 = findViewById(R.id.check1);
        t = findViewById(R.id.timertext);
        connection = findViewById(R.id.connection);

        // The label is set only here, so it does not change if connectivity returns or drops
        // later.
        if (!isOnline()) {
            connection.setText("No Connection");
        }

        // The request is asynchronous, so the listeners below are live before the state arrives; a
        // click made earlier has its image overwritten when the response lands.
        stateRetrieval();

        imageview7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                garageClick();

            }

        });

        imageview8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bulbClick();

            }

        });

        imageview10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                conditionerClick();

            }

        });

        imageview11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pipesClick();

            }

        });

    }

    /**
     * Sends a GET to the monitor endpoint and sets each image from the returned status; Volley
     * delivers both listeners on the main thread, so the views can be updated directly.
     */
    private void stateRetrieval(){
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GET_JSON_DATA_HTTP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Positions in the "appliances" array are fixed: 0 is the bulb, 1 the
                    // conditioner, 3 the garage and 4 the pipes; index 2 is not read.
                    JSONArray arr = jsonObject.getJSONArray("appliances");
                    JSONObject garageJSONObject = arr.getJSONObject(3);
                    gOpen = garageJSONObject.getString("status");
                    // Only the exact string "Off" selects the off image; "On" or any other value
                    // shows the on image.
                    if (Objects.equals(gOpen,"Off")){
                        imageview7.setImageResource(R.drawable.garageb);
                    }else{
                        imageview7.setImageResource(R.drawable.garage);
                    }
                    JSONObject bulbJSONObject = arr.getJSONObject(0);
                    lOpen = bulbJSONObject.getString("status");
                    if (Objects.equals(lOpen,"Off")){
                        imageview8.setImageResource(R.drawable.lightbulb);
                    }else{
                        imageview8.setImageResource(R.drawable.lightbul);
                    }
                    JSONObject conditionerJSONObject = arr.getJSONObject(1);
                    hOpen = conditionerJSONObject.getString("status");
                    if (Objects.equals(hOpen,"Off")){
                        imageview10.setImageResource(R.drawable.acb);
                    }else{
                        imageview10.setImageResource(R.drawable.ac);
                    }
                    JSONObject pipesJSONObject = arr.getJSONObject(4);
                    pOpen = pipesJSONObject.getString("status");
                    if (Objects.equals(pOpen,"Off")){
                        imageview11.setImageResource(R.drawable.pipesb);
                    }else{
                        imageview11.setImageResource(R.drawable.pipes);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage("No Connection");
            }
        });

        // Add the request to the RequestQueue.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Toggles the air conditioner, or when the checkbox is ticked, switches it on for a countdown
     * and off again at the end; each path posts the new state with appliance id "2".
     */
    private void conditionerClick() {
        appID = "2";
        // Falls back to user id "1" when no "KeyID" is stored.
        userid = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KeyID", "1");
        if (isOnline()) {
            if (c1.isChecked()) {
                // Drawables loaded from the same resource share a ConstantState, so equality means
                // the view currently shows the off image; the image is the only record of state
                // the click reads.
                if (imageview10.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.acb).getConstantState()) {
                    // Runs for 11000 ms with a tick every 1000 ms; while it runs the view is
                    // unclickable and the lock is visible.
                    new CountDownTimer(11000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Splits the remaining milliseconds into whole hours, leftover minutes
                            // and leftover seconds; for 10500 ms that is 0, 0 and 10, shown as
                            // "00:00:10".
                            t.setText(String.format(FORMAT,
                                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                            imageview10.setClickable(false);
                            lock.setVisibility(View.VISIBLE);
                        }

                        // The countdown ends by showing the off image and posting action "0".
                        // hOpen and appID are set again because other clicks may have changed
                        // these shared fields during the countdown.
                        public void onFinish() {
                            t.setText("done!");
                            imageview10.setClickable(true);
                            imageview10.setImageResource(R.drawable.acb);
                            hOpen = "0";
                            appID = "2";
                            lock.setVisibility(View.INVISIBLE);
                            //Updating Connection with Appliance state
                            try {
                                // With user "1" this yields
                                // "&appliance_id=2&user_id=1&action=0&source=explicit&duration=10".
                                connectionparamters = applianceIDkey + URLEncoder.encode(appID, "UTF-8") +
                                        userIDkey + URLEncoder.encode(userid, "UTF-8") +
                                        actionkey + URLEncoder.encode(hOpen, "UTF-8") +
                                        sourcekey + URLEncoder.encode(source, "UTF-8") +
                                        durationkey + URLEncoder.encode(duration, "UTF-8");
                                paramtersbyt = connectionparamters.getBytes("UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            final byte[] paramtersToSend = paramtersbyt;
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        URL controlUrl = new URL(url);
                                        HttpURLConnection controlConnection = (HttpURLConnection) controlUrl.openConnection();
                                        controlConnection.setRequestMethod("POST");
                                        controlConnection.setDoOutput(true);
                                        OutputStream outputStream = controlConnection.getOutputStream();
                                        outputStream.write(paramtersToSend);//write parameters
                                        //reading the server response
                                        InputStreamReader streamReader = new InputStreamReader(controlConnection.getInputStream());//response data
                                        BufferedReader bufferedReader = new BufferedReader(streamReader);
                                        bufferedReader.readLine();
                                        bufferedReader.close();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Thread thread = new Thread(runnable);
                            thread.start();
                        }
                    }.start();
                    // Timed use switches on at once and then falls through to the shared send
                    // below with action "1", so one timed click produces two posts: "1" now and
                    // "0" when the countdown finishes.
                    imageview10.setImageResource(R.drawable.ac);
                    showMessage("Air Conditioner opened!");
                    hOpen = "1";

                } else {
                    // Timed mode is only offered from the off state; when ticked while on, nothing
                    // is changed or sent.
                    showMessage("Cannot Use Lock While Air Conditioner Open");
                    return;
                }

            } else {
                // Without the checkbox, a click is a plain toggle between the on and off images.
                if (imageview10.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.acb).getConstantState()) {
                    imageview10.setImageResource(R.drawable.ac);
                    showMessage("Air Conditioner opened!");
                    hOpen = "1";

                } else {
                    imageview10.setImageResource(R.drawable.acb);
                    showMessage("Air Conditioner closed!");
                    hOpen = "0";
                }
            }

            //Updating Connection with Appliance state
            try {
                connectionparamters = applianceIDkey + URLEncoder.encode(appID, "UTF-8") +
                        userIDkey + URLEncoder.encode(userid, "UTF-8") +
                        actionkey + URLEncoder.encode(hOpen, "UTF-8") +
                        sourcekey + URLEncoder.encode(source, "UTF-8") +
                        durationkey + URLEncoder.encode(duration, "UTF-8");
                paramtersbyt = connectionparamters.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The final copy ties this thread to the bytes built for this click, even if a later
            // click rebuilds paramtersbyt before the thread runs.
            final byte[] paramtersToSend = paramtersbyt;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Opens a POST with output enabled and writes the body, then reads one line
                    // from the response and discards it.
                    try {
                        URL controlUrl = new URL(url);
                        HttpURLConnection controlConnection = (HttpURLConnection) controlUrl.openConnection();
                        controlConnection.setRequestMethod("POST");
                        controlConnection.setDoOutput(true);
                        OutputStream outputStream = controlConnection.getOutputStream();
                        // Any IOException is only printed, including one from getInputStream on an
                        // HTTP error status; the image already changed on the UI thread is not
                        // reverted.
                        outputStream.write(paramtersToSend);//write parameters
                        //reading the server response
                        InputStreamReader streamReader = new InputStreamReader(controlConnection.getInputStream());//response data
                        BufferedReader bufferedReader = new BufferedReader(streamReader);
                        bufferedReader.readLine();
                        bufferedReader.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();
        } else {
            // Offline clicks change neither the image nor the stored state.
            showMessage("No Connection");
        }
    }

    /**
     * Toggles the bulb with appliance id "1", keeping its state in lOpen, and posts the same body
     * layout and request as the conditioner's plain toggle.
     */
    private void bulbClick() {
        if (isOnline()) {
            appID = "1";
            userid = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KeyID", "1");
            // Showing the lightbulb drawable means off, so this branch switches to on and sends
            // action "1".
            if (imageview8.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.lightbulb).getConstantState()) {
                imageview8.setImageResource(R.drawable.lightbul);
                showMessage("Bulb opened!");
                lOpen = "1";
            } else {
                imageview8.setImageResource(R.drawable.lightbulb);
                showMessage("Bulb closed!");
                lOpen = "0";
            }

            //Updating Connection with Appliance state
            try {
                connectionparamters = applianceIDkey + URLEncoder.encode(appID, "UTF-8") +
                        userIDkey + URLEncoder.encode(userid, "UTF-8") +
                        actionkey + URLEncoder.encode(lOpen, "UTF-8") +
                        sourcekey + URLEncoder.encode(source, "UTF-8") +
                        durationkey + URLEncoder.encode(duration, "UTF-8");
                paramtersbyt = connectionparamters.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final byte[] paramtersToSend = paramtersbyt;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL controlUrl = new URL(url);
                        HttpURLConnection controlConnection = (HttpURLConnection) controlUrl.openConnection();
                        controlConnection.setRequestMethod("POST");
                        controlConnection.setDoOutput(true);
                        OutputStream outputStream = controlConnection.getOutputStream();
                        outputStream.write(paramtersToSend);//write parameters
                            //reading the server response
                        InputStreamReader streamReader = new InputStreamReader(controlConnection.getInputStream());//response data
                        BufferedReader bufferedReader = new BufferedReader(streamReader);
                        bufferedReader.readLine();
                        bufferedReader.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            Thread thread = new Thread(runnable);
            thread.start();

        } else {
            showMessage("No Connection");
        }
    }

    /**
     * Toggles the pipes with appliance id "5" and state in pOpen, using the same compare, swap and
     * post steps as bulbClick.
     */
    private void pipesClick(){
        if (isOnline()) {
        appID = "5";
        userid = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KeyID", "1");
        // The pipesb drawable is the off image; any other drawable is treated as on and switched
        // off.
        if (imageview11.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.pipesb).getConstantState()) {
            imageview11.setImageResource(R.drawable.pipes);
            showMessage("Pipes opened!");
            pOpen = "1";
        } else {
            imageview11.setImageResource(R.drawable.pipesb);
            showMessage("Pipes closed!");
            pOpen = "0";
        }

        //Updating Connection with Appliance state
        try {
            connectionparamters = applianceIDkey + URLEncoder.encode(appID, "UTF-8") +
                    userIDkey + URLEncoder.encode(userid, "UTF-8") +
                    actionkey + URLEncoder.encode(pOpen, "UTF-8") +
                    sourcekey + URLEncoder.encode(source, "UTF-8") +
                    durationkey + URLEncoder.encode(duration, "UTF-8");
            paramtersbyt = connectionparamters.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final byte[] paramtersToSend = paramtersbyt;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL controlUrl = new URL(url);
                    HttpURLConnection controlConnection = (HttpURLConnection) controlUrl.openConnection();
                    controlConnection.setRequestMethod("POST");
                    controlConnection.setDoOutput(true);
                    OutputStream outputStream = controlConnection.getOutputStream();
                    outputStream.write(paramtersToSend);//write parameters
                    //reading the server response
                    InputStreamReader streamReader = new InputStreamReader(controlConnection.getInputStream());//response data
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    bufferedReader.readLine();
                    bufferedReader.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        }else{
            showMessage("No Connection");
        }
    }

    /**
     * Toggles the garage and posts both the open and close appliance ids with opposite actions to
     * a separate endpoint; it reads and changes neither appID nor url.
     */
    private void garageClick() {
        if (!isOnline()) {
            showMessage("No Connection");
            return;
        }
        // Opening sets gOpen "1" and gClose "0"; closing sets the reverse, so the two actions
        // always differ.
        if (imageview7.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.garageb).getConstantState()) {
            imageview7.setImageResource(R.drawable.garage);
            showMessage("Garage opened!");
            gOpen = "1";
            gClose = "0";
        } else {
            imageview7.setImageResource(R.drawable.garageb);
            showMessage("Garage closed!");
            gOpen = "0";
            gClose = "1";
        }

        // The garage has its own endpoint; the shared url stays for the other appliances
        final String garageUrl = "http://control.example/controlGarage.php";
        userid = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KeyID", "1");

        //Updating Connection with Appliance state
        try {
            // Opening as user "1" gives
            // "&appliance_id_open=4&appliance_id_close=3&user_id=1&action_open=1&action_close=0&source=explicit&duration=10".
            connectionparamters = applianceIDOpenkey + URLEncoder.encode(appIDOpen, "UTF-8")
                    +applianceIDClosekey + URLEncoder.encode(appIDClose, "UTF-8")+
                    userIDkey + URLEncoder.encode(userid, "UTF-8") +
                    actionOpenkey + URLEncoder.encode(gOpen, "UTF-8") +
                    actionClosekey + URLEncoder.encode(gClose, "UTF-8") +
                    sourcekey + URLEncoder.encode(source, "UTF-8") +
                    durationkey + URLEncoder.encode(duration, "UTF-8");
            paramtersbyt = connectionparamters.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final byte[] paramtersToSend = paramtersbyt;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    URL controlUrl = new URL(garageUrl);
                    HttpURLConnection controlConnection = (HttpURLConnection) controlUrl.openConnection();
                    controlConnection.setRequestMethod("POST");
                    controlConnection.setDoOutput(true);
                    OutputStream outputStream = controlConnection.getOutputStream();
                    outputStream.write(paramtersToSend);//write parameters
                    //reading the server response
                    InputStreamReader streamReader = new InputStreamReader(controlConnection.getInputStream());//response data
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    bufferedReader.readLine();
                    bufferedReader.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    private void showMessage(String _s) {
        // Uses the application context, so the short toast does not hold a reference to this
        // activity.
        Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Automatic function to check whether the phone has internet connection or not.
     *
     * @return true if it is connected to the internet.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; a network that is still
        // connecting also counts as online.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
}
