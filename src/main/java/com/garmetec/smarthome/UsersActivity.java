/*
 * Lists the users that belong to the admin id stored in default shared preferences, and lets an
 * entry be removed after confirmation. onCreate sets up the RecyclerView and progress bar, then
 * JSON_DATA_WEB_CALL sends a Volley GET with the admin id as a query parameter. The response
 * listener hides the progress bar and passes the body to JSON_PARSE_DATA_AFTER_WEBCALL, which
 * fills users and attaches a new UsersListAdapter. The activity is the adapter's click listener,
 * so onItemClick opens a Yes/No dialog and, on Yes, asks the adapter to remove the clicked
 * position.
 */
package com.garmetec.smarthome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersActivity extends Activity implements UsersListAdapter.OnItemClickListener {

    // Data.
    String JSON_NAME = "Name",JSON_ID="ID",GET_JSON_DATA_HTTP_URL,adminID;
    // Creating RecyclerView.
    private RecyclerView rvusers;

    // Creating Progress bar.
    ProgressBar progressBar;

    // Creating List of UsersItem class.
    List<UsersItem> users;

    RequestQueue requestQueue;

    // RecyclerView Adapter.
    UsersListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_managing);

        users = new ArrayList<>();
        rvusers = findViewById(R.id.rvusers);
        rvusers.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rvusers.setLayoutManager(llm);

        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        // Falls back to "1" when no "KeyID" is stored, so the request then asks for that admin's
        // users.
        adminID = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("KeyID", "1");

       JSON_DATA_WEB_CALL();
    }

    public void JSON_DATA_WEB_CALL(){
        GET_JSON_DATA_HTTP_URL = "http://control.example/admin_users.php?id="+adminID;

        // Sending GET request using Volley http library.
        // Adding request to request queue.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GET_JSON_DATA_HTTP_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // After the response is produced.

                        // Hiding progress bar.
                        progressBar.setVisibility(View.GONE);

                        // Passing server response to the JSON parsing function.
                        JSON_PARSE_DATA_AFTER_WEBCALL(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The progress bar is hidden on error too, so it never stays spinning
                        // after a failed request.
                        progressBar.setVisibility(View.GONE);
                        showMessage("No Connection");

                    }
                });

        // Creating Volley newRequestQueue .
        requestQueue = Volley.newRequestQueue(UsersActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object whose "users" array holds objects with "Name" and "ID" keys; each becomes
     * one UsersItem appended to users.
     */
    public void JSON_PARSE_DATA_AFTER_WEBCALL(String Jobj) {

        int i;

        // Creating JSON Array with response object.
        JSONArray js = null;
        try {
            JSONObject jsonObject = new JSONObject(Jobj);
            js = jsonObject.getJSONArray("users");
            // An empty array still reaches the adapter step below, attaching an adapter with no
            // items.
            for (i = 0; i < js.length(); i++) {

                // Getting inner JSON object from server response.
                JSONObject childJSONObject = js.getJSONObject(i);

                // Creating new objec.
                UsersItem user = new UsersItem();

                // Adding name and id into objects.
                user.setName(childJSONObject.getString(JSON_NAME));

                user.setID(childJSONObject.getString(JSON_ID));

                // Adding objects to array.
                users.add(user);
            }
            // The adapter is created only after the loop, so a JSONException partway through
            // leaves the parsed items in users but attaches no adapter; users is not cleared here,
            // so another call appends to what is already there.
            adapter = new UsersListAdapter(users, this);
            rvusers.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void showMessage(String _s) {
        Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(UsersListAdapter.UsersViewHolder item, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are You Sure You Want to Delete ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.remove(position);
            }
        });
        // A null listener means "No" only dismisses the dialog.
        builder.setNegativeButton("No", null);
        builder.show();
    }
}
