/*
 * Tests the user search fragment placed straight into the home's container: which users a term
 * lists and with what status, sending a request from a row, and opening a chat from a row. setUp
 * writes four users, makes Albert already a friend of me, and commits the fragment; search types a
 * term, runs it and lays the list out.
 */
package com.dorvovex.Chatbuzz.Search_Friends;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_Activity;
import com.dorvovex.Chatbuzz.Group_Members.Group_member_FTest;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Search_User_FTest {
    FragmentActivity activity;
    RecyclerView list;

    @Before
    public void setUp() {
        TestUtil.clearDatabase();
        TestUtil.signIn("me", "Alma", "http://localhost/a.jpg");
        // Alma is written under the id me, the signed-in user; the others use their name as id.
        for (String n : new String[]{"Alma", "Alice", "Albert", "Sal"})
            Group_member_FTest.user(n.equals("Alma") ? "me" : n, n);
        // Status 1 on me's side makes Albert a friend.
        TestUtil.root().child("Friends/me/Albert/user_id").setValue("Albert");
        TestUtil.root().child("Friends/me/Albert/friend_status").setValue("1");
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainmenuFragment, new Search_User_F()).commit();
        TestUtil.idle();
        list = activity.findViewById(R.id.usersrecylerview);
    }

    void search(String term) {
        View btn = activity.findViewById(R.id.search_btn);
        assertEquals(View.GONE, btn.getVisibility());
        ((EditText) activity.findViewById(R.id.search_edit)).setText(term);
        btn.performClick();
        TestUtil.idle();
        // Laid out by hand so view holders exist; a position that is not laid out gives null, and
        // text() then throws NullPointerException.
        list.layout(0, 0, 1000, 2000);
    }

    TextView text(int pos, int id) {
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    @Test
    public void searchSendsRequestAndRowOpensChat() {
        search("al");
        // Albert, with status 1, comes first and reads Friends; Alice, with no entry, offers Add
        // Friend.
        assertEquals("Friends", text(0, R.id.status_txt).getText().toString());
        assertEquals("Add Friend", text(1, R.id.status_txt).getText().toString());
        text(1, R.id.status_txt).performClick();
        TestUtil.idle();
        // The request is written on both sides with status 0 and me as sender.
        for (String p : new String[]{"Friends/me/Alice/", "Friends/Alice/me/"}) {
            assertEquals("0", Group_member_FTest.read(p + "friend_status"));
            assertEquals("me", Group_member_FTest.read(p + "sender_id"));
        }
        list.layout(0, 0, 1000, 2000);
        assertEquals("Pending", text(1, R.id.status_txt).getText().toString());

        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText("");
        assertEquals(View.GONE, activity.findViewById(R.id.search_btn).getVisibility());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestUtil.idle();
        Chat_Activity chat = (Chat_Activity) activity.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
        assertEquals("Alice", chat.getArguments().getString("Receiver_Id"));
    }

    @Test
    public void searchListsNamesStartingWithTermButNotSelf() {
        // Upper-case AL still matches, so case is ignored: Albert and Alice are listed, Alma is
        // left out as the signed-in user, and Sal only contains the term, which leaves a count of
        // 2.
        search("AL");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Albert", text(0, R.id.username).getText().toString());
        assertEquals("Alice", text(1, R.id.username).getText().toString());
    }
}
