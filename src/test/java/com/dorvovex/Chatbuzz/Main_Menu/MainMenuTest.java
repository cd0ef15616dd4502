/*
 * Tests for the home screen. setUp signs in as "a", writes two inbox rows (user b, then group g)
 * and starts MainMenuActivity. One test walks from home into the user chat, group chat, search and
 * profile, returning with back each time. It also checks that an inbox change made after returning
 * still reaches the list. The other test nests back stacks under the home fragment's child manager
 * and checks the order in which back presses pop them.
 */
package com.dorvovex.Chatbuzz.Main_Menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Chat.Group.Group_Chat_Activity;
import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_Activity;
import com.dorvovex.Chatbuzz.Main_Menu.RelateToFragment_OnBack.RootFragment;
import com.dorvovex.Chatbuzz.Profile.MyProfile_Activity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Search_Friends.Search_User_F;
import com.dorvovex.Chatbuzz.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    MainMenuActivity activity;
    FragmentManager fm;

    @Before
    public void setUp() {
        TestUtil.clearDatabase();
        TestUtil.signIn("a", "Ann", "http://localhost/a.jpg");
        // Tests rely on position: b is row 0 and g is row 1.
        row("b", "Bob", "Hi", "user");
        row("g", "Team", "Yo", "group");
        activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        fm = activity.getSupportFragmentManager();
        TestUtil.idle();
    }

    void row(String id, String name, String message, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        map.put("pic", "http://localhost/" + id + ".jpg");
        map.put("message", message);
        map.put("type", type);
        TestUtil.root().child("Inbox/a/" + id).setValue(map);
    }

    String text(RecyclerView list, int row, int id) {
        // Reads the child view at the given index, which works because both rows are laid out on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsInboxAndOpensEachScreen() {
        RecyclerView list = activity.findViewById(R.id.inbox_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Bob", text(list, 0, R.id.name_txt));
        assertEquals("Hi", text(list, 0, R.id.message_txt));

        list.getChildAt(0).performClick();
        TestUtil.idle();
        Fragment shown = fm.findFragmentById(R.id.mainmenuFragment);
        assertTrue(shown instanceof Chat_Activity);
        assertEquals("a", shown.getArguments().getString("Sender_Id"));
        assertEquals("b", shown.getArguments().getString("Receiver_Id"));
        assertEquals("Bob", shown.getArguments().getString("name"));

        activity.onBackPressed();
        TestUtil.idle();
        assertTrue(fm.findFragmentById(R.id.mainmenuFragment) instanceof MainMenuFragment);
        // The home watches the Inbox again.
        TestUtil.root().child("Inbox/a/b/message").setValue("Bye");
        TestUtil.idle();
        list = activity.findViewById(R.id.inbox_list);
        // The list is looked up again so the check reads whichever list is attached after
        // returning.
        assertEquals("Bye", text(list, 0, R.id.message_txt));

        list.getChildAt(1).performClick();
        TestUtil.idle();
        shown = fm.findFragmentById(R.id.mainmenuFragment);
        assertTrue(shown instanceof Group_Chat_Activity);
        assertEquals("g", shown.getArguments().getString("group_id"));

        activity.onBackPressed();
        TestUtil.idle();
        activity.findViewById(R.id.search_btn).performClick();
        TestUtil.idle();
        assertTrue(fm.findFragmentById(R.id.mainmenuFragment) instanceof Search_User_F);
        activity.onBackPressed();
        TestUtil.idle();
        activity.findViewById(R.id.profile_btn).performClick();
        // The profile button starts a separate activity rather than replacing the fragment, so the
        // check inspects the next started intent.
        assertEquals(MyProfile_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backPopsChildStacksTopChildFirstThenDeclines() {
        MainMenuFragment home = (MainMenuFragment) fm.findFragmentById(R.id.mainmenuFragment);
        RootFragment child = new RootFragment();
        // Adds a RootFragment to the home's child stack, and then a plain Fragment inside that
        // child's own stack. executePendingTransactions is needed because commit is asynchronous.
        home.getChildFragmentManager().beginTransaction().add(child, "c").addToBackStack(null).commit();
        home.getChildFragmentManager().executePendingTransactions();
        child.getChildFragmentManager().beginTransaction().add(new Fragment(), "g").addToBackStack(null).commit();
        child.getChildFragmentManager().executePendingTransactions();

        // The top child pops its own stack first; the home keeps its entry.
        activity.onBackPressed();
        assertEquals(0, child.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(1, home.getChildFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        // The second back press pops the home's entry, and the activity does not finish.
        assertEquals(0, home.getChildFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // With both stacks empty, the home's onBackPressed returns false, leaving the back press
        // unhandled.
        assertFalse(home.onBackPressed());
    }
}
