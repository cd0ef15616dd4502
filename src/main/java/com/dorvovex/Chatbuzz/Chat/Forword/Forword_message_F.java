/*
 * Shows the signed-in user's Inbox rows and lets the user forward one message to any of them by
 * tapping the row. The message arrives in the fragment arguments as either a direct-chat item or a
 * group-chat item. onCreateView reads that argument and wires the list, and onStart reloads the
 * Inbox once each time the fragment starts. A tap picks one of four send methods from two things:
 * whether the source is `item` or `item_group`, and whether the row's type is "user" or "group".
 * Each send method writes the message first and touches Inbox paths only after that write
 * succeeds.
 */
package com.dorvovex.Chatbuzz.Chat.Forword;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Chat.Group.Group_Chat_GetSet;
import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_GetSet;
import com.dorvovex.Chatbuzz.Functions;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Forword_message_F extends Fragment {

    View view;
    Context context;
    RecyclerView inbox_list;
    /**
     * Backing list shared with the adapter by reference. onStart clears and refills it, and the
     * click handler replaces entries in place, so every change is followed by a notify call.
     */
    ArrayList<Forward_Get_Set> data_arraylist;
    /**
     * Database root. Every read and write in this class builds its path from here.
     */
    DatabaseReference rootref;
    Query inbox_query;
    ProgressBar progress_loader;
    Forward_Adapter adapter;
    /**
     * Set only when the "data_object" argument is a Chat_GetSet. The forwarded content then comes
     * from its getText, getType and getPic_url.
     */
    public Chat_GetSet item;
    /**
     * Set only when the "data_object" argument is a Group_Chat_GetSet. Its getMessage plays the
     * role that getText plays for `item`.
     */
    Group_Chat_GetSet item_group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_forword, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();
        progress_loader = view.findViewById(R.id.progress_loader);

        // Hides the soft keyboard before going back, so it does not stay open over the previous
        // screen.
        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        // If there are no arguments, or the object is neither type, `item` and `item_group` both
        // stay null. The click handler then matches no branch and taps do nothing.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Object object = bundle.getSerializable("data_object");
            if (object instanceof Chat_GetSet) {
                item = (Chat_GetSet) object;
            }
            if (object instanceof Group_Chat_GetSet) {
                item_group = (Group_Chat_GetSet) object;
            }
        }

        data_arraylist = new ArrayList<>();
        inbox_list = view.findViewById(R.id.recylerview);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        inbox_list.setLayoutManager(layout);
        inbox_list.setHasFixedSize(false);

        // `item` is tested before `item_group`, so a direct-chat source takes precedence. Inside
        // each branch, the row's own type decides between the one-to-one and the group send.
        adapter = new Forward_Adapter(context, data_arraylist, new Forward_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Forward_Get_Set item, int postion) {
                if (Forword_message_F.this.item != null) {
                    // The isIssend guard lets each row be forwarded at most once per load. Rows
                    // whose type is neither "user" nor "group" are ignored.
                    if (!item.isIssend() && item.getType().equals("user")) {
                        SendMessage_fromChat(item);
                        // Removing and re-adding at the same index puts the flagged row back in
                        // its slot. The flag is set as soon as the send starts, not when the write
                        // completes.
                        data_arraylist.remove(postion);
                        item.setIssend(true);
                        data_arraylist.add(postion, item);
                        adapter.notifyDataSetChanged();
                    } else if (!item.isIssend() && item.getType().equals("group")) {
                        SendMessage_InGroup_fromChat(item);
                        data_arraylist.remove(postion);
                        item.setIssend(true);
                        data_arraylist.add(postion, item);
                        adapter.notifyDataSetChanged();
                    }
                } else if (Forword_message_F.this.item_group != null) {
                    if (!item.isIssend() && item.getType().equals("user")) {
                        SendMessage_fromGroup(item);
                        data_arraylist.remove(postion);
                        item.setIssend(true);
                        data_arraylist.add(postion, item);
                        adapter.notifyDataSetChanged();
                    } else if (!item.isIssend() && item.getType().equals("group")) {
                        SendMessage_InGroup_fromGroup(item);
                        data_arraylist.remove(postion);
                        item.setIssend(true);
                        data_arraylist.add(postion, item);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        inbox_list.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clearing first means that coming back to this fragment shows the rows once rather than
        // appending them again.
        data_arraylist.clear();
        progress_loader.setVisibility(View.VISIBLE);

        inbox_query = rootref.child("Inbox").child(Variables.user_id);
        // This is a one-time read, so later Inbox changes do not appear until the next onStart.
        inbox_query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progress_loader.setVisibility(View.GONE);
                // Each child of Inbox/<user_id> becomes one row, and the adapter is notified after
                // every row added.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    try {
                        Forward_Get_Set model = ds.getValue(Forward_Get_Set.class);
                        data_arraylist.add(model);
                        adapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Log.e("", e.getMessage());
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read only the loader is hidden, and the list stays as cleared.
                progress_loader.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Forwards the direct-chat message to another user. The message is written as two identical
     * copies in one multi-path update, and then both users' Inbox rows are written. For example,
     * user "a" sending to "b" writes chat/a-b/<key> and chat/b-a/<key>.
     */
    public void SendMessage_fromChat(final Forward_Get_Set item) {
        Date currentTime = Calendar.getInstance().getTime();
        String formattedDate = Variables.df.format(currentTime);

        // Each side of the conversation has its own path, made from "<owner>-<other>", so each
        // user reads their own copy.
        String current_user_ref = "chat" + "/" + Variables.user_id + "-" + item.getId();
        String chat_user_ref = "chat" + "/" + item.getId() + "-" + Variables.user_id;

        // push() only produces a fresh key here. The key is reused as chat_id and as the child
        // name under both chat paths, so the two copies share one id.
        DatabaseReference user_message_key = rootref.child("chat")
                .child(Variables.user_id + "-" + item.getId()).push();
        String pushid = user_message_key.getKey();

        HashMap message_user_map = new HashMap<>();
        message_user_map.put("receiver_id", item.getId());
        message_user_map.put("sender_id", Variables.user_id);
        message_user_map.put("chat_id", pushid);
        message_user_map.put("text", this.item.getText());
        message_user_map.put("type", this.item.getType());
        message_user_map.put("pic_url", this.item.getPic_url());
        // New messages start with status "0" and an empty time. Only timestamp carries the
        // formatted current time.
        message_user_map.put("status", "0");
        message_user_map.put("time", "");
        message_user_map.put("sender_name", Variables.user_name);
        message_user_map.put("timestamp", formattedDate);

        HashMap user_map = new HashMap();
        // Both paths go in one updateChildren call, so the two copies are applied together or not
        // at all.
        user_map.put(current_user_ref + "/" + pushid, message_user_map);
        user_map.put(chat_user_ref + "/" + pushid, message_user_map);

        rootref.updateChildren(user_map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // A failed message write leaves the Inbox rows as they were.
                if (databaseError != null) {
                    return;
                }

                // Each user's Inbox row is keyed by the other user's id.
                String inbox_sender_ref = "Inbox/" + Variables.user_id + "/" + item.getId();
                String inbox_receiver_ref = "Inbox/" + item.getId() + "/" + Variables.user_id;

                HashMap<String, String> sendermap = new HashMap<>();
                sendermap.put("id", Variables.user_id);
                sendermap.put("name", Variables.user_name);
                // Text messages are shown as-is in the Inbox preview. Any other type, such as
                // "image", becomes "send an image message".
                if (Forword_message_F.this.item.getType().equals("text")) {
                    sendermap.put("message", Forword_message_F.this.item.getText());
                } else {
                    sendermap.put("message", "send an " + Forword_message_F.this.item.getType() + " message");
                }
                sendermap.put("pic", Variables.user_pic);
                sendermap.put("status", "0");
                sendermap.put("type", "user");
                sendermap.put("timestamp", formattedDate);

                // Describes the receiver, and is stored in the sender's Inbox row so the sender
                // sees whom they talked to.
                HashMap<String, String> receivermap = new HashMap<>();
                receivermap.put("id", item.getId());
                receivermap.put("name", item.getName());
                if (Forword_message_F.this.item.getType().equals("text")) {
                    receivermap.put("message", Forword_message_F.this.item.getText());
                } else {
                    receivermap.put("message", "send an " + Forword_message_F.this.item.getType() + " message");
                }
                receivermap.put("pic", item.getPic());
                receivermap.put("status", "0");
                receivermap.put("type", "user");
                receivermap.put("timestamp", formattedDate);

                HashMap<String, Object> both_user_map = new HashMap<>();
                // The maps are crossed on purpose. The sender's path gets receivermap and the
                // receiver's path gets sendermap, so each row shows the other party.
                both_user_map.put(inbox_sender_ref, receivermap);
                both_user_map.put(inbox_receiver_ref, sendermap);

                // This runs only after the first update reports success, so Inbox rows are not
                // written before the message, or without it.
                rootref.updateChildren(both_user_map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
            }
        });
    }

    /**
     * Forwards the direct-chat message into a group's chat. The message is stored under
     * Groups/<group id>/Chat/<key>. After that write succeeds, only the current user's Inbox row
     * for the group is updated.
     */
    public void SendMessage_InGroup_fromChat(final Forward_Get_Set item) {

        Date currentTime = Calendar.getInstance().getTime();
        String formattedDate = Variables.df.format(currentTime);

        DatabaseReference group_chat_ref = rootref.child("Groups").child(item.getId()).child("Chat");
        // The key is generated once and used both as the chat_id field and as the child name at
        // 253, so both always agree.
        String pushid = group_chat_ref.push().getKey();

        HashMap message_map = new HashMap<>();
        message_map.put("user_id", Variables.user_id);
        message_map.put("chat_id", pushid);
        message_map.put("group_id", item.getId());
        message_map.put("user_name", Variables.user_name);
        message_map.put("user_pic", Variables.user_pic);
        // The sender's role goes in with each group message, taken from Variables at send time.
        message_map.put("role", Variables.user_role);
        message_map.put("type", this.item.getType());
        message_map.put("message", this.item.getText());
        message_map.put("pic_url", this.item.getPic_url());
        message_map.put("timestamp", formattedDate);

        // The Inbox row is written after the group message write reports success.
        group_chat_ref.child(pushid).setValue(message_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed group message write leaves the Inbox row as it was.
                if (!task.isSuccessful()) {
                    return;
                }

                HashMap inbox_map = new HashMap<>();
                inbox_map.put("id", item.getId());
                inbox_map.put("name", item.getName());
                inbox_map.put("pic", item.getPic());
                // The unread count in the sender's own Inbox row for the group is reset to "0".
                inbox_map.put("count", "0");
                if (Forword_message_F.this.item.getType().equals("text")) {
                    inbox_map.put("message", Forword_message_F.this.item.getText());
                } else {
                    inbox_map.put("message", "send an " + Forword_message_F.this.item.getType() + " message");
                }
                inbox_map.put("type", "group");
                inbox_map.put("timestamp", formattedDate);

                // This overwrites the whole row at Inbox/<user_id>/<group id>. Other members'
                // Inbox rows are not written by this method.
                rootref.child("Inbox").child(Variables.user_id).child(item.getId()).setValue(inbox_map);
            }
        });
    }

    /**
     * Same paths and write order as SendMessage_fromChat, but the content comes from `item_group`.
     * The text is getMessage, and type and pic_url are read from the group message.
     */
    public void SendMessage_fromGroup(final Forward_Get_Set item) {
        Date currentTime = Calendar.getInstance().getTime();
        String formattedDate = Variables.df.format(currentTime);

        String current_user_ref = "chat" + "/" + Variables.user_id + "-" + item.getId();
        String chat_user_ref = "chat" + "/" + item.getId() + "-" + Variables.user_id;

        DatabaseReference user_message_key = rootref.child("chat")
                .child(Variables.user_id + "-" + item.getId()).push();
        String pushid = user_message_key.getKey();

        HashMap message_user_map = new HashMap<>();
        message_user_map.put("receiver_id", item.getId());
        message_user_map.put("sender_id", Variables.user_id);
        message_user_map.put("chat_id", pushid);
        // A group message supplies getMessage, which is stored here under the one-to-one field
        // name "text".
        message_user_map.put("text", item_group.getMessage());
        message_user_map.put("type", item_group.getType());
        message_user_map.put("pic_url", item_group.getPic_url());
        message_user_map.put("status", "0");
        message_user_map.put("time", "");
        message_user_map.put("sender_name", Variables.user_name);
        message_user_map.put("timestamp", formattedDate);

        HashMap user_map = new HashMap();
        user_map.put(current_user_ref + "/" + pushid, message_user_map);
        user_map.put(chat_user_ref + "/" + pushid, message_user_map);

        // The Inbox rows are built inside the callback, so they are written only after both chat
        // copies are stored.
        rootref.updateChildren(user_map, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // A failed message write leaves the Inbox rows as they were.
                if (databaseError != null) {
                    return;
                }

                String inbox_sender_ref = "Inbox/" + Variables.user_id + "/" + item.getId();
                String inbox_receiver_ref = "Inbox/" + item.getId() + "/" + Variables.user_id;

                HashMap<String, String> sendermap = new HashMap<>();
                sendermap.put("id", Variables.user_id);
                sendermap.put("name", Variables.user_name);
                // Same preview rule as for chat sources: text is copied, and other types become
                // "send an <type> message".
                if (item_group.getType().equals("text")) {
                    sendermap.put("message", item_group.getMessage());
                } else {
                    sendermap.put("message", "send an " + item_group.getType() + " message");
                }
                sendermap.put("pic", Variables.user_pic);
                sendermap.put("status", "0");
                sendermap.put("type", "user");
                sendermap.put("timestamp", formattedDate);

                HashMap<String, String> receivermap = new HashMap<>();
                receivermap.put("id", item.getId());
                receivermap.put("name", item.getName());
                if (item_group.getType().equals("text")) {
                    receivermap.put("message", item_group.getMessage());
                } else {
                    receivermap.put("message", "send an " + item_group.getType() + " message");
                }
                receivermap.put("pic", item.getPic());
                receivermap.put("status", "0");
                receivermap.put("type", "user");
                receivermap.put("timestamp", formattedDate);

                HashMap<String, Object> both_user_map = new HashMap<>();
                both_user_map.put(inbox_sender_ref, receivermap);
                // The maps are crossed as in SendMessage_fromChat: each user's row describes the
                // other user.
                both_user_map.put(inbox_receiver_ref, sendermap);

                rootref.updateChildren(both_user_map).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
            }
        });
    }

    /**
     * Same as SendMessage_InGroup_fromChat, but type, message and pic_url come from the group
     * message in `item_group`. This lets a message from one group be reposted into another.
     */
    public void SendMessage_InGroup_fromGroup(final Forward_Get_Set item) {

        Date currentTime = Calendar.getInstance().getTime();
        String formattedDate = Variables.df.format(currentTime);

        DatabaseReference group_chat_ref = rootref.child("Groups").child(item.getId()).child("Chat");
        // One key serves as both the child name and the chat_id field of the new group message.
        String pushid = group_chat_ref.push().getKey();

        HashMap message_map = new HashMap<>();
        message_map.put("user_id", Variables.user_id);
        message_map.put("chat_id", pushid);
        message_map.put("group_id", item.getId());
        message_map.put("user_name", Variables.user_name);
        message_map.put("user_pic", Variables.user_pic);
        message_map.put("role", Variables.user_role);
        message_map.put("type", item_group.getType());
        message_map.put("message", item_group.getMessage());
        message_map.put("pic_url", item_group.getPic_url());
        message_map.put("timestamp", formattedDate);

        // The Inbox write waits for this completion, so a failed group write never produces an
        // Inbox preview.
        group_chat_ref.child(pushid).setValue(message_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed group message write leaves the Inbox row as it was.
                if (!task.isSuccessful()) {
                    return;
                }

                HashMap inbox_map = new HashMap<>();
                inbox_map.put("id", item.getId());
                inbox_map.put("name", item.getName());
                inbox_map.put("pic", item.getPic());
                // Resets the unread count in the current user's own row for the target group.
                inbox_map.put("count", "0");
                if (item_group.getType().equals("text")) {
                    inbox_map.put("message", item_group.getMessage());
                } else {
                    inbox_map.put("message", "send an " + item_group.getType() + " message");
                }
                inbox_map.put("type", "group");
                inbox_map.put("timestamp", formattedDate);

                // Only the forwarding user's Inbox entry for the target group is replaced. Other
                // members are not touched.
                rootref.child("Inbox").child(Variables.user_id).child(item.getId()).setValue(inbox_map);
            }
        });
    }
}
