/*
 * Lets the user choose which installed apps are part of split tunneling. It lists apps that hold
 * the INTERNET permission and carries over each app's selected flag from rows stored in
 * VPNDatabase. It then shows them in a searchable SplitTunnelingAdapter. Saving writes the list
 * back and tells a running OpenVpnService to update. onCreate must open the database and build the
 * adapter before the delayed load, because checkDB uses both.
 */
package app.freecall.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.VPNDatabase;
import app.freecall.Application;
import app.freecall.adapter.SplitTunnelingAdapter;
import app.freecall.model.InstalledApp;
import app.freecall.service.OpenVpnService;
import app.freecall.vpn.R;
import app.utils.UserDefaults;

import java.util.ArrayList;
import java.util.List;

public class SplitTunnelingActivity extends AppCompatActivity {

    Button saveButton;
    RecyclerView appList;
    SplitTunnelingAdapter appAdapter;
    EditText searchField;
    ImageView clearFocusButton;
    VPNDatabase database;


    /**
     * The adapter starts empty and is filled later by checkDB. Its listener copies the adapter's
     * change state into the save button's selected flag, which onSaveClicked reads as "something
     * changed".
     */
    private void addRecyclerView() {
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        appList.setLayoutManager(manager);
        appAdapter = new SplitTunnelingAdapter(new ArrayList<>(), new SplitTunnelingAdapter.ChangeStateListener() {
            @Override
            public void onChangeState(boolean isSelected) {
                saveButton.setSelected(isSelected);
            }
        });
        appList.setAdapter(appAdapter);
    }




    /**
     * An entry is skipped when its info, package name or label is null. Every kept app starts with
     * selected set to true, and checkDB may then overwrite that flag from the database.
     */
    private void loadInstalledApps() {
        PackageManager pm = Application.getInstance().getApplicationContext().getPackageManager();
        //get the packages that hold the internet permission.
        List<PackageInfo> packages = pm.getPackagesHoldingPermissions(new String[]{Manifest.permission.INTERNET}, 0);
        ArrayList<InstalledApp> newPackages = new ArrayList<>();
        for (PackageInfo packageInfo : packages) {
            if (packageInfo == null) {
                continue;
            }
            if (packageInfo.applicationInfo == null) {
                continue;
            }
            if (packageInfo.applicationInfo.packageName == null) {
                continue;
            }
            if (packageInfo.applicationInfo.loadLabel(pm) == null) {
                continue;
            }

            // Non-system apps are always kept. A system app is kept only when its package name
            // contains one of the two listed names.
            if ((0 == (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM))
                    || packageInfo.applicationInfo.packageName.contains("com.android.chrome")
                    || packageInfo.applicationInfo.packageName.contains("com.google.android.youtube")) {
                newPackages.add(new InstalledApp(packageInfo.applicationInfo.packageName, packageInfo.applicationInfo.loadLabel(pm).toString(), true));
            }


        }
        checkDB(newPackages);
    }

    /**
     * For each new app, the selected flag is copied from any stored row with the same package
     * name. When more than one row matches, the last match wins. The tables are then cleared and
     * the fresh list is inserted, so apps that are no longer listed lose their rows. When the
     * database is empty, the apps keep their default selected state of true.
     */
    private void checkDB(ArrayList<InstalledApp> newPackages) {
        if (!database.appDao().getAll().isEmpty()) {
            List<InstalledApp> oldPackages = database.appDao().getAll();
            for (InstalledApp newPackage : newPackages) {
                for (InstalledApp oldPackage : oldPackages) {
                    if (oldPackage.getPackageName().equals(newPackage.getPackageName()))
                        newPackage.setSelected(oldPackage.getSelected());
                }
            }
            // This is Room's clearAllTables, so it empties every table in the database, not only
            // the app rows.
            database.clearAllTables();
        }
        database.appDao().insertAll(newPackages);
        appAdapter.addData(newPackages);
    }


    /**
     * The click does nothing until the adapter has reported a change that set the button's
     * selected flag.
     */
    private void onSaveClicked(View v) {
        if (saveButton.isSelected())
            saveUnselectedApps(appAdapter.getInstalledAppList());
    }

    private void onClearFocusClicked(View v) {
        searchField.clearFocus();
        hideKeyboardFrom(getApplicationContext(), searchField);
    }

    private void goToMainPage() {
        startActivity(new Intent(this, FreeConnectActivity.class));
        finish();
    }

    private void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initDB() {
        database = VPNDatabase.getDatabase(getApplicationContext());
    }




    /**
     * The update intent is sent only when the service is already running, so a stopped VPN is not
     * started by it. The toast and the return to the main page happen either way.
     */
    private void saveUnselectedApps(ArrayList<InstalledApp> installedAppList) {
        database.appDao().insertAll(installedAppList);
        if (isVpnServiceRunning()) {
            Intent in = new Intent(getApplicationContext(), OpenVpnService.class);
            in.putExtra("IS_NEED_UPDATE", true);
            startService(in);
        }
        Toast.makeText(getApplicationContext(), R.string.settings_changed, Toast.LENGTH_LONG).show();
        goToMainPage();
    }

    private void setInstalledApps() {
        // Handler() binds to the looper of the calling thread, so the load runs on the main thread
        // 500 ms after onCreate.
        new Handler().postDelayed(() -> loadInstalledApps(), 500);
    }

    private void setOnClickListeners() {
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        clearFocusButton.setOnClickListener(v -> onClearFocusClicked(v));
    }

    private void setupSearch() {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter is applied here and again in afterTextChanged, so each edit runs it
                // twice.
                appAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                appAdapter.getFilter().filter(s);
            }
        });
    }


    /**
     * A service counts as running when any entry from getRunningServices has OpenVpnService's
     * class name.
     */
    boolean isVpnServiceRunning() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (OpenVpnService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void closeClicked(View view) {
        Log.wtf("-thiss"," Close Clicked");

        onBackPressed();
    }

    public void goBack(View view) {
        onBackPressed();
    }
    /**
     * closeClicked and goBack both route here. The default handling finishes the activity, and
     * then the main page is opened.
     */
    public void onBackPressed() {
        super.onBackPressed();
        goToMainPage();
        finish();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDB();
        setContentView(R.layout.activity_split_tunneling_settings);
        saveButton = findViewById(R.id.btnSave);
        appList = findViewById(R.id.recyclerView);
        searchField = findViewById(R.id.etSearch);
        clearFocusButton = findViewById(R.id.ivClearFocus);
        setOnClickListeners();
        addRecyclerView();
        setInstalledApps();
        setupSearch();
    }


}
