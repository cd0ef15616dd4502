/*
 * Shows the signed-in user's own profile in a collapsing toolbar layout and opens
 * Edit_Profile_Activity from its edit button. onCreate sets the title from the cached
 * Variables.user_name and tints the toolbar scrim from the placeholder image. onResume rereads
 * Users/<Variables.user_id>, so the fields show saved edits when the user returns from the editor.
 */
package com.dorvovex.Chatbuzz.Profile;

import android.content.Intent;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class MyProfile_Activity extends AppCompatActivity {

    ImageView user_image;
    FloatingActionButton edit_btn;
    TextView status_txt,email_txt,phone_txt,gender_txt,dob_txt,city_txt,country_txt;
    DatabaseReference rootref;
    private CollapsingToolbarLayout collapsingToolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        rootref= FirebaseDatabase.getInstance().getReference();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
             toolbar.findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_image=findViewById(R.id.user_image);

        // The palette below samples the bundled placeholder, not the user's photo, so every user
        // gets the same scrim color.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_placeholder);


       collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(true);
        collapsingToolbarLayout.setTitle(Variables.user_name);

        // generate runs asynchronously. The muted color falls back to colorprimary when the
        // palette finds none, and the status bar scrim always uses colorprimary.
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        int mMutedColor = palette.getMutedColor(ContextCompat.getColor(MyProfile_Activity.this, R.color.colorprimary));
                        collapsingToolbarLayout.setContentScrimColor(mMutedColor);
                        collapsingToolbarLayout.setStatusBarScrimColor(ContextCompat.getColor(MyProfile_Activity.this, R.color.colorprimary));
                    }
                });

        edit_btn=findViewById(R.id.edit_btn);
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is expected back; the reread in onResume picks up whatever the editor
                // saved.
                Intent intent =new Intent(MyProfile_Activity.this, Edit_Profile_Activity.class);
                startActivity(intent);
            }
        });

        status_txt=findViewById(R.id.status_txt);
        email_txt=findViewById(R.id.email_txt);
        phone_txt=findViewById(R.id.phone_txt);
        gender_txt=findViewById(R.id.gender_txt);
        dob_txt=findViewById(R.id.dob_txt);
        city_txt=findViewById(R.id.city_txt);
        country_txt=findViewById(R.id.country_txt);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just the first, so coming back from Edit_Profile_Activity
        // refreshes the fields.
        rootref.child("Users").child(Variables.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Users_get_set item= dataSnapshot.getValue(Users_get_set.class);
                // The stored user_pic only decides whether to load an image. The URL loaded is the
                // cached Variables.user_pic, with the placeholder shown until it arrives.
                if (item.user_pic!=null && !item.user_pic.equals("")){
                    Picasso.with(MyProfile_Activity.this).load(Variables.user_pic).placeholder(R.drawable.image_placeholder).into(user_image);
                }

                // Fields absent from the record keep their previous or layout text.
                if (item.user_status!=null){
                    status_txt.setText(item.user_status);
                }
                if (item.user_email!=null){
                    email_txt.setText(item.user_email);
                }
                // The phone number is shown here, but Edit_Profile_Activity never writes it.
                if (item.number!=null){
                    phone_txt.setText(item.number);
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
}
