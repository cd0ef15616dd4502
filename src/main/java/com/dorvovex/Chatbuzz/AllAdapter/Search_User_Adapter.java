/*
 * Binds a list of Users_get_set records to rows that show a name, a picture and a friend-status
 * label. It reports taps on the whole row and taps on the label to one OnItemClickListener.
 * onBindViewHolder fills the views and then calls bind, which attaches both click handlers. The
 * caller tells the two taps apart by the View it receives.
 */
package com.dorvovex.Chatbuzz.AllAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Models.Users_get_set;
import com.dorvovex.Chatbuzz.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists searched users with their friend status. A tap on the status text and a tap on the row
 * are both reported, with the tapped view.
 */
public class Search_User_Adapter extends RecyclerView.Adapter<Search_User_Adapter.CustomViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list. The adapter reads that list
     * directly, so additions or removals made by the caller show once the caller notifies the
     * adapter.
     */
    ArrayList<Users_get_set> user_dataList = new ArrayList<>();
    private OnItemClickListener listener;
    public Context context;

    public Search_User_Adapter(Context context, ArrayList<Users_get_set> user_dataList, OnItemClickListener listener) {
        this.context = context;
        this.user_dataList = user_dataList;
        this.listener = listener;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_user, null);
        // The view is inflated without a parent, so the layout's own root params are dropped.
        // Width match-parent and height wrap-content are set here so each row spans the list.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }


    @Override
    public int getItemCount() {
        return user_dataList.size();
    }


    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final Users_get_set item = user_dataList.get(position);

        // Handlers are attached again on every bind, because a recycled holder still carries the
        // closures of the item it showed before.
        holder.bind(item, position, listener);

        holder.user_name.setText(item.user_name);
        // Picasso loads the picture asynchronously into the ImageView and shows the placeholder
        // until it arrives. resize(100, 100) decodes the picture at 100x100 pixels.
        Picasso.with(context).load(item.user_pic).placeholder(R.drawable.image_placeholder).resize(100, 100).into(holder.user_image);

        // No entry under Friends yet: the text offers a request.
        if (item.friend_status == null) {
            holder.status_txt.setText("Add Friend");
        } else if (item.friend_status.equals("0")) {
            // Status "0" gives Pending and "1" gives Friends. The null test runs first, so equals
            // is never called on a missing status.
            holder.status_txt.setText("Pending");
        } else if (item.friend_status.equals("1")) {
            holder.status_txt.setText("Friends");
        }
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView user_name, status_txt;
        ImageView user_image;

        public CustomViewHolder(View itemView) {
            super(itemView);

            user_name = (TextView) itemView.findViewById(R.id.username);
            status_txt = (TextView) itemView.findViewById(R.id.status_txt);
            user_image = (ImageView) itemView.findViewById(R.id.userimage);
        }

        public void bind(final Users_get_set item, final int position, final OnItemClickListener listener) {
            // The position is the one captured at bind time. The listener gets the row's itemView
            // here and status_txt below, which is how it tells a row tap from a status tap.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, v);
                }
            });

            status_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item, position, v);
                }
            });
        }
    }

    public interface OnItemClickListener {
        /**
         * view is the tapped View: either the row's itemView or status_txt.
         */
        void onItemClick(Users_get_set item, int positon, View view);
    }
}
