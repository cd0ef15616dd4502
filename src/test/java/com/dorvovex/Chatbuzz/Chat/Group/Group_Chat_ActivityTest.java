/*
 * Tests for the group chat screen and its adapter. setUp signs in "me", starts MainMenuActivity
 * and stores bob's profile under Users. send() pushes a message into Groups/g1/Chat, stamped with
 * today at 15:07 and carrying a stale sender name. open() shows Group_Chat_Activity for g1 in the
 * main container. Rows are reached through row(), which forces a layout tall enough for every
 * position. These tests check row types and labels, long-press and header navigation, and download
 * progress through ShadowDownloadManager. The last two tests build the adapter directly, with a
 * pinned "today", to check date headers and formatting.
 */
package com.dorvovex.Chatbuzz.Chat.Group;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvovex.Chatbuzz.Chat.Forword.Forword_message_F;
import com.dorvovex.Chatbuzz.Chat.ViewHolders.*;
import com.dorvovex.Chatbuzz.Group_Members.Group_member_F;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.TestUtil;
import com.dorvovex.Chatbuzz.Variables;
import com.google.firebase.database.DatabaseReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Group_Chat_ActivityTest {
    MainMenuActivity activity;
    /**
     * Today at 15:07 in the app's date format. send() stamps every message with it, so rows expect
     * the time label "03:07 PM" and a first date header of "Today".
     */
    String now;

    @Before
    public void setUp() {
        TestUtil.clearDatabase();
        TestUtil.signIn("me", "Me", "http://localhost/me.jpg");
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The profile name "Bobby" differs from the "Old bob" stored on each message, so expecting
        // "Bobby" shows that rows take the name from Users.
        TestUtil.root().child("Users/bob").setValue(map("user_id", "bob", "user_name", "Bobby", "user_pic", "http://localhost/b.jpg"));
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 15);
        cal.set(Calendar.MINUTE, 7);
        now = Variables.df.format(cal.getTime());
    }

    @After
    public void tearDown() {
        // Releases Glide's singleton so the next test does not reuse one bound to this test's
        // activity.
        Glide.tearDown();
    }

    /**
     * Builds an own message that has only a type and a timestamp, which is all the date-header
     * tests need.
     */
    static Group_Chat_GetSet mine(String ts) {
        Group_Chat_GetSet m = new Group_Chat_GetSet();
        m.user_id = "me";
        m.type = "text";
        m.timestamp = ts;
        return m;
    }

    /**
     * Reads the arguments as alternating key and value. An odd count throws
     * ArrayIndexOutOfBoundsException at kv[i + 1].
     */
    static Map<String, Object> map(String... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * push() creates the key before the write so chat_id can equal it. The key is returned because
     * download file names and preference keys are built from it.
     */
    String send(String uid, String type, String text) {
        DatabaseReference ref = TestUtil.root().child("Groups/g1/Chat").push();
        ref.setValue(map("chat_id", ref.getKey(), "user_id", uid, "user_name", "Old " + uid, "user_pic",
                "http://localhost/o.jpg", "type", type, "message", text, "pic_url", "http://localhost/f", "timestamp", now));
        return ref.getKey();
    }

    Group_Chat_Activity open() {
        Group_Chat_Activity f = new Group_Chat_Activity();
        Bundle args = new Bundle();
        args.putString("group_id", "g1");
        args.putString("group_name", "Hikers");
        args.putString("group_pic", "http://localhost/g.jpg");
        f.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainmenuFragment, f).commitNow();
        TestUtil.idle();
        return f;
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int pos) {
        // Idling first delivers pending database events before layout.
        TestUtil.idle();
        // The 50000-pixel height lays out every seeded row. Positions left off screen would have
        // no holder, and findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 50000);
        return rv.findViewHolderForAdapterPosition(pos);
    }

    static TextView text(RecyclerView.ViewHolder h, int id) {
        return (TextView) h.itemView.findViewById(id);
    }

    Fragment shown() {
        TestUtil.idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
    }

    @Test
    public void rowsByTypeAndOwner_longPressForwards_headerOpensMembers() {
        String[] types = {"text", "image", "gif", "audio", "video", "pdf"};
        Class[] holders = {Chatviewholder.class, Chatimageviewholder.class, Chatimageviewholder.class,
                Chataudioviewholder.class, ChatVideoviewholder.class, Chatdocumentviewholder.class};
        // Each type is sent twice, by me and then by bob, so positions 2k and 2k+1 share
        // holders[k]: 12 rows. The alert, alert and delete rows follow at positions 12, 13 and 14.
        for (String t : types) {
            send("me", t, "hi");
            send("bob", t, "yo");
        }
        send("me", "alert", "left");
        send("bob", "alert", "joined");
        send("bob", "delete", "x");
        RecyclerView rv = open().chatlist;

        for (int i = 0; i < 12; i++) {
            RecyclerView.ViewHolder h = row(rv, i);
            assertEquals(holders[i / 2], h.getClass());
            TextView name = text(h, R.id.user_name);
            if (i % 2 == 0) {
                // Own rows have no user_name view, so the lookup returns null.
                assertNull(name);
            } else {
                assertEquals("Bobby", name.getText().toString());
                assertEquals("03:07 PM", text(h, R.id.time_txt).getText().toString());
            }
            // All messages share one day, so only the first row shows a date header.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, text(h, R.id.datetxt).getVisibility());
        }
        assertEquals("Today", text(row(rv, 0), R.id.datetxt).getText().toString());
        // An own alert reads "you " plus the message, while another member's alert is prefixed
        // with the profile name.
        assertEquals("you left", text(row(rv, 12), R.id.message).getText().toString());
        assertEquals("Bobby joined", text(row(rv, 13), R.id.message).getText().toString());
        assertEquals("Bobby have delete this message", text(row(rv, 14), R.id.message).getText().toString());

        // Long-pressing bob's text row opens Forword_message_F with that message under
        // "data_object".
        row(rv, 1).itemView.performLongClick();
        Group_Chat_GetSet fwd = (Group_Chat_GetSet) shown().getArguments().getSerializable("data_object");
        assertEquals("yo", fwd.getMessage());
        assertTrue(shown() instanceof Forword_message_F);

        // Popping the back stack returns to the chat, where tapping the group name opens the
        // member list with the group name passed along.
        activity.getSupportFragmentManager().popBackStackImmediate();
        shown().getView().findViewById(R.id.group_name_txt).performClick();
        assertTrue(shown() instanceof Group_member_F);
        assertEquals("Hikers", shown().getArguments().getString("group_name"));
    }

    @Test
    public void tappedPdfDownloadsWithProgressUntilDone_savedVideoIsNot() throws Exception {
        String pdf = send("bob", "pdf", "doc");
        String video = send("bob", "video", "clip");
        File ext = Environment.getExternalStorageDirectory();
        // An empty file at Chatbuzz/<chat key>.mp4 marks the video as already saved, so tapping
        // its row (position 1) must enqueue no download.
        File saved = new File(ext, "Chatbuzz/" + video + ".mp4");
        saved.getParentFile().mkdirs();
        saved.createNewFile();
        RecyclerView rv = open().chatlist;
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));

        row(rv, 1).itemView.performClick();
        assertEquals(0, dm.getRequestCount());
        assertEquals(View.GONE, bar(rv));

        row(rv, 0).itemView.performClick();
        // The download id is stored as a string in download_pref under the message's chat key, and
        // is parsed here to find the request.
        String id = MainMenuActivity.download_pref.getString(pdf, "");
        DownloadManager.Request request = dm.getRequest(Long.parseLong(id));
        // The progress bar is read at the assertion below, after the shadow reports this download
        // as running.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(Uri.parse("http://localhost/f"), shadowOf(request).getUri());
        // The request takes its URL from pic_url and saves to Chatbuzz/<chat key>.pdf under
        // external storage.
        assertEquals(Uri.fromFile(new File(ext, "Chatbuzz/" + pdf + ".pdf")), shadowOf(request).getDestination());
        assertEquals(View.VISIBLE, bar(rv));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion broadcast with a successful status must hide the bar and remove the pending
        // entry from download_pref.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertEquals(View.GONE, bar(rv));
        assertFalse(MainMenuActivity.download_pref.contains(pdf));
    }

    static int bar(RecyclerView rv) {
        // Row 0 is the pdf message in that test.
        return row(rv, 0).itemView.findViewById(R.id.p_bar).getVisibility();
    }

    Group_Chat_Adapter adapter(List<Group_Chat_GetSet> list) {
        Group_Chat_Adapter a = new Group_Chat_Adapter(activity, "me", list, new HashMap<String, Map>(), null, null);
        // Pinning day 5 and the month-year suffix makes the date headers independent of the real
        // clock.
        a.today_day = 5;
        a.today_month_year = "-03-2024";
        return a;
    }

    @Test
    public void dateHeaderShowsWhereTheDayChanges() {
        List<Group_Chat_GetSet> list = new ArrayList<>();
        list.add(mine("04-03-2024 10:00:00"));
        list.add(mine("04-03-2024 23:00:00"));
        list.add(mine("05-03-2024 09:00:00"));
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter(list));
        // The first row's day is 4, one less than today_day in the same month-year, so it reads
        // "Yesterday". Row 1 falls on the same day, so its header stays hidden. Row 2 is day 5, so
        // it reads "Today".
        assertEquals("Yesterday", text(row(rv, 0), R.id.datetxt).getText().toString());
        assertEquals(View.GONE, text(row(rv, 1), R.id.datetxt).getVisibility());
        assertEquals("Today", text(row(rv, 2), R.id.datetxt).getText().toString());
    }

    @Test
    public void changeDateAndGettimeOnGoodAndUnparsableInput() {
        Group_Chat_Adapter a = adapter(new ArrayList<Group_Chat_GetSet>());
        // ChangeDate turns day-month-year input into month abbreviation, day and year. One input
        // has today_day 5 but another month, and one is the day before in another year; all three
        // expect the full date.
        assertEquals("Feb-01-2024", a.ChangeDate("01-02-2024 08:00:00"));
        assertEquals("Feb-05-2024", a.ChangeDate("05-02-2024 08:00:00"));
        assertEquals("Mar-04-2023", a.ChangeDate("04-03-2023 08:00:00"));
        // gettime converts the 24-hour time 21:05 to the 12-hour label "09:05 PM", and returns an
        // empty string for text it cannot parse.
        assertEquals("09:05 PM", a.gettime("05-03-2024 21:05:00"));
        assertEquals("", a.gettime("garbage"));
    }
}
