/*
 * Displays question-and-answer entries as rows whose answer part opens and closes when the
 * question is tapped. onCreateViewHolder inflates a row, and its ViewHolder looks up the views
 * once. onBindViewHolder fills the texts, restores the open or closed look from openFaqs and
 * attaches the toggle. The set is shared by every row, so the state follows the entry rather than
 * the recycled view. addData swaps the contents and redraws all rows.
 */
package app.freecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.freecall.model.Faq;
import app.freecall.vpn.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    private Context context;
    /**
     * The same list object the constructor was given; addData clears and refills it in place, so
     * the caller sees those changes too.
     */
    ArrayList<Faq> faqList;
    /** The entries whose answer is open, so a recycled row shows the state of the entry it shows. */
    private final Set<Faq> openFaqs = new HashSet<>();


    public FaqAdapter(Context context, ArrayList<Faq> faqList) {
        this.context=context;
        this.faqList = faqList;
    }
    /**
     * Replaces the contents in place and redraws every row; openFaqs is not cleared, so an entry
     * still in the set after the reload shows open.
     */
    public void addData(ArrayList<Faq> faqList) {
        this.faqList.clear();
        this.faqList.addAll(faqList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Faq faq = faqList.get(position);
        holder.questionText.setText(faq.getQuestion());
        holder.answerText.setText(faq.getAnswer());
        // Both the answer's visibility and the arrow are set on every bind, since a recycled
        // holder still carries whatever state its previous entry left.
        holder.answerLayout.setVisibility(openFaqs.contains(faq) ? View.VISIBLE : View.GONE);
        holder.arrowIcon.setImageResource(openFaqs.contains(faq) ? R.drawable.arrow_up : R.drawable.arrow_down);
        // A new listener replaces the previous one on each bind, so a tap toggles the entry now
        // bound, which is captured in faq.
        holder.questionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the answer view's current visibility and records the new state
                // in openFaqs. The arrow is kept in step with it: down when collapsed, up when
                // expanded.
                if (holder.answerLayout.getVisibility()==View.VISIBLE){
                    holder.answerLayout.setVisibility(View.GONE);
                    holder.arrowIcon.setImageResource(R.drawable.arrow_down);
                    openFaqs.remove(faq);
                }
                else {
                    holder.answerLayout.setVisibility(View.VISIBLE);
                    holder.arrowIcon.setImageResource(R.drawable.arrow_up);
                    openFaqs.add(faq);
                }
            }
        });

    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are read.
        View view = inflater.inflate(R.layout.item_faq,parent,false);
        return new ViewHolder(view);
    }



    public class ViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout questionLayout;
        LinearLayout answerLayout;
        TextView questionText,answerText;
        ImageView arrowIcon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            questionLayout =itemView.findViewById(R.id.rlQuestion);
            answerLayout = itemView.findViewById(R.id.llAnsView);
            questionText =itemView.findViewById(R.id.tvQuestion);
            answerText = itemView.findViewById(R.id.tvAns);
            arrowIcon = itemView.findViewById(R.id.arrow_icon);
        }
    }




}
