package com.dorvovex.Chatbuzz.Profile;

import static com.dorvovex.Chatbuzz.TestUtil.idle;
import static com.dorvovex.Chatbuzz.TestUtil.root;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.Models.Users_get_set;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.TestUtil;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    MainMenuActivity home;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestUtil.clearDatabase();
        user("u1", "Ann");
        Map<String, Object> more = new HashMap<>();
        more.put("user_status", "Hi there");
        more.put("user_email", "ann@x.org");
        more.put("number", "555");
        more.put("user_gender", "Male");
        more.put("user_dob", "01-02-1990");
        more.put("user_city", "Oslo");
        more.put("user_country", "Norway");
        root().child("Users/u1").updateChildren(more);
        user("u2", "Bob");
        TestUtil.signIn("u1", "Ann", "file:///nonexistent.jpg");
        home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
    }

    static void user(String id, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("user_id", id);
        m.put("user_name", name);
        m.put("user_pic", "file:///nonexistent.jpg");
        root().child("Users/" + id).setValue(m);
        idle();
    }

    static Object get(String path) {
        final Object[] out = new Object[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    @Test
    public void homeOpensMyProfileWithStoredFieldsAndEdit() {
        home.findViewById(R.id.profile_btn).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProfile_Activity.class.getName(), i.getComponent().getClassName());
        MyProfile_Activity a = open(MyProfile_Activity.class, i);
        assertEquals("Hi there|ann@x.org|555|Male|01-02-1990|Oslo|Norway", text(a, R.id.status_txt) + "|"
                + text(a, R.id.email_txt) + "|" + text(a, R.id.phone_txt) + "|" + text(a, R.id.gender_txt) + "|"
                + text(a, R.id.dob_txt) + "|" + text(a, R.id.city_txt) + "|" + text(a, R.id.country_txt));
        a.findViewById(R.id.edit_btn).performClick();
        assertEquals(Edit_Profile_Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editFillsFormPicksDateAndSaves() {
        Edit_Profile_Activity a = open(Edit_Profile_Activity.class, null);
        assertEquals("Ann", text(a, R.id.name_edit));
        assertEquals("Oslo", text(a, R.id.city_edit));
        assertTrue(((RadioButton) a.findViewById(R.id.male_btn)).isChecked());
        a.findViewById(R.id.dob_edit).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(1991, 4, 7);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07-05-1991", text(a, R.id.dob_edit));
        ((EditText) a.findViewById(R.id.name_edit)).setText("Anna Lee");
        ((EditText) a.findViewById(R.id.status_edit)).setText("Busy");
        a.findViewById(R.id.female_btn).performClick();
        a.findViewById(R.id.Done_layout).performClick();
        idle();
        assertEquals("Anna Lee", get("Users/u1/user_name"));
        assertEquals("anna lee", get("Users/u1/search_name"));
        assertEquals("Busy", get("Users/u1/user_status"));
        assertEquals("Female", get("Users/u1/user_gender"));
        assertEquals("07-05-1991", get("Users/u1/user_dob"));
        assertEquals("Your Profile Update Compeletely",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void takenNameIsRefused() {
        Edit_Profile_Activity a = open(Edit_Profile_Activity.class, null);
        EditText name = a.findViewById(R.id.name_edit);
        name.setText("Bob");
        ((EditText) a.findViewById(R.id.status_edit)).setText("Busy");
        a.findViewById(R.id.Done_layout).performClick();
        idle();
        assertEquals("Username is already exits", name.getError().toString());
        assertEquals("Ann", get("Users/u1/user_name"));
        assertEquals("Hi there", get("Users/u1/user_status"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void croppedPictureIsUploadedAsUserPic() throws Exception {
        Edit_Profile_Activity a = open(Edit_Profile_Activity.class, null);
        a.findViewById(R.id.edit_profile_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(123, crop.requestCode);
        File jpg = new File(a.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpg)));
        a.findViewById(R.id.Done_layout).performClick();
        idle();
        String pic = (String) get("Users/u1/user_pic");
        assertTrue(pic, pic.startsWith("file:") && pic.endsWith("User_image/u1.jpg"));
        assertTrue(new File(Uri.parse(pic).getPath()).length() > 0);
    }

    @Test
    public void friendRequestSenderWaitsReceiverAccepts() {
        Map<String, Object> req = new HashMap<>();
        req.put("friend_status", "0");
        req.put("sender_id", "u1");
        req.put("user_id", "u2");
        req.put("user_name", "Bob");
        root().child("Friends/u1/u2").setValue(req);
        req.put("user_id", "u1");
        req.put("user_name", "Ann");
        root().child("Friends/u2/u1").setValue(req);
        idle();
        Profile_Activity sender = open(Profile_Activity.class, request("Friends/u1/u2"));
        assertEquals("Awaiting Confirmation", text(sender, R.id.friend_status));
        assertEquals("Bob", ((CollapsingToolbarLayout) sender.findViewById(R.id.collapsing_toolbar)).getTitle().toString());

        TestUtil.signIn("u2", "Bob", "file:///nonexistent.jpg");
        Profile_Activity receiver = open(Profile_Activity.class, request("Friends/u2/u1"));
        assertEquals("Hi there", text(receiver, R.id.status_txt));
        assertEquals("Accept Request", text(receiver, R.id.friend_status));
        receiver.findViewById(R.id.friend_status).performClick();
        idle();
        assertEquals("1", get("Friends/u1/u2/friend_status"));
        assertEquals("1", get("Friends/u2/u1/friend_status"));
        assertEquals("Friends", text(receiver, R.id.friend_status));
    }

    static Intent request(String path) {
        final Users_get_set[] out = new Users_get_set[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s.getValue(Users_get_set.class); }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return new Intent().putExtra("object", out[0]);
    }
}
