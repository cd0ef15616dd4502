/*
 * Lists users with a name, a picture and a sent state, and passes each row tap to the listener
 * supplied to the constructor. The list given to the constructor is shown in full until getFilter
 * narrows it by a case-insensitive name match. Filtering swaps in a new shown list while
 * inbox_dataList stays as passed in. Rows whose item is marked sent get a different background and
 * a "sent" label.
 */
package com.dorvovex.Chatbuzz.Chat.Forword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Forward_Adapter extends RecyclerView.Adapter<Forward_Adapter.CustomViewHolder> implements Filterable {
    //inbox
    ArrayList<Forward_Get_Set> inbox_dataList = new ArrayList<>();
    /**
     * The constructor points this at the same list object as inbox_dataList, so changes to the
     * caller's list show up until a filter result replaces it.
     */
    ArrayList<Forward_Get_Set> inbox_dataList_filter = new ArrayList<>();
    private OnItemClickListener listener;
    public Context context;

    public Forward_Adapter(Context context, ArrayList<Forward_Get_Set> inbox_dataList, OnItemClickListener listener)
    {
        this.context = context;
        this.inbox_dataList = inbox_dataList;
        this.inbox_dataList_filter = inbox_dataList;
        this.listener = listener;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype)
    {
        // The layout params are set by hand because inflating with a null parent drops the ones
        // declared in the XML.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_forward_to_list,null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        CustomViewHolder viewHolder = new CustomViewHolder(view);

        return viewHolder;
    }



    @Override
    public int getItemCount()
    {
        return inbox_dataList_filter.size();
    }




    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position)
    {
        final Forward_Get_Set item = inbox_dataList_filter.get(position);

        // Rows are not recycled, so the sent styling applied below cannot carry over into another
        // item's row, since nothing resets it.
        holder.setIsRecyclable(false);
        holder.bind(item, position, listener);

        holder.user_name.setText(item.getName());
        // Pictures are scaled to 100x100 pixels and show a placeholder until loaded.
        Picasso.with(context).load(item.getPic()).placeholder(R.drawable.image_placeholder).resize(100, 100).into(holder.user_image);

        if(item.isIssend())
        {
            holder.send_layout.setBackgroundColor(context.getResources().getColor(R.color.screen_bg));
            holder.sendtxt.setTextColor(context.getResources().getColor(R.color.black));
            holder.sendtxt.setText("sent");
        }
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the shown list is only replaced in
                // publishResults, on the main thread.
                ArrayList<Forward_Get_Set> shown_list;
                // An empty query restores the full list. Otherwise names are matched
                // case-insensitively anywhere in the string, so "an" keeps "Plan" and "ANT".
                if (charString.isEmpty()) {
                    shown_list = inbox_dataList;
                } else {
                    ArrayList<Forward_Get_Set> filteredList = new ArrayList<>();
                    for (Forward_Get_Set row : inbox_dataList) {
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    shown_list = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown_list;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                inbox_dataList_filter = (ArrayList<Forward_Get_Set>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout send_layout;
        TextView user_name,sendtxt;
        ImageView user_image;

        public CustomViewHolder(View itemView) {
            super(itemView);

            send_layout=(RelativeLayout) itemView.findViewById(R.id.send_layout);
            sendtxt=(TextView) itemView.findViewById(R.id.sendtxt);
            user_name=(TextView) itemView.findViewById(R.id.username);
            user_image=(ImageView) itemView.findViewById(R.id.userimage);
        }

        /**
         * The click handler captures the item and position at bind time, so the listener receives
         * what this row showed when it was bound.
         */
        public void bind(final Forward_Get_Set item, final int postion, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, postion);
                }
            });
        }
    }

    /**
     * Supplied through the constructor; each row tap passes that row's item and bound position.
     */
    public interface OnItemClickListener {
        void onItemClick(Forward_Get_Set item, int postion);
    }


}
