/*
 * Holds the views of a text message row and gives the row only a long-press action. Unlike the
 * media rows, which get both a tap and a long press, a text row has no tap handler. The group chat
 * adapter binds each reused holder to its current item through bind.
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
 * A text row. The own-message layout has no user_name, user_image or time_txt, so those stay
 * null there.
 */
public class Chatviewholder extends RecyclerView.ViewHolder {
    public TextView message, datetxt, user_name, time_txt;
    public ImageView user_image;

    public Chatviewholder(@NonNull View itemView) {
        super(itemView);
        message = (TextView) itemView.findViewById(R.id.message);
        datetxt = (TextView) itemView.findViewById(R.id.datetxt);
        user_name = (TextView) itemView.findViewById(R.id.user_name);
        user_image = (ImageView) itemView.findViewById(R.id.user_image);
        time_txt = (TextView) itemView.findViewById(R.id.time_txt);
    }

    /**
     * Setting the listener on each bind replaces the one from the item this recycled holder showed
     * before; returning true consumes the long press.
     */
    public void bind(final Group_Chat_GetSet item, final Group_Chat_Adapter.OnLongClickListener long_listener) {
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                long_listener.onLongclick(item, v);
                return true;
            }
        });
    }
}
