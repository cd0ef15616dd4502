/*
 * Shows one group's chat, kept live, and lets the user download attached media or forward a
 * message. onCreateView reads the group id, name and picture from the arguments and builds the
 * list and adapter over the shared mChats and userdata_map. It then registers a download-complete
 * receiver and finally starts Get_Chat. Get_Chat refills mChats on every change and asks
 * Get_User_data for senders not yet cached. Download_file records download ids in
 * MainMenuActivity.download_pref for the adapter. onDestroyView removes the chat listener and
 * unregisters the receiver, undoing both registrations made in onCreateView.
 */
package com.dorvovex.Chatbuzz.Chat.Group;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Chat.Forword.Forword_message_F;
import com.dorvovex.Chatbuzz.Group_Members.Group_member_F;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One group's messages, watched live from Groups/<group_id>/Chat. Senders' names and pictures are
 * read from their Users entries, so rows show the current profile.
 */
public class Group_Chat_Activity extends Fragment {

    View view;
    Context context;
    /**
     * These come from the fragment arguments. group_id must be set before Get_Chat runs, since it
     * names the watched path.
     */
    String group_id, group_name, group_pic;

    DatabaseReference rootref;
    ValueEventListener chat_listener;

    RecyclerView chatlist;
    Group_Chat_Adapter adapter;
    /**
     * Shared with the adapter by reference: Get_Chat clears and refills this list, and the adapter
     * reads it on notifyDataSetChanged.
     */
    List<Group_Chat_GetSet> mChats = new ArrayList<Group_Chat_GetSet>();
    /**
     * Maps a sender id to a map with the keys name and user_pic. Get_User_data fills it, and the
     * adapter receives it.
     */
    HashMap<String, Map> userdata_map = new HashMap<String, Map>();

    BroadcastReceiver download_receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_chat, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();

        Bundle bundle = getArguments();
        if (bundle != null) {
            group_id = bundle.getString("group_id");
            group_name = bundle.getString("group_name");
            group_pic = bundle.getString("group_pic");
        }

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        TextView group_name_txt = (TextView) view.findViewById(R.id.group_name_txt);
        group_name_txt.setText(group_name);
        group_name_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Open_Group_members();
            }
        });

        chatlist = (RecyclerView) view.findViewById(R.id.chatlist);
        chatlist.setLayoutManager(new LinearLayoutManager(context));
        chatlist.setHasFixedSize(false);
        // The adapter gets the signed-in user's id from Variables. It also gets a click listener
        // for media downloads and a long-click listener for forwarding.
        adapter = new Group_Chat_Adapter(context, Variables.user_id, mChats, userdata_map, new Group_Chat_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Group_Chat_GetSet item, View v) {
                // A tap maps the message type to a file extension: audio to mp3, video to mp4, pdf
                // to pdf. Any other type does nothing.
                if (item.getType().equals("audio")) {
                    Download_file(item, "mp3");
                } else if (item.getType().equals("video")) {
                    Download_file(item, "mp4");
                } else if (item.getType().equals("pdf")) {
                    Download_file(item, "pdf");
                }
            }
        }, new Group_Chat_Adapter.OnLongClickListener() {
            @Override
            public void onLongclick(Group_Chat_GetSet item, View v) {
                Open_Forward(item);
            }
        });
        chatlist.setAdapter(adapter);

        // A finished or failed download redraws the rows, so its progress bar goes and its
        // download_pref entry is dropped.
        download_receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                adapter.notifyDataSetChanged();
            }
        };
        // The broadcast comes from the download provider, another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(download_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(download_receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // Started last, once adapter and chatlist exist, because the listener's callback uses
        // both.
        Get_Chat();
        return view;
    }

    /**
     * Every change under the group's Chat reloads the whole list in key order, which is the order
     * the messages were sent.
     */
    public void Get_Chat() {
        chat_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {
                mChats.clear();
                for (DataSnapshot ds : snap.getChildren()) {
                    Group_Chat_GetSet item = ds.getValue(Group_Chat_GetSet.class);
                    mChats.add(item);
                    // A Users read is issued only for a sender id not yet present as a key in
                    // userdata_map.
                    if (!userdata_map.containsKey(item.getUser_id())) {
                        Get_User_data(item.getUser_id());
                    }
                }
                adapter.notifyDataSetChanged();
                // Moves to the last, newest message after the refill.
                chatlist.scrollToPosition(mChats.size() - 1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // addValueEventListener delivers the current data at once and again on every later change.
        // It keeps doing so until onDestroyView removes this same listener.
        rootref.child("Groups").child(group_id).child("Chat").addValueEventListener(chat_listener);
    }

    /**
     * Reads Users/<userid> once and keeps its name and picture in userdata_map, which the adapter
     * prefers over the copies stored on the messages.
     */
    public void Get_User_data(String userid) {
        rootref.child("Users").child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {
                if (snap.exists()) {
                    Map user_item = new HashMap();
                    user_item.put("name", snap.child("user_name").getValue().toString());
                    user_item.put("user_pic", snap.child("user_pic").getValue().toString());
                    // The snapshot key is the user id, so the entry lands under the same id
                    // Get_Chat checked for.
                    userdata_map.put(snap.getKey(), user_item);
                    // Redraws all rows so the messages from this sender pick up the fetched name
                    // and picture.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Downloads the message's file to <external storage>/Chatbuzz/<chat_id>.<extension> unless it
     * is already there. The download id is kept under the chat_id in download_pref, where the
     * adapter reads it to show the row's progress bar.
     */
    public void Download_file(Group_Chat_GetSet item, String extension) {
        File file = new File(Environment.getExternalStorageDirectory() + "/Chatbuzz/" + item.getChat_id() + "." + extension);
        // An existing file means the media was already fetched, so no second download is queued.
        if (!file.exists()) {
            // Creates the Chatbuzz folder when needed, so DownloadManager has a directory to write
            // into.
            file.getParentFile().mkdirs();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getPic_url()));
            request.setDestinationUri(Uri.fromFile(file));
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadid = downloadManager.enqueue(request);
            // commit writes synchronously, so the id is stored before the notify below rebinds the
            // rows that look it up.
            MainMenuActivity.download_pref.edit().putString(item.getChat_id(), "" + downloadid).commit();
            adapter.notifyDataSetChanged();
        }
    }

    public void Open_Forward(Group_Chat_GetSet item) {
        Forword_message_F forword_message_f = new Forword_message_F();
        Bundle args = new Bundle();
        // The message object is passed whole, which works because Group_Chat_GetSet is
        // Serializable.
        args.putSerializable("data_object", item);
        forword_message_f.setArguments(args);
        MainMenuActivity.Open_Fragment(getActivity(), forword_message_f);
    }

    public void Open_Group_members() {
        Group_member_F group_member_f = new Group_member_F();
        Bundle args = new Bundle();
        args.putString("group_id", group_id);
        args.putString("group_name", group_name);
        args.putString("group_pic", group_pic);
        group_member_f.setArguments(args);
        MainMenuActivity.Open_Fragment(getActivity(), group_member_f);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener from the same path it was added to. The path is rebuilt from
        // group_id.
        rootref.child("Groups").child(group_id).child("Chat").removeEventListener(chat_listener);
        // Matches the single registerReceiver call in onCreateView.
        context.unregisterReceiver(download_receiver);
    }
}
