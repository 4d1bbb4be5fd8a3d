/*
 * Asks the user to approve the app that started this activity for result, and records approved
 * packages in ExternalAppDatabase. onResume builds the prompt with the caller's icon and label.
 * The OK button starts disabled and follows the checkbox. OK adds the package and returns
 * RESULT_OK; cancel, back, or cancelling the dialog return RESULT_CANCELED.
 */
package app.freecall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.freecall.vpn.R;
import app.openconnect.api.ExternalAppDatabase;

public class ConfirmDialog extends Activity
    implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {

    private AlertDialog mAlert;
    private Button mButton;
    private String mPackage;

    /**
     * Runs from the show listener because the alert's buttons exist only once it is shown; it also
     * stores the button in mButton for onCheckedChanged.
     */
    private void disableOkButton(DialogInterface dialogInterface) {
        mButton = mAlert.getButton(DialogInterface.BUTTON_POSITIVE);
        mButton.setEnabled(false);
    }

    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Enables OK only while the checkbox is ticked.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        mButton.setEnabled(isChecked);
    }

    /**
     * Any other button code leaves the activity open with no result set.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ExternalAppDatabase externalAppDatabase = new ExternalAppDatabase(this);
            externalAppDatabase.addApp(mPackage);

            setResult(RESULT_OK);
            finish();
        }
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // getCallingPackage is null unless the activity was started for result, so such
            // launches close at once.
            mPackage = getCallingPackage();
            if (mPackage == null) {
                finish();
                return;
            }

            PackageManager pm = getPackageManager();
            // Throws if the package is not installed; the catch below then finishes without
            // setting a result.
            ApplicationInfo appInfo = pm.getApplicationInfo(mPackage, 0);

            View view = View.inflate(this, R.layout.api_confirm, null);
            ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(appInfo.loadIcon(pm));

            String prompt = getString(R.string.prompt, appInfo.loadLabel(pm), getString(R.string.app));
            ((TextView) view.findViewById(R.id.prompt)).setText(prompt);
            ((CompoundButton) view.findViewById(R.id.check)).setOnCheckedChangeListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, this);

            mAlert = builder.create();
            mAlert.setCanceledOnTouchOutside(false);
            // Back while the dialog shows cancels the dialog: it answers as back does.
            mAlert.setOnCancelListener(dialog -> onBackPressed());
            mAlert.setOnShowListener(dialog -> disableOkButton(dialog));
            mAlert.show();
        } catch (Exception ignore) {
            finish();
        }
    }
}
