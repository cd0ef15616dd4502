/*
 * Binds Chat_GetSet messages to rows, placing and colouring each one by whether its sender_id
 * equals myid. Long presses on the message text are reported to an OnLongClickListener. The list
 * is the caller's own, held by reference and refilled by the fragment before it calls
 * notifyDataSetChanged.
 */
package com.dorvovex.Chatbuzz.Chat.Usesrs_Chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.R;

import java.util.ArrayList;

/**
 * Rows of a one-to-one chat. The signed-in user's own messages sit on the right in blue, the
 * other user's on the left in gray.
 */
public class Chat_Adapter extends RecyclerView.Adapter<Chat_Adapter.CustomViewHolder> {

    ArrayList<Chat_GetSet> chat_list;
    String myid;
    Context context;
    private OnLongClickListener long_listener;

    public Chat_Adapter(Context context, ArrayList<Chat_GetSet> chat_list, String myid, OnLongClickListener long_listener) {
        this.context = context;
        this.chat_list = chat_list;
        this.myid = myid;
        this.long_listener = long_listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        // Inflating with the parent but attachToRoot false keeps the layout's params without
        // adding the view to the list itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_chat, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return chat_list.size();
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int position) {
        final Chat_GetSet item = chat_list.get(position);

        // A text message shows its text, any other type just the word for its kind.
        if (item.getType() != null && item.getType().equals("text")) {
            holder.message.setText(item.getText());
        } else {
            holder.message.setText(item.getType());
        }

        // Calling equals on myid rather than on sender_id means a message with no sender_id lands
        // on the left instead of throwing.
        if (myid.equals(item.sender_id)) {
            // Gravity END and START follow layout direction, so in right-to-left locales the two
            // sides swap.
            holder.chat_layout.setGravity(Gravity.END);
            holder.message.setBackgroundResource(R.drawable.d_round_blue_background);
            holder.message.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.chat_layout.setGravity(Gravity.START);
            holder.message.setBackgroundResource(R.drawable.d_round_gray_background_2);
            holder.message.setTextColor(context.getResources().getColor(R.color.black));
        }

        // Attaching again on every bind replaces the handler left behind by the holder's previous
        // item.
        holder.bind(item, long_listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout chat_layout;
        TextView message;

        public CustomViewHolder(View itemView) {
            super(itemView);
            chat_layout = (LinearLayout) itemView.findViewById(R.id.chat_layout);
            message = (TextView) itemView.findViewById(R.id.msgtxt);
        }

        public void bind(final Chat_GetSet item, final OnLongClickListener long_listener) {
            message.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    long_listener.onLongclick(item, v);
                    // Returning true consumes the press, so no ordinary click fires after it.
                    return true;
                }
            });
        }
    }

    public interface OnLongClickListener {
        void onLongclick(Chat_GetSet item, View view);
    }
}
