/*
 * Room entity for one installed app, keyed by package name, with a display name and a selection
 * flag stored as columns. Its natural ordering is by package name.
 */
package app.freecall.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

@Entity
public class InstalledApp implements Comparable<InstalledApp> {

    /**
     * Application Name
     */
    @ColumnInfo(name = "app_name")
    private String appName;


    /**
     * Application packageName
     */
    @PrimaryKey
    @NotNull
    private String packageName;


    /**
     * Selection state of an app package name
     */
    @ColumnInfo(name = "is_selected")
    private Boolean isSelected;


    public InstalledApp(@NotNull String packageName, String appName, Boolean isSelected) {
        this.appName = appName;
        this.isSelected = isSelected;
        this.packageName = packageName;
    }


    @Override
    public int compareTo(InstalledApp app) {
        // The argument is compared against this object, which reverses the order: sorting gives
        // descending package names. For example, with "com.a" and "com.b", "com.b" comes first.
        return app.getPackageName().compareTo(packageName);
    }


    public String getAppName() {
        return appName;
    }


    public String getPackageName() {
        return packageName;
    }


    /**
     * Returns the boxed Boolean, which may be null, and unboxing null throws.
     */
    public Boolean getSelected() {
        return isSelected;
    }


    public void setAppName(String appName) {
        this.appName = appName;
    }


    public void setPackageName(String packageName) {
        // This is the primary key, so changing it makes Room treat the object as a different row.
        this.packageName = packageName;
    }


    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

}
