/*
 * Shows another user's profile and lets the viewer accept a pending friend request. The caller
 * passes the user as a Users_get_set under the "object" extra. That object supplies the toolbar
 * title and the friend-status fields, while onResume rereads Users/<item.user_id> for the picture
 * and the other profile fields. Accepting writes friend_status "1" under both users' ids in
 * Friends, then relabels the status view from the updated local copy.
 */
package com.dorvovex.Chatbuzz.Profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.dorvovex.Chatbuzz.Models.Users_get_set;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class Profile_Activity extends AppCompatActivity implements View.OnClickListener{

    ImageView user_image;
    TextView status_txt,gender_txt,dob_txt,city_txt,country_txt,friend_status;
    DatabaseReference rootref;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * The user passed in by the caller; Accept_Request changes its friend_status locally.
     */
    Users_get_set item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootref= FirebaseDatabase.getInstance().getReference();
         // Requires extras that hold a Serializable under "object". item must be set before the
         // title and Show_Friend_status use it.
         item=(Users_get_set) getIntent().getExtras().getSerializable("object");
        user_image=findViewById(R.id.user_image);
        friend_status=findViewById(R.id.friend_status);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_placeholder);


        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(true);
        collapsingToolbarLayout.setTitle(item.user_name);

        // Same placeholder-based scrim tint as the own-profile screen.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int mMutedColor = palette.getMutedColor(ContextCompat.getColor(Profile_Activity.this, R.color.colorprimary));
                collapsingToolbarLayout.setContentScrimColor(mMutedColor);
                collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(Profile_Activity.this, R.color.colorprimary));
            }
        });
        // Called before the other text views are found, which works because it only touches
        // friend_status, found above.
        Show_Friend_status();
        status_txt=findViewById(R.id.status_txt);
        gender_txt=findViewById(R.id.gender_txt);
        dob_txt=findViewById(R.id.dob_txt);
        city_txt=findViewById(R.id.city_txt);
        country_txt=findViewById(R.id.country_txt);
    }

    /**
     * Picks a label from sender_id and friend_status. For example, with viewer "u1", sender "u2"
     * and status "0" it shows Accept Request. With the viewer as sender it shows Awaiting
     * Confirmation, "1" shows Friends, and any other value leaves the layout text.
     */
    public void Show_Friend_status(){
        if (item.sender_id.equals(Variables.user_id) && item.friend_status.equals("0")){
            friend_status.setText("Awaiting Confirmation");
        }else if (!item.sender_id.equals(Variables.user_id)&& item.friend_status.equals("0")){
            friend_status.setText("Accept Request");
            // Only this branch registers the click handler, so the user who sent a request cannot
            // accept it themselves.
            friend_status.setOnClickListener(Profile_Activity.this);
        }else if (item.friend_status.equals("1")){
            friend_status.setText("Friends");
        }
    }

    public void Accept_Request(){
        // The friendship is stored once under each user's id, so both paths must be written.
        String inbox_sender_ref = "Friends"+"/"+Variables.user_id+"/"+item.user_id;
        String inbox_receiver_ref = "Friends"+"/"+item.user_id+"/"+Variables.user_id;

        // The writes are not awaited, so the label changes at once whether or not they reach the
        // server.
        rootref.child(inbox_sender_ref).child("friend_status").setValue("1");
        rootref.child(inbox_receiver_ref).child("friend_status").setValue("1");
        // Updating the local copy first makes Show_Friend_status take the "1" branch.
        item.friend_status="1";
        Show_Friend_status();
    }

    @Override
    protected void onResume() {
        super.onResume();
        rootref.child("Users").child(item.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // This local item shadows the field, so the copy from the intent, including its
                // friend status, is unchanged.
                Users_get_set item= dataSnapshot.getValue(Users_get_set.class);
                if (item.user_pic!=null && !item.user_pic.equals("")){
                    // Unlike MyProfile_Activity, the URL comes from the freshly read record.
                    Picasso.with(Profile_Activity.this).load(item.user_pic).placeholder(R.drawable.image_placeholder).into(user_image);
                }
                if (item.user_status!=null){
                    status_txt.setText(item.user_status);
                }
                if (item.user_gender!=null){
                    gender_txt.setText(item.user_gender);
                }
                if (item.user_dob!=null){
                    dob_txt.setText(item.user_dob);
                }
                if (item.user_city!=null){
                    city_txt.setText(item.user_city);
                }
                if (item.user_country!=null){
                    country_txt.setText(item.user_country);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only friend_status is registered with this listener, so other ids fall through.
        switch (v.getId()){
            case R.id.friend_status:
                Accept_Request();
                break;
        }
    }
}
