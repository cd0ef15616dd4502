/*
 * A one-to-one chat screen. It watches the sender's copy of the conversation, rebuilding the whole
 * list on every change, and it writes new text messages. onCreateView reads both ids and the
 * receiver's name from the arguments and wires the back, call and send buttons. It then reads the
 * receiver's picture once and attaches chat_listener, which onDestroyView removes. SendMessage
 * writes both conversation copies first and writes the two Inbox rows only after that write
 * succeeds. Long-pressing a message opens the forward screen with that message.
 */
package com.dorvovex.Chatbuzz.Chat.Usesrs_Chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Calling.Calling;
import com.dorvovex.Chatbuzz.Chat.Forword.Forword_message_F;
import com.dorvovex.Chatbuzz.Functions;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * One-to-one chat between Sender_Id (the signed-in user) and Receiver_Id. It shows
 * chat/<Sender_Id>-<Receiver_Id> live and sends text messages into both copies of the
 * conversation and both users' Inbox rows.
 */
public class Chat_Activity extends Fragment {

    View view;
    Context context;
    DatabaseReference rootref;
    DatabaseReference chat_ref;
    ValueEventListener chat_listener;

    /**
     * These come from the arguments Sender_Id, Receiver_Id and name. The ids build every database
     * path here, so they must be set before the reads below.
     */
    String senderid, receiverid, receiver_name;
    // Filled from Users/<Receiver_Id>, for the picture of the sender's Inbox row.
    String receiver_pic;

    RecyclerView chatlist;
    Chat_Adapter adapter;
    ArrayList<Chat_GetSet> chat_arraylist;
    EditText message_edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        Bundle bundle = getArguments();
        if (bundle != null) {
            senderid = bundle.getString("Sender_Id");
            receiverid = bundle.getString("Receiver_Id");
            receiver_name = bundle.getString("name");
        }

