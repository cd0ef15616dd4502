/*
 * Shows a live list built from the signed-in user's Friends node. onCreateView builds the adapter
 * over friends_list and then registers friends_listener on friends_ref. Each change clears and
 * refills that same list. onDestroyView removes the listener, so no update arrives for a view that
 * is gone. Variables.user_id picks the node, so it has to be set before the view is created.
 */
package com.dorvovex.Chatbuzz.Main_Menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.AllAdapter.Search_User_Adapter;
import com.dorvovex.Chatbuzz.Models.Users_get_set;
import com.dorvovex.Chatbuzz.Profile.Profile_Activity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The signed-in user's Friends entries, friends and requests both, watched while the view exists.
 * A row opens that user's profile, where a request is accepted.
 */
public class Friends_F extends Fragment {

    View view;
    Context context;
    /**
     * Kept as fields so that onDestroyView can remove the same listener from the same reference it
     * was added to.
     */
    DatabaseReference friends_ref;
    ValueEventListener friends_listener;
    ArrayList<Users_get_set> friends_list;
    Search_User_Adapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_friends, container, false);
        context = getContext();

        view.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the host activity's own back handling rather than popping this
                // fragment here.
                getActivity().onBackPressed();
            }
        });

        friends_list = new ArrayList<>();
        RecyclerView recyclerView = view.findViewById(R.id.friends_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Search_User_Adapter(context, friends_list, new Search_User_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(Users_get_set item, int positon, View view) {
                // The entry is what Profile_Activity reads: the user with sender_id and friend_status.
                startActivity(new Intent(context, Profile_Activity.class).putExtra("object", item));
            }
        });
        recyclerView.setAdapter(adapter);

        friends_ref = FirebaseDatabase.getInstance().getReference().child("Friends").child(Variables.user_id);
        friends_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Clearing first makes each snapshot replace the list's contents rather than add
                // to them.
                friends_list.clear();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // Each child is mapped onto Users_get_set; friends and pending requests both
                    // land here, in the order the snapshot gives.
                    friends_list.add(ds.getValue(Users_get_set.class));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // Fires once with the current data right after attaching, and again on every change under
        // the node.
        friends_ref.addValueEventListener(friends_listener);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Removed here, with the view, because the callback writes into this view's list and
        // adapter.
        friends_ref.removeEventListener(friends_listener);
        super.onDestroyView();
    }
}
