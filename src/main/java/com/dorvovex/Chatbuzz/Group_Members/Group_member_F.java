/*
 * Shows one group's members, taken from the group id, name and picture in the fragment arguments,
 * with the owner in a header and the other members in a two-column grid. Each load reads
 * Groups/<group_id>/Members once. It then reads Users/<user_id> once for each member and stores
 * the name, picture and online flag in userdata_map, which the grid and the dialogs prefer over
 * names stored in member entries. A separate read of the current user's own entry sets user_role.
 * That role decides whether a tap opens the plain dialog or one with a remove button, and whether
 * the add button appears. The chat and search screens open by replacing Group_members_layout and
 * adding to the back stack.
 */
package com.dorvovex.Chatbuzz.Group_Members;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_Activity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Search_Friends.Search_User_F;
import com.dorvovex.Chatbuzz.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Group_member_F extends Fragment {

    View view;
    Context context;

    /**
     * user_role stays "user" until the role read answers, so early taps open the plain dialog. A
     * role other than "user" or "owner" makes grid taps do nothing.
     */
    String group_id, group_pic,group_name, user_role = "user";

    ArrayList<Group_member_GetSet> members_arrylist;
    RecyclerView member_list;
    Group_member_Adapter adapter;
    SwipeRefreshLayout swipe_layout;

    DatabaseReference rootref;
    ValueEventListener valueEventListener;
    /**
     * Null until a member read finds an entry whose role is "owner".
     */
    Group_member_GetSet owner_item;

    RelativeLayout owner_layout;
    ImageView owner_image;
    TextView owner_name;

    /**
     * Shared by reference with the adapter and never cleared here, so profiles loaded earlier stay
     * in use across refreshes.
     */
    HashMap<String, Map> userdata_map = new HashMap<String, Map>();

    ImageButton addfab_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_member, container, false);
        context = getContext();
        rootref = FirebaseDatabase.getInstance().getReference();


        addfab_btn = view.findViewById(R.id.addfab_btn);
        addfab_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Open_contacts();
            }
        });


        //get group value from bundle
        final Bundle bundle = getArguments();
        if (bundle != null) {

            // Without arguments these stay null, and every Groups path below is built from
            // group_id.
            group_id = bundle.getString("group_id");
            group_name = bundle.getString("group_name");
            group_pic = bundle.getString("group_pic");

        }


        owner_layout = view.findViewById(R.id.owner_layout);
        owner_image = view.findViewById(R.id.owner_image);
        owner_name = view.findViewById(R.id.owner_name);

        owner_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping your own entry, or the header before the members are read, does
                // nothing. The member grid applies the same rule.
                if (owner_item != null && !Variables.user_id.equals(owner_item.getUser_id())) {
                    user_Dialog(owner_item);
                }

            }
        });


        members_arrylist = new ArrayList<Group_member_GetSet>();
        member_list = view.findViewById(R.id.member_list);

        // Two columns; each cell gets the full-width params set by the adapter, which fill half
        // the grid width.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 2);


        member_list.setLayoutManager(layoutManager);
        member_list.setHasFixedSize(false);

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });


        // The adapter receives the same list and map objects, so the loads below only need to
        // mutate them and notify.
        adapter = new Group_member_Adapter(context, members_arrylist,
                userdata_map, new Group_member_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Group_member_GetSet item) {

                // Tapping your own cell does nothing, whatever your role.
                if (!Variables.user_id.equals(item.getUser_id())) {

                    if (user_role.equals("user")) {
                        user_Dialog(item);
                    } else if (user_role.equals("owner")) {
                        Admin_Diloag(item);
                    }


                }

            }
        });

        member_list.setAdapter(adapter);

        // swipe_layout is assigned below this call, but it is used only inside the read's
        // callbacks, which run after onCreateView returns.
        getGroup_mebers();

        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getGroup_mebers();
            }
        });


        return view;

    }


    /**
     * Reloads the members once from Groups/<group_id>/Members. This is a single read, not a live
     * listener. The list is cleared first and again when the answer arrives, so a swipe refresh
     * does not append duplicates.
     */
    public void getGroup_mebers() {

        // Clearing and notifying before the asynchronous read empties the grid while the new
        // answer is pending.
        members_arrylist.clear();
        adapter.notifyDataSetChanged();

        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {
                // Cleared again here, so an earlier read that answers late is not added twice.
                members_arrylist.clear();

                for (DataSnapshot ds : snap.getChildren()) {

                    final Group_member_GetSet item = ds.getValue(Group_member_GetSet.class);

                    // The owner goes to the header only, so the grid and its item count never
                    // include the owner.
                    if (item.getRole().equals("owner")) {
                        owner_item = item;

                        owner_name.setText(item.getUser_name());
                        Picasso.with(context).load(item.getUser_pic()).memoryPolicy(MemoryPolicy.NO_CACHE).
                                networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.image_placeholder)
                                .into(owner_image);

                    } else {
                        members_arrylist.add(item);
                    }
                    // Runs once per child, so the spinner stops and the grid refreshes as each
                    // entry is handled.
                    swipe_layout.setRefreshing(false);
                    adapter.notifyDataSetChanged();
                    // Starts a profile read for every member, the owner included, so the owner's
                    // header gets the fresh name and picture too.
                    SetEventlistener(item.getUser_id());
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                swipe_layout.setRefreshing(false);
            }
        };

        // A one-time read; the list changes again only on a swipe refresh or a removal.
        rootref.child("Groups").child(group_id).child("Members").addListenerForSingleValueEvent(valueEventListener);
        // Sent alongside the member read; either answer may arrive first.
        Check_user_is_Admin_or_not();
    }


    public void Check_user_is_Admin_or_not() {
        // Reads only the current user's own entry in this group.
        rootref.child("Groups").child(group_id).child("Members").child(Variables.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // If you are not a member, user_role keeps its previous value.
                if (dataSnapshot.exists()) {
                    Group_member_GetSet item = dataSnapshot.getValue(Group_member_GetSet.class);
                    user_role = item.getRole();

                    // Only the owner sees the add button; nothing here hides it again.
                    if (user_role.equals("owner")) {
                        addfab_btn.setVisibility(View.VISIBLE);
                    }


                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * The owner's dialog, with message, remove and close buttons. It opens only when user_role is
     * "owner".
     */
    private void Admin_Diloag(final Group_member_GetSet item) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.item_dialog_admin);
        ImageView userimage = dialog.findViewById(R.id.userimage);
        TextView username = dialog.findViewById(R.id.username);

        // Uses the loaded profile when one exists, otherwise the name stored in the member entry,
        // with the image left as the layout provides it.
        if (userdata_map.containsKey(item.getUser_id())) {

            Map user_item = userdata_map.get(item.getUser_id());
            username.setText((String) user_item.get("name"));

            Picasso.with(context).load((String) user_item.get("user_pic")).placeholder(R.drawable.image_placeholder)
                    .into(userimage);
        } else {
            username.setText(item.getUser_name());
        }
        Button message_btn = dialog.findViewById(R.id.message_btn);
        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Open_Chat_user_to_user(item);

            }
        });

        Button remove_user_btn = dialog.findViewById(R.id.remove_user_btn);
        remove_user_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the member first, then closes the dialog; the list reloads inside
                // Blockuser.
                Blockuser(item);
                dialog.dismiss();

            }
        });

        ImageButton btnCancel = dialog.findViewById(R.id.close_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Only the close or message buttons dismiss it, not a tap outside.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Dialog width is 90% of the display width; on a 1080 px wide display, 1080 * 0.9 = 972
        // px.
        int dialogWindowWidth = (int) (displayWidth * 0.9f);
        layoutParams.width = dialogWindowWidth;
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Dialog for members seen by a non-owner: message or close only.
     */
    private void user_Dialog(final Group_member_GetSet item) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.item_dialog_user);

        // Replaces the window background with the rounded white drawable.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.d_round_white_background));
        ImageView userimage = dialog.findViewById(R.id.userimage);
        TextView username = dialog.findViewById(R.id.username);
        username.setText(item.getUser_name());

        if (userdata_map.containsKey(item.getUser_id())) {

            Map user_item = userdata_map.get(item.getUser_id());
            username.setText((String) user_item.get("name"));

            Picasso.with(context).load((String) user_item.get("user_pic")).placeholder(R.drawable.image_placeholder)
                    .into(userimage);
        } else {
            username.setText(item.getUser_name());
        }
        Button message_btn = dialog.findViewById(R.id.message_btn);
        message_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Open_Chat_user_to_user(item);

            }
        });


        ImageButton btnCancel = dialog.findViewById(R.id.close_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int displayWidth = displayMetrics.widthPixels;


        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        // Same width rule as the owner dialog: a 720 px display gives 648 px.
        int dialogWindowWidth = (int) (displayWidth * 0.9f);
        layoutParams.width = dialogWindowWidth;
        dialog.getWindow().setAttributes(layoutParams);

    }


    /**
     * Deletes the member's entry under the group and the group's entry in that user's Inbox, then
     * reloads the list.
     */
    public void Blockuser(Group_member_GetSet item) {

        rootref.child("Groups").child(group_id).child("Members").child(item.getUser_id()).removeValue();
        rootref.child("Inbox").child(item.getUser_id()).child(group_id).removeValue();
        getGroup_mebers();
    }


    /**
     * Reads one user profile once and caches it in userdata_map under the user_id stored in the
     * profile.
     */
    public void SetEventlistener(final String userid) {


        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snap) {

                if (snap.exists()) {
                    // Calling toString on these values requires the profile to hold user_id,
                    // user_name and user_pic.
                    String user_id = snap.child("user_id").getValue().toString();
                    String name = snap.child("user_name").getValue().toString();
                    String picture = snap.child("user_pic").getValue().toString();
                    // The online flag is stored as a Boolean, or as null if the profile lacks it.
                    Boolean val = (Boolean) snap.child("online").getValue();

                    Map user_item = new HashMap();
                    user_item.put("name", name);
                    user_item.put("user_pic", picture);
                    user_item.put("online", val);


                    // Profiles arrive after the member loop has finished, so owner_item is set by
                    // then if the group has an owner entry. The owner's profile updates the header
                    // directly.
                    if (owner_item.getUser_id().equals(user_id)) {

                        owner_name.setText(name);
                        Picasso.with(context).load(picture).placeholder(R.drawable.image_placeholder)
                                .into(owner_image);

                    } else {
                        // notifyDataSetChanged only requests a rebind on a later layout pass,
                        // which runs after the put below, so the grid picks up this profile.
                        adapter.notifyDataSetChanged();
                    }

                    userdata_map.put(user_id, user_item);

                }
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        rootref.child("Users").child(userid).addListenerForSingleValueEvent(valueEventListener);

    }


    public void Open_Chat_user_to_user(Group_member_GetSet item) {
        Chat_Activity chat_activity = new Chat_Activity();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);

        Bundle bundle = new Bundle();
        // The receiver name comes from the member entry, not from the loaded profile.
        bundle.putString("Sender_Id", Variables.user_id);
        bundle.putString("Receiver_Id", item.getUser_id());
        bundle.putString("name", item.getUser_name());
        chat_activity.setArguments(bundle);

        transaction.addToBackStack(null);
        transaction.replace(R.id.Group_members_layout, chat_activity).commit();
    }


    public void Open_contacts() {
        Search_User_F contacts_f = new Search_User_F();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Bundle bundle = new Bundle();
        // false tells the search screen it is adding to an existing group rather than creating
        // one; the group's id, name and picture go with it.
        bundle.putBoolean("isfrom_CreateGroup", false);
        bundle.putString("group_id", group_id);
        bundle.putString("group_name", group_name);
        bundle.putString("group_pic", group_pic);

        contacts_f.setArguments(bundle);

        transaction.addToBackStack(null);
        transaction.replace(R.id.Group_members_layout, contacts_f).commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Removes the listener stored by the latest getGroup_mebers call from the Members
        // reference.
        rootref.child("Groups").child(group_id).child("Members").removeEventListener(valueEventListener);

    }

}
