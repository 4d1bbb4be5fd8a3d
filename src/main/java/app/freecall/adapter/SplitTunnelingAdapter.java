/*
 * Lists installed apps with their name, icon and a check box for selecting each one, and can
 * narrow the rows to apps whose name contains a search text. addData loads the apps and keeps a
 * separate snapshot of their selection. Each check-box change is written to the entry in both the
 * full list and the shown list, and the listener is then told whether the selection now differs
 * from that snapshot. installedApps is the full list and filteredApps is the one the rows come
 * from; outside a search they are the same object.
 */
package app.freecall.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.freecall.model.InstalledApp;
import app.freecall.vpn.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SplitTunnelingAdapter extends RecyclerView.Adapter<SplitTunnelingAdapter.ViewHolder> implements Filterable {

    /**
     * Receives true when the current selection differs from the one loaded by the last addData,
     * and false when it matches again.
     */
    public interface ChangeStateListener{
        void onChangeState(boolean stateChanged);
    };
    ArrayList<InstalledApp> installedApps;
    ArrayList<InstalledApp> filteredApps;
     /**
      * Snapshot of the selection as of the last addData, held as separate objects so check-box
      * changes don't alter it.
      */
     ArrayList<InstalledApp> savedApps = new ArrayList<>();
    private ChangeStateListener changeStateListener;



    public SplitTunnelingAdapter(ArrayList<InstalledApp> installedApps, ChangeStateListener changeStateListener) {
        this.changeStateListener = changeStateListener;
        this.installedApps = installedApps;
        filteredApps = installedApps ;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_installed_app, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InstalledApp installedApp = filteredApps.get(position);
        Drawable installedAppIcon = getInstalledAppIcon(holder.itemView.getContext(),installedApp.getPackageName());
        holder.appNameText.setText(installedApp.getAppName());
        holder.checkBox.setChecked(filteredApps.get(position).getSelected());
        Glide.with(holder.itemView.getContext()).load(installedAppIcon).into(holder.appLogo);

        // The listener captures this bind's position, which indexes filteredApps.
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(holder,position,buttonView,isChecked));

    }

    @Override
    public int getItemCount() {
        return filteredApps.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView appNameText;
        ImageView appLogo;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            appNameText =itemView.findViewById(R.id.tvInstalledAppName);
            appLogo =itemView.findViewById(R.id.ivInstalledAppLogo);
        }
    }

    private void onCheckChanged(ViewHolder holder,int position,CompoundButton buttonView,boolean isChecked){
        // Changes arriving while the row isn't on screen are dropped. One example is a change that
        // setChecked at bind time can raise through the listener left from the row's previous
        // binding.
        if (!holder.itemView.isShown())return;
        // position refers to the filtered list, so locate the same app in the full list
        int index = installedApps.indexOf(filteredApps.get(position));
        // index is -1 when the app is not in the full list; the filtered entries are taken from
        // the full list, so both writes normally reach one object.
        if (index >= 0) installedApps.get(index).setSelected(isChecked);
        filteredApps.get(position).setSelected(isChecked);

        if (changeStateListener != null) {
            changeStateListener.onChangeState(isListsDifferent());
        }

    }
    private ArrayList<InstalledApp> copyList(ArrayList<InstalledApp> list) {
        ArrayList<InstalledApp> newList = new ArrayList<>();
        for (InstalledApp app : list
                ) {
            // New objects rather than references, which is what keeps the snapshot fixed.
            newList.add(new InstalledApp(app.getPackageName(), app.getAppName(), app.getSelected()));
        }
        return newList;
    }

    private Drawable getInstalledAppIcon(Context context, String packageName) {
        Drawable icon;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // No icon for a package that isn't installed; null is then handed to Glide.
            icon = null;
        }
        return icon;
    }



    /**
     * Compares selection by index, so it relies on installedApps keeping the order addData gave
     * both lists. With saved [on, off] and current [on, on], index 1 differs and true is returned.
     * Before any addData the snapshot is empty and the result is false.
     */
    private boolean isListsDifferent(){
        for (int i = 0; i < savedApps.size(); i++) {
            if (savedApps.get(i).getSelected() != installedApps.get(i).getSelected()) {
                return true;
            }
        }
        return false;
    }
    public void addData(ArrayList<InstalledApp> installedApps) {
        // The snapshot is copied from the argument before the adapter's own lists are cleared.
        this.savedApps.clear();
        this.savedApps = copyList(installedApps);

        this.installedApps.clear();
        this.filteredApps.clear();
        this.installedApps.addAll(installedApps);
        // Any search is dropped, and the rows show the whole list again.
        this.filteredApps = this.installedApps ;
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<InstalledApp> filteredList;
                // An empty search returns the full list object itself, so the rows and the full
                // list share it again.
                if (charString.isEmpty()) {
                    filteredList = installedApps;
                } else {
                    filteredList = new ArrayList<>();
                    for (InstalledApp app : installedApps) {
                        // The match is a case-insensitive substring test on the app name, so "map"
                        // matches "Maps".
                        if (app.getAppName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(app);
                        }
                    }
                }

                // Filter runs performFiltering on a worker thread, so the rows' list is replaced
                // only in publishResults, on the main thread.
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredApps = (ArrayList<InstalledApp>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * The live full list with the current selection, not a copy.
     */
    public ArrayList<InstalledApp> getInstalledAppList(){
        return this.installedApps;
    }

}
