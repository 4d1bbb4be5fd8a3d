/*
 * Lists servers as rows with a round-cropped flag, the route prefix as the name, and a Free or
 * Premium tag. A tapped row is reported to the listener set through setClickListener, together
 * with its position and server. addData fills the adapter with its own copy of a list. setData
 * makes it show the given list itself, so later changes to that list reach the rows after the next
 * notify.
 */
package app.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.freecall.model.Server;
import app.freecall.vpn.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.ViewHolder> {
    /**
     * Stays null until setClickListener is called; taps before then are ignored.
     */
    private ItemClickListener mClickListener;
    public  interface ItemClickListener {
        void onItemClick(View view, int position, Server server);
    }

    private Context context;
    private ArrayList<Server> serverList;


    public LocationAdapter(Context context, ArrayList<Server> serverList) {
        this.context=context;
        // A copy, so later adding or removing in the caller's list doesn't change the rows.
        this.serverList = new ArrayList<>(serverList);
    }
    /**
     * The adapter's own copy is emptied before it switches to a copy of the given list, so the
     * caller's lists stay as they are, and then every row is redrawn.
     */
    public void addData(ArrayList<Server> serverList) {
        this.serverList.clear();
        this.serverList = new ArrayList<>(serverList);
        notifyDataSetChanged();
    }



    @Override
    public int getItemCount() {
        return serverList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final Server server = serverList.get(position);
        // Glide loads the flag from its URL into the holder's view, cropped to a circle.
        Glide.with(context).load(server.getFlagImageUrl()).apply(RequestOptions.circleCropTransform()).into(holder.flagImage);
        holder.nameText.setText(server.getRoutePrefix());
        // A server for any user type but free (1) shows Premium; a free one shows Free.
        if (server.getIsFreeOrTrialOrPremium() != 1){
            holder.typeText.setText("Premium");
            holder.typeText.setBackgroundResource(R.drawable.premium_background_bullet);
        }
        else {
            holder.typeText.setText("Free");
            holder.typeText.setBackgroundResource(R.drawable.free_background_bullet);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the one captured at bind time, passed with the server it named
                    // then.
                    if (mClickListener != null) mClickListener.onItemClick(view, position, server);
                }
        });

    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context instead of the parent's; attachToRoot false leaves
        // attaching to RecyclerView.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_location,parent,false);
        return new ViewHolder(view);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Unlike addData, keeps a reference to data itself, so the adapter and the caller share one
     * list.
     */
    public void setData(ArrayList<Server> data) {
        this.serverList = data;
        notifyDataSetChanged();
    }

    public  class  ViewHolder extends RecyclerView.ViewHolder{
        TextView nameText,typeText;
        ImageView flagImage;
        ViewHolder(View itemView) {
            super(itemView);
            flagImage = itemView.findViewById(R.id.iv_flag);
            typeText =itemView.findViewById(R.id.ivType);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }




}
