/*
 * Holds the views that every media row shares and wires the row's taps to the group chat adapter's
 * listeners. The document, audio and video holders call this constructor first, then look up their
 * extra views in the same row.
 */
package com.dorvovex.Chatbuzz.Chat.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Chat.Group.Group_Chat_Adapter;
import com.dorvovex.Chatbuzz.Chat.Group.Group_Chat_GetSet;
import com.dorvovex.Chatbuzz.R;

/**
 * An image or gif row, and the views and listeners every media row shares. The own-message
 * layouts have no user_name, user_image or time_txt, so those stay null there.
 */
public class Chatimageviewholder extends RecyclerView.ViewHolder {
    public ImageView chatimage, user_image;
    public TextView datetxt, user_name, time_txt;

    public Chatimageviewholder(@NonNull View itemView) {
        super(itemView);
        chatimage = (ImageView) itemView.findViewById(R.id.chatimage);
        datetxt = (TextView) itemView.findViewById(R.id.datetxt);
        user_name = (TextView) itemView.findViewById(R.id.user_name);
        user_image = (ImageView) itemView.findViewById(R.id.user_image);
        time_txt = (TextView) itemView.findViewById(R.id.time_txt);
    }

    /**
     * Sets both listeners again on each bind, replacing the ones from the item this reused holder
     * showed before. Each callback passes the current item plus the tapped view. Both listeners
     * are called without a null check, so the adapter has to pass real ones.
     */
    public void bind(final Group_Chat_GetSet item, final Group_Chat_Adapter.OnItemClickListener listener,
                     final Group_Chat_Adapter.OnLongClickListener long_listener) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item, v);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long_listener.onLongclick(item, v);
                // Returning true marks the long press as consumed, so the plain click listener
                // does not also fire for the same touch.
                return true;
            }
        });
    }
}
