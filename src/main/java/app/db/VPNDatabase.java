package app.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.freecall.model.InstalledApp;

/**
 * The app's Room database. The split tunneling screen uses it on the main thread, so main thread
 * queries are allowed.
 */
@Database(entities = {InstalledApp.class}, version = 1, exportSchema = false)
public abstract class VPNDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "vpn_database";

    private static volatile VPNDatabase sInstance;

    public abstract AppDao appDao();

    public static VPNDatabase getDatabase(Context context) {
        if (sInstance == null) {
            synchronized (VPNDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), VPNDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }
}
