/*
 * Shows group members in a RecyclerView, one row each with a name and a picture. Rows prefer a
 * loaded profile from a map keyed by user id, and fall back to the name stored in the member
 * entry. The caller owns the list and the map, fills both and calls notifyDataSetChanged; the
 * adapter only reads them. Row taps pass the bound member item to a listener given at
 * construction.
 */
package com.dorvovex.Chatbuzz.Group_Members;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

public class Group_member_Adapter extends RecyclerView.Adapter<Group_member_Adapter.CustomViewHolder> {

    /**
     * The constructor replaces this initial list with the caller's list, so the adapter sees the
     * caller's later clear and add calls once notified.
     */
    ArrayList<Group_member_GetSet> user_dataList = new ArrayList<>();

    public Context context;
    private OnItemClickListener listener;
    /**
     * Keyed by user id; each inner map is read for "name" and "user_pic".
     */
    private Map<String, Map> userdata_map;

    public Group_member_Adapter(Context context, ArrayList<Group_member_GetSet> user_dataList, Map<String, Map> userdata_map, OnItemClickListener listener) {
        this.context = context;
        this.user_dataList = user_dataList;
        this.listener = listener;
        this.userdata_map = userdata_map;

    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {

        // Inflated with a null parent, so the root's XML layout params are dropped; the lines
        // below set full width and wrap-content height for the cell.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_member, null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        view.setLayoutParams(lp);
        Group_member_Adapter.CustomViewHolder viewHolder = new Group_member_Adapter.CustomViewHolder(view);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        // The count follows the shared list, so any change to it needs a notify before the next
        // layout.
        return user_dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        Group_member_GetSet item = user_dataList.get(position);

        // The click listener is set again on every bind, so a recycled view reports the member it
        // now shows.
        holder.bind(item, listener);


        // A loaded profile takes precedence. Until it arrives, only the name stored in the member
        // entry is shown, with the placeholder in place of a recycled row's picture.
        if (userdata_map.containsKey(item.getUser_id())) {

            Map user_item = userdata_map.get(item.getUser_id());
            holder.name.setText((String) user_item.get("name"));

            Picasso.with(context).load((String) user_item.get("user_pic")).placeholder(R.drawable.image_placeholder)
                    .into(holder.imageview);
        } else {
            holder.name.setText(item.getUser_name());
            // Cancelling stops a pending load for the view's previous member from landing on this
            // row later.
            Picasso.with(context).cancelRequest(holder.imageview);
            holder.imageview.setImageResource(R.drawable.image_placeholder);
        }

    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        ImageView imageview;
        TextView name;

        public CustomViewHolder(View view) {
            super(view);
            imageview = view.findViewById(R.id.imageview);
            name = view.findViewById(R.id.name);
        }

        public void bind(final Group_member_GetSet item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the item captured at bind time, not one looked up by position at
                    // click time.
                    listener.onItemClick(item);
                }
            });

        }
    }


    /**
     * Implemented by the hosting screen to choose what a member tap opens.
     */
    public interface OnItemClickListener {
        void onItemClick(Group_member_GetSet item);
    }
}
