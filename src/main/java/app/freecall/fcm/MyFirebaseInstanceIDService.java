/*
 * Logs the Firebase instance ID token under the -FCM tag each time Firebase reports that the token
 * has been refreshed.
 */
package app.freecall.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("-FCM", "Refreshed token: " + token);

    }
}