        TextView username = (TextView) view.findViewById(R.id.username);
        username.setText(receiver_name);

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.callbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the call screen for this receiver with the label "Connecting...". Only the
                // receiver id and this label are passed.
                Intent intent = new Intent(getActivity(), Calling.class);
                intent.putExtra("receipt_id", receiverid);
                intent.putExtra("connectstatus", "Connecting...");
                startActivity(intent);
            }
        });

        chat_arraylist = new ArrayList<>();
        chatlist = (RecyclerView) view.findViewById(R.id.chatlist);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        // setStackFromEnd fills the list from the bottom, so a short chat sits just above the
        // input box.
        layout.setStackFromEnd(true);
        chatlist.setLayoutManager(layout);
        chatlist.setHasFixedSize(false);
        // senderid lets the adapter tell the user's own messages from the other user's.
        adapter = new Chat_Adapter(context, chat_arraylist, senderid, new Chat_Adapter.OnLongClickListener() {
            @Override
            public void onLongclick(Chat_GetSet item, View view) {
                Open_Forward(item);
            }
        });
        chatlist.setAdapter(adapter);

        message_edit = (EditText) view.findViewById(R.id.msgedittext);
        view.findViewById(R.id.sendbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = message_edit.getText().toString();
                // An empty box sends nothing.
                if (!message.isEmpty()) {
                    SendMessage(message);
                    // The box is cleared straight after SendMessage returns, before the database
                    // write completes.
                    message_edit.setText("");
                }
            }
        });

        // A one-time read, so a change to the receiver's picture is not picked up while this
        // screen stays open.
        rootref.child("Users").child(receiverid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("user_pic").exists()) {
                    receiver_pic = dataSnapshot.child("user_pic").getValue().toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Push keys sort in creation order, so the children arrive oldest first.
        chat_ref = rootref.child("chat").child(senderid + "-" + receiverid);
        chat_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                chat_arraylist.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Each child maps onto Chat_GetSet by its field names.
                    chat_arraylist.add(ds.getValue(Chat_GetSet.class));
                }
                adapter.notifyDataSetChanged();
                // The size check skips scrolling on an empty chat, where the last index would be
                // -1.
                if (chat_arraylist.size() > 0) {
                    chatlist.scrollToPosition(chat_arraylist.size() - 1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        chat_ref.addValueEventListener(chat_listener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches from the same chat_ref, so no more callbacks reach the list once the view is
        // gone.
        chat_ref.removeEventListener(chat_listener);
    }

    /**
     * Writes a text message the way Forword_message_F.SendMessage_fromChat does: both copies in
     * one multi-path update under one chat_id, then both Inbox rows, crossed.
     */
    public void SendMessage(final String message) {
        Date currentTime = Calendar.getInstance().getTime();
        // One timestamp, formatted by Variables.df, goes into the message and both Inbox rows, so
        // all three carry the same time.
        final String formattedDate = Variables.df.format(currentTime);

        // The same pair appears in both orders, so each user finds the conversation under a path
        // that starts with their own id.
        String current_user_ref = "chat" + "/" + senderid + "-" + receiverid;
        String chat_user_ref = "chat" + "/" + receiverid + "-" + senderid;

        // push().getKey() only generates a unique, time-ordered key on the device. Nothing is
        // written until updateChildren runs.
        String pushid = rootref.child("chat").child(senderid + "-" + receiverid).push().getKey();

        HashMap message_user_map = new HashMap<>();
        message_user_map.put("receiver_id", receiverid);
        message_user_map.put("sender_id", senderid);
        message_user_map.put("chat_id", pushid);
        message_user_map.put("text", message);
        message_user_map.put("type", "text");
        message_user_map.put("pic_url", "");
        message_user_map.put("status", "0");
        message_user_map.put("time", "");
        message_user_map.put("sender_name", Variables.user_name);
        message_user_map.put("timestamp", formattedDate);

        HashMap user_map = new HashMap();
        // Both copies use the same pushid as their key and as chat_id, so one message can be
        // matched across the two conversations.
        user_map.put(current_user_ref + "/" + pushid, message_user_map);
        user_map.put(chat_user_ref + "/" + pushid, message_user_map);

        // updateChildren applies all the paths as one atomic write, so either both copies are
        // stored or neither is.
        rootref.updateChildren(user_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // A failed write leaves the Inbox rows untouched, so they are not updated for a
                // message that was not stored.
                if (!task.isSuccessful()) {
                    return;
                }

                String inbox_sender_ref = "Inbox/" + senderid + "/" + receiverid;
                String inbox_receiver_ref = "Inbox/" + receiverid + "/" + senderid;

                HashMap<String, String> sendermap = new HashMap<>();
                sendermap.put("id", senderid);
                sendermap.put("name", Variables.user_name);
                sendermap.put("message", message);
                sendermap.put("pic", Variables.user_pic);
                sendermap.put("status", "0");
                sendermap.put("type", "user");
                sendermap.put("timestamp", formattedDate);

                HashMap<String, String> receivermap = new HashMap<>();
                receivermap.put("id", receiverid);
                receivermap.put("name", receiver_name);
                receivermap.put("message", message);
                receivermap.put("pic", receiver_pic);
                receivermap.put("status", "0");
                receivermap.put("type", "user");
                receivermap.put("timestamp", formattedDate);

                // The sender's row describes the receiver, and the receiver's row the sender.
                HashMap<String, Object> both_user_map = new HashMap<>();
                both_user_map.put(inbox_sender_ref, receivermap);
                both_user_map.put(inbox_receiver_ref, sendermap);

                // A second multi-path update, so both Inbox rows change together.
                rootref.updateChildren(both_user_map);
            }
        });
    }

    public void Open_Forward(Chat_GetSet item) {
        Forword_message_F forword_message_f = new Forword_message_F();
        Bundle args = new Bundle();
        // The message goes in as a Serializable under data_object, the same key
        // Group_Chat_Activity uses. The forward screen can therefore read either kind of message
        // from one key.
        args.putSerializable("data_object", item);
        forword_message_f.setArguments(args);
        MainMenuActivity.Open_Fragment(getActivity(), forword_message_f);
    }
}
