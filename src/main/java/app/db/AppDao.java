package app.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.freecall.model.InstalledApp;

import java.util.List;

/**
 * The split tunneling screen's apps, one row per package name.
 */
@Dao
public interface AppDao {

    @Query("SELECT * FROM InstalledApp")
    List<InstalledApp> getAll();

    /**
     * A row with the same package name is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<InstalledApp> apps);
}
