/*
 * Shows the activity_settings layout and adds no behavior beyond it.
 */
package app.freecall.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.freecall.vpn.R;

public class SettingsActivity extends AppCompatActivity {


    public void goBack(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);



    }
}
