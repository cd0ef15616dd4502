/*
 * Tests for the group members screen. setUp gives users own, u1 and u2 each a profile named "<id>
 * name", a g1 membership (own as owner) and a group inbox entry. start() signs in and shows
 * Group_member_F for g1 without idling, and open() also idles and lays out the grid. The tests
 * cover an owner removing a member, a member's dialog options, a tap made before the member read
 * arrives, rebinding a recycled row, and a full add flow from the home screen through user search.
 */
package com.dorvovex.Chatbuzz.Group_Members;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_Activity;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Search_Friends.Search_User_F;
import com.dorvovex.Chatbuzz.TestUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Group_member_FTest {
    FragmentActivity activity;
    RecyclerView grid;

    public static void user(String id, String name) {
        String p = "Users/" + id + "/";
        TestUtil.root().child(p + "user_id").setValue(id);
        TestUtil.root().child(p + "user_name").setValue(name);
        // The lowercase copy goes into search_name; the add test searches "ca" and expects "Cara".
        TestUtil.root().child(p + "search_name").setValue(name.toLowerCase());
        TestUtil.root().child(p + "user_pic").setValue("http://localhost/a.jpg");
    }

    /**
     * Returns the raw value at the path, or null when nothing is stored there; the deletion checks
     * rely on that null.
     */
    public static Object read(String path) {
        final Object[] v = new Object[1];
        TestUtil.root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { v[0] = s.getValue(); }
            public void onCancelled(DatabaseError e) { }
        });
        TestUtil.idle();
        return v[0];
    }

    @Before
    public void setUp() {
        TestUtil.clearDatabase();
        for (String id : new String[]{"own", "u1", "u2"}) {
            user(id, id + " name");
            String p = "Groups/g1/Members/" + id + "/";
            TestUtil.root().child(p + "user_id").setValue(id);
            // The membership name is just the id, while the profile says "<id> name". The screen
            // is expected to show the profile name, and to fall back to this one when no profile
            // exists.
            TestUtil.root().child(p + "user_name").setValue(id);
            TestUtil.root().child(p + "user_pic").setValue("http://localhost/a.jpg");
            // Only own is owner. The grid then holds the other two members, and the owner's name
            // appears in its own header view.
            TestUtil.root().child(p + "role").setValue(id.equals("own") ? "owner" : "user");
            // The removal test expects this inbox entry to be deleted along with the membership.
            TestUtil.root().child("Inbox/" + id + "/g1/type").setValue("group");
        }
    }

    /** Shows the screen; its member read is still waiting on the main looper. */
    void start(String me) {
        TestUtil.signIn(me, me, "http://localhost/a.jpg");
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        Group_member_F f = new Group_member_F();
        Bundle b = new Bundle();
        b.putString("group_id", "g1");
        f.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainmenuFragment, f).commitNow();
    }

    void open(String me) {
        start(me);
        TestUtil.idle();
        grid = activity.findViewById(R.id.member_list);
        // Layout gives the grid child views, so positions resolve to holders.
        grid.layout(0, 0, 1000, 2000);
    }

    View row(int pos) {
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void ownerRemovesMember() {
        open("own");
        assertEquals("own name", ((TextView) activity.findViewById(R.id.owner_name)).getText().toString());
        assertEquals("u1 name", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        // As owner, tapping u1 opens a dialog with a remove button. Removing deletes the
        // membership and u1's group inbox entry, and leaves one row.
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_user_btn).performClick();
        TestUtil.idle();
        assertNull(read("Groups/g1/Members/u1"));
        assertNull(read("Inbox/u1/g1"));
        assertEquals(1, grid.getAdapter().getItemCount());
        // The add button opens Search_User_F inside the Group_members_layout container.
        activity.findViewById(R.id.addfab_btn).performClick();
        TestUtil.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.Group_members_layout) instanceof Search_User_F);
    }

    @Test
    public void memberGetsUserDialogAndNothingForSelf() {
        open("u1");
        assertEquals(View.GONE, activity.findViewById(R.id.addfab_btn).getVisibility());
        // Row 0 is u1, the signed-in user, so tapping it opens no dialog.
        row(0).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // Another member's dialog has no remove button, and its message button opens Chat_Activity
        // with that member as receiver.
        row(1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNull(d.findViewById(R.id.remove_user_btn));
        d.findViewById(R.id.message_btn).performClick();
        TestUtil.idle();
        Chat_Activity chat = (Chat_Activity) activity.getSupportFragmentManager().findFragmentById(R.id.Group_members_layout);
        assertEquals("u2", chat.getArguments().getString("Receiver_Id"));
    }

    @Test
    public void ownerTapBeforeReadIsIgnored_rowWithoutProfileDropsRecycledPicture() {
        // u9 is a member without a Users profile or a picture.
        TestUtil.root().child("Groups/g1/Members/u9/user_id").setValue("u9");
        TestUtil.root().child("Groups/g1/Members/u9/user_name").setValue("u9");
        TestUtil.root().child("Groups/g1/Members/u9/role").setValue("user");
        start("u1");
        // The member read is still pending after start(), so this tap opens nothing; after idling,
        // the same tap opens the owner's dialog.
        activity.findViewById(R.id.owner_layout).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        TestUtil.idle();
        activity.findViewById(R.id.owner_layout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());

        grid = activity.findViewById(R.id.member_list);
        grid.layout(0, 0, 1000, 2000);
        Group_member_Adapter.CustomViewHolder h = (Group_member_Adapter.CustomViewHolder) grid.findViewHolderForAdapterPosition(0);
        ColorDrawable loaded = new ColorDrawable(Color.RED);
        // Loads a picture into the holder at position 0, then rebinds that holder to position 2
        // (u9), as recycling would. The old picture must not remain on a row that has none.
        h.imageview.setImageDrawable(loaded);
        ((Group_member_Adapter) grid.getAdapter()).onBindViewHolder(h, 2);
        assertEquals("u9", ((TextView) h.itemView.findViewById(R.id.name)).getText().toString());
        assertNotSame(loaded, h.imageview.getDrawable());
    }

    @Test
    public void ownerAddsSearchedUserFromHome() {
        user("u3", "Cara");
        // Gives own's home inbox a g1 row named "Team", which is the first row tapped below.
        TestUtil.root().child("Inbox/own/g1/id").setValue("g1");
        TestUtil.root().child("Inbox/own/g1/name").setValue("Team");
        TestUtil.signIn("own", "own", "http://localhost/a.jpg");
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        TestUtil.idle();
        TestUtil.firstRow(activity, R.id.inbox_list).performClick();
        TestUtil.idle();
        activity.findViewById(R.id.group_name_txt).performClick();
        TestUtil.idle();
        activity.findViewById(R.id.addfab_btn).performClick();
        TestUtil.idle();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("ca");
        activity.findViewById(R.id.search_btn).performClick();
        TestUtil.idle();
        TestUtil.firstRow(activity, R.id.usersrecylerview).performClick();
        TestUtil.idle();
        // After a search result is picked, the Group_members_layout container is empty again.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.Group_members_layout));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        TestUtil.idle();
        grid = activity.findViewById(R.id.member_list);
        grid.layout(0, 0, 1000, 2000);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Cara", ((TextView) row(2).findViewById(R.id.name)).getText().toString());
        assertEquals("user", read("Groups/g1/Members/u3/role"));

        // Signing in as the new member shows the group on u3's home with the same name "Team" as
        // in own's inbox row.
        TestUtil.signIn("u3", "Cara", "http://localhost/a.jpg");
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        TestUtil.idle();
        assertEquals("Team", ((TextView) TestUtil.firstRow(activity, R.id.inbox_list).findViewById(R.id.name_txt)).getText().toString());
    }}
