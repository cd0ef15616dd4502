/*
 * Searches the Firebase Users node by name prefix and lists the matches, leaving out the signed-in
 * user, in a RecyclerView whose rows can send friend requests, add a user to a group or open a
 * chat. When the view is created, Check_Friends_status reads the user's Friends entries once into
 * friend_map, and each search result copies its stored status from that map. That read is
 * asynchronous, so a search answered before it finishes finds the map empty and shows no statuses.
 * userlist is shared with the adapter, and every change to it is followed by notifyDataSetChanged.
 */
package com.dorvovex.Chatbuzz.Search_Friends;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.AllAdapter.Search_User_Adapter;
import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_Activity;
import com.dorvovex.Chatbuzz.Functions;
import com.dorvovex.Chatbuzz.Models.Users_get_set;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Search_User_F extends Fragment {
    View view;
    Context context;

    // for getting the registered User
    DatabaseReference rootref;
    /**
     * Maps another user's id to the friend_status string stored under Friends/<current user>;
     * filled by Check_Friends_status and read for each search result.
     */
    Map<String , String >  friend_map = new HashMap<String, String>();

    // Views
    RecyclerView userRecylerview;
    Search_User_Adapter contactsAdapter;
    /**
     * Backing list shared by reference with contactsAdapter, so any edit here must be followed by
     * a notify call.
     */
    ArrayList<Users_get_set> userlist;
    ProgressBar progressBar ;

    IOSDialog lodding_view;
    EditText search_edit;
    TextView search_btn;

    // Set when Group_member_F.Open_contacts opens this screen: a row tap then adds that user to the group.
    String group_id, group_name, group_pic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts_for_members, container, false);
        context = getContext();

        rootref = FirebaseDatabase.getInstance().getReference();
        // Without arguments group_id stays null, and row taps open a chat instead of adding to a
        // group.
        if (getArguments() != null) {
            group_id = getArguments().getString("group_id");
            group_name = getArguments().getString("group_name");
            group_pic = getArguments().getString("group_pic");
        }

        //===================== Views -===============================================================================


        progressBar = (ProgressBar)view.findViewById(R.id.pbar);

        lodding_view = new IOSDialog.Builder(context)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();

        // ----------------------back button ----------------------

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before going back so it does not stay open over the previous
                // screen.
                Functions.hideSoftKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });
        // -------------------------------------------------- init Recyler views --------------------------------------------------

        userRecylerview=(RecyclerView)view.findViewById(R.id.usersrecylerview);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        userRecylerview.setLayoutManager(layout);
        userRecylerview.setHasFixedSize(false);
        userlist = new ArrayList<Users_get_set>();
        // Routes taps by the view that was clicked: the status text sends a friend request, while
        // any other part of the row adds the user to a group when group_id is set and otherwise
        // opens a chat.
        contactsAdapter = new Search_User_Adapter(context,userlist,new Search_User_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Users_get_set item, int positon, View view) {
                if (view.getId() == R.id.status_txt) {
                    // Null means friend_map had no entry for this user; any stored status,
                    // including the pending "0", blocks a second request.
                    if (item.friend_status == null){
                        AddFriends(item,positon);
                    }
                } else if (group_id != null) {
                    Add_to_Group(item);
                } else {
                    chatFragment(item.user_id, item.user_name);
                }
            }
        });
        userRecylerview.setAdapter(contactsAdapter);

        search_edit                                    = (EditText)view.findViewById(R.id.search_edit);
        search_btn                                     = (TextView)view.findViewById(R.id.search_btn);

        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search button is visible only while the field has text, so the button never
                // runs a query with an empty prefix, which would match every user.
                if (s.length() > 0){
                    search_btn.setVisibility(View.VISIBLE);
                }else
                    search_btn.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.hideSoftKeyboard(getActivity());
                // The text is lowercased before the query because Realtime Database string
                // ordering is case-sensitive, so only lowercase search_name values can match it.
                get_users_list_form_database(search_edit.getText().toString().toLowerCase());
            }
        });

        Check_Friends_status();
        return view;
    }

    // --------------------------------------------------------------- methdos -------------------------------------------------------------------

    private void get_users_list_form_database( String name) {
        progressBar.setVisibility(View.VISIBLE);
        Query query = rootref.child("Users").orderByChild("search_name").startAt(name).endAt(name + "\uf8ff");
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clears the earlier results so a new search replaces them instead of adding to
                // them.
                userlist.clear();
                contactsAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Users_get_set item = ds.getValue(Users_get_set.class);
                    // Copies the locally cached relation so the row can show a status and the
                    // click handler can tell whether a request was already sent.
                    if (friend_map.containsKey(item.user_id)) {
                        item.friend_status = friend_map.get(item.user_id);
                    }
                    // Leaves the signed-in user out of their own search results.
                    if (!item.user_id.equals(Variables.user_id)) {
                        userlist.add(item);
                    }
                    contactsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled read only the spinner is hidden, and the list keeps the results
                // of the previous search.
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    public void Check_Friends_status() {
        // Every child under Friends/<current user> is keyed by the other user's id and holds that
        // user's details plus friend_status.
        String inbox_sender_ref = "Friends/" + Variables.user_id ;
        rootref.child(inbox_sender_ref).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot ds : dataSnapshot.getChildren()){
                    // Each child needs both user_id and friend_status, because both values go
                    // through toString. This is a single read, so later changes to Friends do not
                    // reach friend_map while this view exists.
                    friend_map.put(ds.child("user_id").getValue().toString(),ds.child("friend_status").getValue().toString());
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Opens a one-to-one chat by swapping Chat_Activity into R.id.mainmenuFragment, passing the
     * current user as sender and the tapped user as receiver.
     */
    public void chatFragment(String receiverid, String name) {
        Chat_Activity chat_activity = new Chat_Activity();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Four animations: enter and exit for the forward move, then enter and exit for the pop
        // back to this screen.
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left,R.anim.in_from_left, R.anim.out_to_right);

        Bundle args = new Bundle();
        args.putString("Sender_Id", Variables.user_id);
        args.putString("Receiver_Id", receiverid);
        args.putString("name", name);
        chat_activity.setArguments(args);
        // Adding the transaction to the back stack lets Back return to these search results.
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainmenuFragment, chat_activity).commit();
    }

    /**
     * Adds the user to the group this screen was opened for, with the group's row in that user's
     * Inbox, in one multi-path update, then goes back to the members screen.
     */
    public void Add_to_Group(final Users_get_set item) {
        // The loader stays up until the write completes and is dismissed in onComplete whether or
        // not the write succeeded.
        Functions.showloader(context);
        HashMap<String, String> membermap = new HashMap<String, String>();
        membermap.put("user_id", item.user_id);
        membermap.put("user_name", item.user_name);
        membermap.put("user_pic", item.user_pic);
        membermap.put("role", "user");

        HashMap<String, String> inboxmap = new HashMap<String, String>();
        inboxmap.put("id", group_id);
        inboxmap.put("name", group_name);
        inboxmap.put("pic", group_pic);
        inboxmap.put("type", "group");
        inboxmap.put("status", "0");
        // The timestamp is formatted text from Variables.df, not a number, matching the other
        // string fields in the Inbox entry.
        inboxmap.put("timestamp", Variables.df.format(new Date()));
        inboxmap.put("message", "");

        HashMap<String, Object> both_map = new HashMap<String, Object>();
        // Both paths go into a single updateChildren call, which the Realtime Database applies
        // atomically, so the member entry never exists without the Inbox entry or the other way
        // round.
        both_map.put("Groups/" + group_id + "/Members/" + item.user_id, membermap);
        both_map.put("Inbox/" + item.user_id + "/" + group_id, inboxmap);

        rootref.updateChildren(both_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Functions.cancel_loader();
                // On failure the screen stays open and nothing changes locally, so the user can
                // tap again.
                if (!task.isSuccessful()) {
                    return;
                }
                getActivity().onBackPressed();
            }
        });
    }

    // send request to the friends
    public void  AddFriends(final Users_get_set item, final  int pos){
        Functions.showloader(context);
        // Mirrored paths: Friends/<me>/<them> receives the other user's details, and
        // Friends/<them>/<me> receives the current user's details.
        String inbox_sender_ref = "Friends/" + Variables.user_id + "/" + item.user_id;
        String inbox_receiver_ref = "Friends/" + item.user_id + "/"+ Variables.user_id ;

        HashMap<String, String> sendermap        = new HashMap<String,String>();
        sendermap.put("user_id", Variables.user_id );
        sendermap.put("user_name", Variables.user_name);
        sendermap.put("user_pic", Variables.user_pic);
        // Status "0" together with sender_id marks a pending request and shows which side sent it.
        sendermap.put("friend_status", "0");
        sendermap.put("sender_id", Variables.user_id);

        HashMap<String, String> receivermap      = new HashMap<String,String>();
        receivermap.put("user_id", item.user_id);
        receivermap.put("user_name", item.user_name);
        receivermap.put("user_pic", item.user_pic);
        receivermap.put("friend_status", "0");
        receivermap.put("sender_id", Variables.user_id);

        HashMap<String, Object> both_user_map = new HashMap<String, Object>();
        both_user_map.put(inbox_sender_ref, receivermap);
        both_user_map.put(inbox_receiver_ref,sendermap);


        // The multi-path update writes both sides of the request atomically.
        rootref.updateChildren(both_user_map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Functions.cancel_loader();
                // A failed write leaves the row as it was, so the request can be sent again.
                if (!task.isSuccessful()) {
                    return;
                }
                // Replaces the row at the clicked position with the same object, now marked "0",
                // so the adapter redraws it as pending. friend_map is not updated here.
                userlist.remove(pos);
                item.friend_status = "0";
                userlist.add(pos,item);
                contactsAdapter.notifyDataSetChanged();
            }
        });


    }
}
