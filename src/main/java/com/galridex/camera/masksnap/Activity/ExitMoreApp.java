/*
 * Confirmation screen for exiting the app, with a three-column grid of other apps loaded from a
 * server below it. Yes closes the screen, No starts SplashActivity again, and the back key does
 * nothing. With a network connection, loadApps fetches JSON from the server_url resource, builds
 * an IdeaItem list from one named array, and setupAdapter attaches it to the grid. Tapping a grid
 * item opens that app's Play Store details page.
 */
package com.galridex.camera.masksnap.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galridex.camera.masksnap.Adpater.MoreAppsAdapter;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.SpacingItemDecoration;
import com.galridex.camera.masksnap.CommonDataUtils.stickerview.StaticUitls.CommonUtils;
import com.galridex.camera.masksnap.Idea.IdeaItem;
import com.galridex.camera.masksnap.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitMoreApp extends AppCompatActivity implements View.OnClickListener, MoreAppsAdapter.OnMoreAppClickListener {

    private RecyclerView recyclerView;
    private ArrayList<IdeaItem> appList;
    public MoreAppsAdapter adapter;
    private Activity activity;
    TextView yesButton,noButton;
    /**
     * Left empty so the back key cannot close the screen; only the Yes and No buttons leave it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.tvYes:
                finish();
                break;
            case R.id.tvNo:
                Intent i=new Intent(getApplicationContext(),SplashActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    /**
     * pos indexes appList, which is the list given to the adapter, so its package name builds the
     * store link for the tapped tile.
     */
    @Override
    public void onItemClick(View v, int pos) {
        String packageName = appList.get(pos).getAppPackage();
        Intent viewIntent =
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(viewIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.actvity_exitmoreapps);
        activity = this;

        yesButton = (TextView) findViewById(R.id.tvYes);
        yesButton.setOnClickListener(this);

        noButton = (TextView) findViewById(R.id.tvNo);
        noButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Three-column grid. The side padding is half the inline_padding dimension on the left and
        // right.
        GridLayoutManager manager = new GridLayoutManager(activity,3);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        recyclerView.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,0,getResources().getDimensionPixelSize(R.dimen.inline_padding)/2,0);

        if (CommonUtils.isNetworkAvailable(activity))
            loadApps();
        else
        {
            // Without a connection, only a toast is shown and the grid stays empty.
            Toast.makeText(activity,"Please cheked your internet connection!!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts with a fresh appList and sends a GET request to the server_url string. Volley
     * delivers the response on the main thread, where each array element becomes an IdeaItem;
     * optString gives an empty string for a missing field. If the named array is absent,
     * optJSONArray returns null and the loop throws. The catch block only prints the error, so no
     * adapter is set.
     */
    private void loadApps()
    {
        appList = new ArrayList<>();

        String apiLink = getString(R.string.server_url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, apiLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // response

                try {

                    System.out.println("response -->  " + response);

                    JSONObject jsonResponse = new JSONObject(response);

                    JSONArray jsonArray = jsonResponse.optJSONArray("Rangers Photo Editor");

                    System.out.println("jsonArray -->  " + jsonArray);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);
                        IdeaItem item = new IdeaItem(object.optString("name"),
                                object.optString("logo"),
                                object.optString("package"),
                                object.optString("image"));
                        appList.add(item);
                    }

                    setupAdapter();

                } catch (Exception e) {
                    System.out.println("response --> " + e.getMessage());
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // error
                        System.out.println("response --> " + error.getMessage());
                    }
                }) {
        };
        // Each attempt waits up to 60000 ms, and a failed request is retried once.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        60000,
                        1,
                        1.0f
                )
        );
        // A new request queue is created for each call.
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    /**
     * Must run after appList is filled. It binds the list to the grid and registers this activity
     * to receive tile taps.
     */
    private void setupAdapter()
    {
        adapter = new MoreAppsAdapter(activity, appList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

}
