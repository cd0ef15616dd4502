/*
 * Lets the signed-in user edit their own record under Users/<Variables.user_id>. onCreate wires
 * the views, and placedata fills them from a one-time database read. A new picture goes through
 * two result steps, a gallery pick (request 2) and then a square crop (request 123), and
 * handleCrop leaves a rotated, JPEG-compressed copy in image_byte_array. When Done is tapped, the
 * code checks that no other user holds the typed name. A pending image is uploaded first and its
 * download URL cached in Variables.user_pic, and then Save_data_without_pic merges the form into
 * the user record while the blocking iosDialog stays up.
 */
package com.dorvovex.Chatbuzz.Profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.dorvovex.Chatbuzz.Functions;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.Models.Users_get_set;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.gmail.samehadar.iosdialog.IOSDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Edit_Profile_Activity extends AppCompatActivity {

    ImageButton edit_profile_image;
    ImageView profile_image;
    LinearLayout Done_layout;
    IOSDialog iosDialog;
    EditText name_edit,status_edit,email_edit,dob_edit,city_edit,country_edit;
    RadioGroup gender_group;
    RadioButton male_btn,female_btn;
    DatabaseReference rootref;
    /**
     * JPEG bytes of the last successful crop. This stays null until a crop succeeds, and a
     * non-null value is what sends the save through the upload path first.
     */
    byte[] image_byte_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);
        rootref=FirebaseDatabase.getInstance().getReference();
        // Not cancelable, so the user cannot close it while a save is running; each save branch
        // closes it itself.
        iosDialog= new IOSDialog.Builder(Edit_Profile_Activity.this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build();
        profile_image=findViewById(R.id.profile_image);
        // Shows the cached picture URL at once, while the other fields wait for placedata's
        // database read.
        Picasso.with(Edit_Profile_Activity.this).load(Variables.user_pic).into(profile_image);
        edit_profile_image=findViewById(R.id.edit_profile_image);
        edit_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        findViewById(R.id.Goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Done_layout=findViewById(R.id.Done_layout);
        Done_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Check_Validation_and_Save_Data();
            }
        });
        name_edit=findViewById(R.id.name_edit);

        status_edit=findViewById(R.id.status_edit);

        email_edit=findViewById(R.id.email_edit);

        gender_group=findViewById(R.id.gender_group);
        male_btn=findViewById(R.id.male_btn);
        female_btn=findViewById(R.id.female_btn);

        dob_edit=findViewById(R.id.dob_edit);
        city_edit=findViewById(R.id.city_edit);
        country_edit=findViewById(R.id.country_edit);

        dob_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.Opendate_picker(Edit_Profile_Activity.this,dob_edit);
            }
        });

        // Called last because its callback writes into the EditTexts and radio buttons found
        // above.
        placedata();
    }

    public void placedata(){
        // Reads the record once rather than listening, so later remote changes never overwrite
        // what the user is typing.
        rootref.child("Users").child(Variables.user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Users_get_set item= dataSnapshot.getValue(Users_get_set.class);

                // Each field is set only when present in the record, so an absent key leaves the
                // layout's default text.
                if (item.user_name!=null){
                    name_edit.setText(item.user_name);
                }
                if (item.user_status!=null){
                    status_edit.setText(item.user_status);
                }

                if (item.user_email!=null){
                    email_edit.setText(item.user_email);
                }

                if (item.user_gender!=null){
                    // Only the exact strings "Male" and "Female" check a button; any other value,
                    // such as "male", leaves both unchecked.
                    if (item.user_gender.equals("Male")){
                        male_btn.setChecked(true);
                    }else if (item.user_gender.equals("Female")){
                        female_btn.setChecked(true);
                    }

                }
                if (item.user_dob!=null){
                    dob_edit.setText(item.user_dob);

                }
                if (item.user_city!=null){
                    city_edit.setText(item.user_city);
                }
                if (item.user_country!=null){
                    country_edit.setText(item.user_country);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void selectImage() {
        // Request code 2 routes the picked image back to the case 2 branch of onActivityResult.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto,2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form a chain: 2 is the gallery pick, which starts the crop, and 123 is the
        // crop result; any other code is ignored.
        switch (requestCode) {
            case 2 :
                // A cancelled pick, or one with no data, stops the chain, so image_byte_array
                // keeps any earlier crop.
                if (resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    beginCrop(selectedImage);
                }
                break;
            case 123 :
                handleCrop(resultCode, data);
                break;
        }
    }
    private void beginCrop(Uri source) {
        // A fixed file name in the cache directory means each crop overwrites the previous one.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        // asSquare fixes the crop to a 1:1 ratio, and 123 must match the case in onActivityResult.
        Crop.of(source, destination).asSquare().start(this,123);
    }
    private void handleCrop(int resultCode, Intent result) {
        // Only RESULT_OK changes the preview and image_byte_array; a cancelled crop leaves both as
        // they were.
        if (resultCode == RESULT_OK) {

            Uri  group_image_uri = Crop.getOutput(result);


            profile_image.setImageBitmap(null);
            InputStream imageStream = null;
            try {

                imageStream = getContentResolver().openInputStream(group_image_uri);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Decodes the whole cropped file into memory before the stream is closed below.
            Bitmap imagebitmap = BitmapFactory.decodeStream(imageStream);
            try {
                if (imageStream != null) {
                    imageStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }




            String filePath = group_image_uri.getPath();
            // rotate the bitmap according to the EXIF orientation of the cropped file
            Matrix matrix = new Matrix();
            // Below API 24 the matrix stays the identity, so the bitmap keeps its decoded
            // orientation.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                ExifInterface exif  = null;
                try {
                    exif = new ExifInterface(filePath);

                    // A missing tag defaults to ORIENTATION_NORMAL. Values not listed below, such
                    // as flips, also leave the matrix unrotated.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    switch(orientation) {
                        case ExifInterface.ORIENTATION_NORMAL:
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Applies the rotation with filtering. A 400 x 400 crop tagged ROTATE_90 comes out
            // still 400 x 400, turned a quarter turn.
            Bitmap rotatedBitmap = Bitmap.createBitmap(imagebitmap, 0, 0, imagebitmap.getWidth(), imagebitmap.getHeight(), matrix, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 20 of 100 keeps the upload small. The preview shows the uncompressed rotated
            // bitmap, not these bytes.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
            profile_image.setImageBitmap(rotatedBitmap);
            image_byte_array=baos.toByteArray();

        } else if (resultCode == Crop.RESULT_ERROR) {
            // A crop failure shows the library's error message, and image_byte_array is left
            // unchanged.
            Toast.makeText(Edit_Profile_Activity.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void Check_Validation_and_Save_Data(){
        // The dialog is dismissed on the taken-name branch, when the read or the upload fails, or
        // after the profile write completes.
        iosDialog.show();
        // Trimmed, so " Sam " is checked and saved as "Sam".
        final String username = name_edit.getText().toString().trim();
        // equalTo matches the stored user_name exactly, so "sam" and "Sam" count as different
        // names in this check.
        Query query = rootref.child("Users").orderByChild("user_name").equalTo(username);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // A match counts as taken only when the typed name differs from the cached
                // Variables.user_name. Keeping your own name matches your own record and still
                // saves.
                if (dataSnapshot.exists() && !username.equals(Variables.user_name)) {
                    // username is already taken by another user
                    name_edit.setError("Username is already exits");
                    iosDialog.dismiss();
                } else {
                    // username is available
                    if (image_byte_array!=null){
                       // The upload path calls Save_data_without_pic itself once the picture URL
                       // is known.
                       Save_data_with_image();
                    }else{
                        Save_data_without_pic();
                    }
                }


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                iosDialog.dismiss();
            }
        });
    }


    public void Save_data_with_image(){

        iosDialog.show();
        // Each user's picture lives at User_image/<user_id>.jpg, so a new upload replaces the
        // previous file.
        final StorageReference filelocation = FirebaseStorage.getInstance().getReference().child("User_image").
                child(Variables.user_id+".jpg");
        filelocation.putBytes(image_byte_array).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Variables.user_pic must be set before Save_data_without_pic runs, because that
                // method writes user_pic from it.
                Variables.user_pic=taskSnapshot.getDownloadUrl().toString();
                // commit writes the preference synchronously on the calling thread.
                MainMenuActivity.sharedPreferences.edit().putString(Variables.u_pic,
                        taskSnapshot.getDownloadUrl().toString()).commit();
                Save_data_without_pic();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Nothing is saved; the dialog closes so the user can try again.
                iosDialog.cancel();
                Toast.makeText(Edit_Profile_Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


    }

    public void Save_data_without_pic(){
        iosDialog.show();
        // updateChildren merges only the keys put here, so stored fields left out, such as token
        // or number, keep their values.
        Map userMap = new HashMap();
        userMap.put("user_name",name_edit.getText().toString().trim());
        // Keeps a lower-cased copy of the name; for example, "Sam Lee" is stored as "sam lee".
        userMap.put("search_name",name_edit.getText().toString().trim().toLowerCase());
        userMap.put("user_status",status_edit.getText().toString());
        userMap.put("user_email",email_edit.getText().toString());
        // Either the fresh download URL set by Save_data_with_image or the unchanged cached URL.
        userMap.put("user_pic",Variables.user_pic);

        // If neither button is checked, the user_gender key is left out, so the stored gender
        // stays.
        if (gender_group.getCheckedRadioButtonId() == male_btn.getId()) {
            userMap.put("user_gender","Male");
        } else if (gender_group.getCheckedRadioButtonId() == female_btn.getId()) {
            userMap.put("user_gender","Female");
        }

        userMap.put("user_dob",dob_edit.getText().toString());
        userMap.put("user_city",city_edit.getText().toString());
        userMap.put("user_country",country_edit.getText().toString());



        // onComplete fires after success or failure alike. The cached name in Variables and shared
        // preferences is updated only on success.
        rootref.child("Users").child(Variables.user_id).updateChildren(userMap).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (!task.isSuccessful()) {
                    iosDialog.cancel();
                    Toast.makeText(Edit_Profile_Activity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Updating the cached name lets the next availability check treat this name as the
                // user's own.
                Variables.user_name=name_edit.getText().toString().trim();
                MainMenuActivity.sharedPreferences.edit().putString(Variables.u_name,
                        name_edit.getText().toString().trim()).commit();
                iosDialog.cancel();
                // On success the activity stays open and shows an alert.
                Functions.Show_Alert_Dialog(Edit_Profile_Activity.this,"ChatBuzz",
                        "Your Profile Update Compeletely");
            }
        });
    }
}
