/*
 * Receives the secretString node from the Firebase Realtime Database and saves its
 * appSecretStringForFunctionCalls value in UserDefaults, where PremiumConnectActivity reads it for
 * its function and credential requests.
 */
package app.freecall.activity;

import android.util.Log;

import app.freecall.model.SecretStringModel;
import app.utils.UserDefaults;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class SecretStringListener implements ValueEventListener {
	/**
	 * Must be set before the listener is attached, because onDataChange uses it for the
	 * application context.
	 */
	PremiumConnectActivity activity;

	@Override
	public void onCancelled(DatabaseError databaseError) {
		Log.wtf("-thiss", "loadPost:onCancelled" + databaseError.toException());
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {

		SecretStringModel appSecretStringForFunctionCalls = dataSnapshot.getValue(SecretStringModel.class);
		
		// A missing node maps to null, which leaves the previously stored string unchanged.
		if (appSecretStringForFunctionCalls != null) {
			// Store Secret string here

			UserDefaults userDefaults = new UserDefaults(activity.getApplicationContext());
			userDefaults.setSecretString(appSecretStringForFunctionCalls.getAppSecretStringForFunctionCalls());
			userDefaults.save();
		}
	}
}
