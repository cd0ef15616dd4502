/*
 * Drives the profile screens end to end against the in-memory database: viewing one's own profile,
 * editing it with the date picker, refusing a name another user holds, saving a cropped picture
 * after one failed upload, and a friend request sent from search and accepted from the friends
 * list. setUp empties the database, writes two users, signs in u1 and builds a home screen. The
 * static helpers write or read a path and then run the main looper, because the database posts its
 * listener callbacks there and nothing arrives until idle() runs them.
 */
package com.dorvovex.Chatbuzz.Profile;

import static com.dorvovex.Chatbuzz.TestUtil.firstRow;
import static com.dorvovex.Chatbuzz.TestUtil.idle;
import static com.dorvovex.Chatbuzz.TestUtil.root;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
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

    /**
     * Picture URL shared by both seeded users and the sign-in; croppedPictureSavedAsUserPic checks
     * that user_pic still equals it after the failed upload.
     */
    static final String PIC = "file:///nonexistent.jpg";
    MainMenuActivity home;

    @Before
    public void setUp() {
        // Runs any AsyncTask background work directly on the calling thread, so it has finished
        // before the test goes on instead of waiting on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Starts from an empty tree; removing the root also drops the listeners that screens from
        // an earlier test left registered.
        TestUtil.clearDatabase();
        // u1 gets every field the profile screens show but no user_id or search_name;
        // takenNameIsRefused depends on search_name being absent, and the friend-request test adds
        // both.
        put("Users/u1", "user_name", "Ann", "user_pic", PIC,
                "user_status", "Hi there", "user_email", "ann@x.org", "number", "555", "user_gender", "Male",
                "user_dob", "01-02-1990", "user_city", "Oslo", "user_country", "Norway");
        put("Users/u2", "user_name", "Bob", "user_pic", PIC);
        TestUtil.signIn("u1", "Ann", PIC);
        home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
    }

    /**
     * Writes kv as alternating key and value under path and replaces the whole node, so keys not
     * listed are removed: put("Users/u2", "user_name", "Bob") leaves u2 with that one field. An
     * odd number of strings throws ArrayIndexOutOfBoundsException on the missing value.
     */
    static void put(String path, String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        root().child(path).setValue(m);
        idle();
    }

    static DataSnapshot snap(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        idle();
        return out[0];
    }

    /**
     * A path with no data comes back as a snapshot whose value is null, so this returns null
     * rather than failing, which the assertNull checks rely on.
     */
    static Object get(String path) { return snap(path).getValue(); }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    @Test
    public void homeOpensMyProfileThenEdit() {
        home.findViewById(R.id.profile_btn).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(MyProfile_Activity.class.getName(), i.getComponent().getClassName());
        MyProfile_Activity a = open(MyProfile_Activity.class, i);
        // All seven fields are joined with | in one assertion, so a failure shows every value side
        // by side against u1's data from setUp.
        assertEquals("Hi there|ann@x.org|555|Male|01-02-1990|Oslo|Norway", text(a, R.id.status_txt) + "|"
                + text(a, R.id.email_txt) + "|" + text(a, R.id.phone_txt) + "|" + text(a, R.id.gender_txt) + "|"
                + text(a, R.id.dob_txt) + "|" + text(a, R.id.city_txt) + "|" + text(a, R.id.country_txt));
        assertScrims(a);
        a.findViewById(R.id.edit_btn).performClick();
        assertEquals(Edit_Profile_Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editPicksDateAndSaves() {
        Edit_Profile_Activity a = open(Edit_Profile_Activity.class, null);
        assertEquals("Ann", text(a, R.id.name_edit));
        assertTrue(((RadioButton) a.findViewById(R.id.male_btn)).isChecked());
        a.findViewById(R.id.dob_edit).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 4 is May, so the field should read 07-05-1991, with day and
        // month two digits each as in the seeded 01-02-1990.
        d.updateDate(1991, 4, 7);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07-05-1991", text(a, R.id.dob_edit));
        ((EditText) a.findViewById(R.id.name_edit)).setText("Anna Lee");
        ((EditText) a.findViewById(R.id.status_edit)).setText("Busy");
        a.findViewById(R.id.female_btn).performClick();
        a.findViewById(R.id.Done_layout).performClick();
        idle();
        assertEquals("Anna Lee", get("Users/u1/user_name"));
        // search_name is the new name in lower case: Anna Lee becomes anna lee.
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
        a.findViewById(R.id.Done_layout).performClick();
        idle();
        assertEquals("Username is already exits", name.getError().toString());
        // Nothing is written: the name stays Ann, search_name (never set in setUp) stays absent,
        // and no confirmation dialog appears.
        assertEquals("Ann", get("Users/u1/user_name"));
        assertNull(get("Users/u1/search_name"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The picker result leads to a crop screen, the crop result names a real JPEG in the cache,
     * and two saves follow, the first of which is made to fail.
     */
    @Test
    public void croppedPictureSavedAsUserPic() throws Exception {
        Edit_Profile_Activity a = open(Edit_Profile_Activity.class, null);
        a.findViewById(R.id.edit_profile_image).performClick();
        var pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        var crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        File jpg = new File(a.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(jpg)));
        // A folder where the picture goes makes the upload fail: the dialog closes, nothing is saved.
        File stored = new File(System.getProperty("java.io.tmpdir"), "chatbuzz-storage/User_image/u1.jpg");
        // Deleting first clears what an earlier run left, so mkdirs can make a directory at the
        // path the upload writes u1's picture to; the delete after the first save removes it again
        // so that the second save can write the file.
        stored.delete();
        stored.mkdirs();
        a.findViewById(R.id.Done_layout).performClick();
        idle();
        stored.delete();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PIC, get("Users/u1/user_pic"));
        a.findViewById(R.id.Done_layout).performClick();
        idle();
        String pic = (String) get("Users/u1/user_pic");
        assertTrue(pic, pic.endsWith("User_image/u1.jpg"));
        assertTrue(new File(Uri.parse(pic).getPath()).length() > 0);
    }

    /**
     * Bob finds Ann by search and sends a request; Ann then sees it pending on her friends list
     * and accepts it from the profile screen, which writes status 1 on both sides.
     */
    @Test
    public void requestSentFromSearchAcceptedFromFriends() {
        // Ann's node gets the user_id and lower-case search_name that setUp left out, before Bob
        // searches.
        root().child("Users/u1/user_id").setValue("u1");
        root().child("Users/u1/search_name").setValue("ann");
        TestUtil.signIn("u2", "Bob", PIC);
        MainMenuActivity bob = open(MainMenuActivity.class, null);
        // The first click opens the search screen; after the text is typed, the second click runs
        // the search for an, which matches ann.
        bob.findViewById(R.id.search_btn).performClick();
        idle();
        ((EditText) bob.findViewById(R.id.search_edit)).setText("an");
        bob.findViewById(R.id.search_btn).performClick();
        idle();
        firstRow(bob, R.id.usersrecylerview).findViewById(R.id.status_txt).performClick();
        idle();
        bob.findViewById(R.id.Goback).performClick();
        idle();
        Profile_Activity sender = friendProfile(bob);
        assertEquals("Awaiting Confirmation", text(sender, R.id.friend_status));
        assertEquals("Ann", ((CollapsingToolbarLayout) sender.findViewById(R.id.collapsing_toolbar)).getTitle().toString());

        TestUtil.signIn("u1", "Ann", PIC);
        MainMenuActivity ann = open(MainMenuActivity.class, null);
        Profile_Activity receiver = friendProfile(ann);
        assertEquals("Pending", ((TextView) firstRow(ann, R.id.friends_list).findViewById(R.id.status_txt)).getText().toString());
        assertEquals("Accept Request", text(receiver, R.id.friend_status));
        receiver.findViewById(R.id.friend_status).performClick();
        idle();
        assertEquals("1", get("Friends/u1/u2/friend_status"));
        assertEquals("1", get("Friends/u2/u1/friend_status"));
        assertEquals("Friends", text(receiver, R.id.friend_status));
        receiver.finish();
        assertEquals("Friends", ((TextView) firstRow(ann, R.id.friends_list).findViewById(R.id.status_txt)).getText().toString());
        assertScrims(receiver);
    }

    /** Opens Friends from the home and taps its first row, as the user would. */
    static Profile_Activity friendProfile(MainMenuActivity home) {
        home.findViewById(R.id.friends_btn).performClick();
        idle();
        firstRow(home, R.id.friends_list).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        assertEquals(Profile_Activity.class.getName(), i.getComponent().getClassName());
        // Sent through a parcel, as between processes, so the screen gets its own copy.
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        // Rewinds the parcel to its start; reading from the write position would find nothing.
        p.setDataPosition(0);
        return open(Profile_Activity.class, Intent.CREATOR.createFromParcel(p));
    }

    /**
     * The placeholder gives no muted swatch, so both scrims fall back to colorprimary. The layout
     * fades them in as it collapses, so only the colour is compared, not the alpha.
     */
    static void assertScrims(Activity a) {
        CollapsingToolbarLayout c = a.findViewById(R.id.collapsing_toolbar);
        // Masking with 0xFFFFFF keeps the red, green and blue bytes of the ARGB colour and drops
        // the alpha byte in the top eight bits.
        assertEquals(0x1E88E5, ((ColorDrawable) c.getContentScrim()).getColor() & 0xFFFFFF);
        assertEquals(0x1E88E5, ((ColorDrawable) c.getStatusBarScrim()).getColor() & 0xFFFFFF);
    }
}
