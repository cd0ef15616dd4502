/*
 * Home screen showing a live inbox. onCreateView wires the header buttons, builds Inbox_Adapter
 * over inbox_arraylist with one shared click listener, and attaches inbox_listener to the user's
 * Inbox node; each snapshot clears and refills the list. A tapped row's tag holds its
 * Forward_Get_Set, and its type picks between the group chat and the one-to-one chat. Both open
 * through MainMenuActivity.Open_Fragment. onDestroyView detaches the listener, so a rebuilt view
 * starts with a fresh one.
 */
package com.dorvovex.Chatbuzz.Main_Menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Chat.Forword.Forward_Get_Set;
import com.dorvovex.Chatbuzz.Chat.Group.Group_Chat_Activity;
import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_Activity;
import com.dorvovex.Chatbuzz.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.dorvovex.Chatbuzz.Profile.MyProfile_Activity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Search_Friends.Search_User_F;
import com.dorvovex.Chatbuzz.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The home: the signed-in user's Inbox rows, watched while the view exists. A row opens its chat;
 * the header opens the user search, the Friends list and the own profile.
 */
public class MainMenuFragment extends RootFragment {

    View view;
    Context context;
    /**
     * Held as fields so that onDestroyView removes the same listener from the same reference.
     */
    DatabaseReference inbox_ref;
    ValueEventListener inbox_listener;
    RecyclerView inbox_list;
    ArrayList<Forward_Get_Set> inbox_arraylist;
    Inbox_Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_menu, container, false);
        context = getContext();

        view.findViewById(R.id.profile_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The own profile opens as a separate activity, while search and friends open as
                // fragments over the home.
                startActivity(new Intent(context, MyProfile_Activity.class));
            }
        });

        view.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open_Fragment adds the transaction to the back stack, so Back returns here.
                MainMenuActivity.Open_Fragment(getActivity(), new Search_User_F());
            }
        });

        view.findViewById(R.id.friends_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuActivity.Open_Fragment(getActivity(), new Friends_F());
            }
        });

        inbox_arraylist = new ArrayList<>();
        inbox_list = view.findViewById(R.id.inbox_list);
        inbox_list.setLayoutManager(new LinearLayoutManager(context));
        // One listener serves every row. It finds the row's item through the tag set in
        // onBindViewHolder rather than through a position.
        adapter = new Inbox_Adapter(inbox_arraylist, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Forward_Get_Set item = (Forward_Get_Set) v.getTag();
                // Only the exact type "group" opens the group chat; any other value is treated as
                // a person, whose id becomes the receiver.
                if (item.type.equals("group")) {
                    Group_Chat_Activity group_chat_activity = new Group_Chat_Activity();
                    Bundle args = new Bundle();
                    args.putString("group_id", item.id);
                    args.putString("group_name", item.name);
                    args.putString("group_pic", item.pic);
                    group_chat_activity.setArguments(args);
                    MainMenuActivity.Open_Fragment(getActivity(), group_chat_activity);
                } else {
                    Chat_Activity chat_activity = new Chat_Activity();
                    Bundle args = new Bundle();
                    // The sender is always the signed-in user and the receiver is the row's id.
                    args.putString("Sender_Id", Variables.user_id);
                    args.putString("Receiver_Id", item.id);
                    args.putString("name", item.name);
                    chat_activity.setArguments(args);
                    MainMenuActivity.Open_Fragment(getActivity(), chat_activity);
                }
            }
        });
        inbox_list.setAdapter(adapter);

        // The list is rebuilt on every change, so new messages and new rows show at once.
        inbox_ref = FirebaseDatabase.getInstance().getReference().child("Inbox").child(Variables.user_id);
        inbox_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot replace the list; without it, every change
                // would append copies of the existing rows.
                inbox_arraylist.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Rows follow the snapshot's child order, one per child under this user's
                    // Inbox node.
                    inbox_arraylist.add(ds.getValue(Forward_Get_Set.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // Fires once with the current data right after attaching, and again after each change.
        inbox_ref.addValueEventListener(inbox_listener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detached with the view because the callback writes into this view's list and adapter; a
        // rebuilt view attaches a new listener.
        inbox_ref.removeEventListener(inbox_listener);
        super.onDestroyView();
    }


    /**
     * Static, so it holds no reference to the fragment; the click listener passed in is its only
     * link back. It shares the list object with the fragment, so notifyDataSetChanged there
     * redraws from the refilled list.
     */
    static class Inbox_Adapter extends RecyclerView.Adapter<Inbox_Adapter.CustomViewHolder> {
        ArrayList<Forward_Get_Set> inbox_dataList;
        View.OnClickListener listener;

        Inbox_Adapter(ArrayList<Forward_Get_Set> inbox_dataList, View.OnClickListener listener) {
            this.inbox_dataList = inbox_dataList;
            this.listener = listener;
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
            // Inflated without attaching, because RecyclerView adds the row itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_inbox, viewGroup, false);
            return new CustomViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return inbox_dataList.size();
        }

        @Override
        public void onBindViewHolder(CustomViewHolder holder, int position) {
            // A reused holder gets its text, tag and listener overwritten here, so nothing from an
            // earlier row stays.
            Forward_Get_Set item = inbox_dataList.get(position);
            holder.name_txt.setText(item.name);
            holder.message_txt.setText(item.message);
            // The row carries its item, so the listener knows which chat to open.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(listener);
        }

        static class CustomViewHolder extends RecyclerView.ViewHolder {
            TextView name_txt, message_txt;

            CustomViewHolder(View view) {
                super(view);
                name_txt = view.findViewById(R.id.name_txt);
                message_txt = view.findViewById(R.id.message_txt);
            }
        }
    }
}
