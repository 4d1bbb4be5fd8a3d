/*
 * Shows the saved server list in a RecyclerView through LocationAdapter and narrows it as the user
 * types in the search field. The search keeps only servers whose route prefix contains the typed
 * text, ignoring case. The serverList field is shared by onCreate and updateList, and a non-empty
 * search reloads it from UserDefaults. Picking a server writes its position, list place number and
 * route prefix to UserDefaults, then opens FreeConnectActivity and closes this screen.
 */
package app.freecall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.freecall.Application;
import app.freecall.adapter.LocationAdapter;
import app.freecall.model.Server;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class LocationActivity extends AppCompatActivity implements LocationAdapter.ItemClickListener {



    private LocationAdapter adapter;

    private ArrayList<Server> serverList = new ArrayList<>();

    /**
     * Matching is a case-insensitive substring test on getRoutePrefix. For example, the query "US"
     * becomes "us" and matches the prefix "US-East". An empty query hands the whole serverList
     * back to the adapter. The query must not be null, because toLowerCase is called on it first.
     */
    private void updateList(String query) {
        ArrayList<Server> filterList;
        query = query.toLowerCase();
        if (!query.isEmpty()) {

            filterList = new ArrayList<>();

            // Reloading here also replaces the field, so the next empty query shows this freshly
            // read list rather than the one from onCreate.
            serverList = new UserDefaults(getApplicationContext()).getServerList();

            for (int i = 0; i < serverList.size(); i++) {
                Server server = serverList.get(i);
                if (server.getRoutePrefix().toLowerCase().contains(query)) {
                    filterList.add(server);
                }
            }
            this.adapter.addData(filterList);
            return;
        }
        this.adapter.addData(this.serverList);
    }
    public void goBack(View view) {
        goToDemoPage();
    }
    /**
     * Both the back button and the goBack handler go through this method, so leaving this screen
     * always lands on FreeConnectActivity.
     */
    private void goToDemoPage() {
        startActivity(new Intent(getBaseContext(), FreeConnectActivity.class));
        finish();
    }
    public void onBackPressed() {
        goToDemoPage();
        // The default back handling runs after FreeConnectActivity has already been started.
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one right after onCreate.
        Application.getInstance().showFullscreenAdsOnReopen(this);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        ImageView img_view_bg_top = findViewById(R.id.img_view_bg_top);
        Glide.with(LocationActivity.this).load(R.drawable.background_map).into(img_view_bg_top);

        final EditText editText = findViewById(R.id.et_search);
        RecyclerView recyclerView = findViewById(R.id.rv_location);
        recyclerView.setLayoutManager(new LinearLayoutManager( this));
        // The adapter is built on this same list instance.
        serverList = new UserDefaults(getApplicationContext()).getServerList();
        adapter = new LocationAdapter(this, serverList);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The list is updated only when the field's current text has the same hash code as
                // the Editable passed in.
                if (editText.getText().hashCode() == editable.hashCode()) {
                    updateList(editText.getText().toString());
                }
            }
        });





    }



    /**
     * position is the index the adapter reports, so after filtering it refers to the shown list.
     * The list place number is read from the Server object itself. If any step throws, the trace
     * is printed and the screen stays open.
     */
    public void onItemClick(View view, int position, Server server) {
        try {
            UserDefaults userSettings = new UserDefaults(getApplicationContext());
            userSettings.setSelectedServerPosition(position);
            userSettings.setServerListPosition(server.getListPlaceNumber());
            userSettings.setRoutePrefix(server.getRoutePrefix());
            userSettings.save();
            startActivity(new Intent(getBaseContext(), FreeConnectActivity.class));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
