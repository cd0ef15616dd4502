/*
 * Seeds a complete account for Ann: two full user records, a pending friend request from Bob, a
 * direct message kept once per side, a group with both members and one message, and two inbox
 * entries. It then binds CallingService through Robolectric's shadow, builds the home and prints
 * the name and message of each inbox row. Nothing is asserted, so the test fails only if something
 * throws.
 */
package com.dorvovex.Chatbuzz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Calling.CallingService;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The start: a signed-in user, a server's data, the call service bound, then the home. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Writes alternating key and value under path and replaces the node; keys must be Strings or
     * the cast throws. Unlike ProfileTest.put it does not idle, so start() runs the looper once
     * after all the writes.
     */
    static void set(String path, Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        TestUtil.root().child(path).setValue(m);
    }

    /**
     * A full profile for id, with search_name as the lower-cased name, the picture URL built from
     * the id, and the gender left empty.
     */
    static void user(String id, String name) {
        set("Users/" + id, "user_id", id, "user_name", name, "search_name", name.toLowerCase(),
                "user_pic", "http://localhost/" + id + ".jpg", "user_email", id + "@example.com",
                "user_status", "Hi", "number", "555-0100", "user_gender", "", "user_dob", "01-01-1990",
                "user_city", "Oslo", "user_country", "Norway", "online", true);
    }

    @Test
    public void start() {
        TestUtil.clearDatabase();
        // One timestamp string shared by every message and inbox entry.
        String p1 = "http://localhost/u1.jpg", p2 = "http://localhost/u2.jpg", t = "01-08-2026 10:00:00";
        // Ann is signed in before her data is written and before the home is built.
        TestUtil.signIn("u1", "Ann Lee", p1);
        user("u1", "Ann Lee");
        user("u2", "Bob Stone");
        // Bob has asked Ann to be friends, and has written to her.
        set("Friends/u1/u2", "user_id", "u2", "user_name", "Bob Stone", "user_pic", p2, "friend_status", "0", "sender_id", "u2");
        set("Friends/u2/u1", "user_id", "u1", "user_name", "Ann Lee", "user_pic", p1, "friend_status", "0", "sender_id", "u2");
        // The same message is stored under u1-u2 and u2-u1, one copy for each side of the
        // conversation.
        for (String c : new String[]{"chat/u1-u2/m1", "chat/u2-u1/m1"}) {
            set(c, "receiver_id", "u1", "sender_id", "u2", "chat_id", "m1", "text", "Hi Ann", "type", "text",
                    "pic_url", "", "status", "0", "time", "", "sender_name", "Bob Stone", "timestamp", t);
        }
        set("Groups/g1/Members/u1", "user_id", "u1", "user_name", "Ann Lee", "user_pic", p1, "role", "owner");
        set("Groups/g1/Members/u2", "user_id", "u2", "user_name", "Bob Stone", "user_pic", p2, "role", "user");
        set("Groups/g1/Chat/c1", "user_id", "u1", "chat_id", "c1", "group_id", "g1", "user_name", "Ann Lee",
                "user_pic", p1, "role", "owner", "type", "text", "message", "Welcome", "pic_url", "", "timestamp", t);
        set("Inbox/u1/u2", "id", "u2", "name", "Bob Stone", "pic", p2, "message", "Hi Ann", "status", "0",
                "type", "user", "timestamp", t, "count", "0");
        set("Inbox/u1/g1", "id", "g1", "name", "Friends Group", "pic", p1, "message", "Welcome", "status", "0",
                "type", "group", "timestamp", t, "count", "0");
        TestUtil.idle();

        Application app = RuntimeEnvironment.getApplication();
        CallingService service = Robolectric.buildService(CallingService.class).create().get();
        Intent intent = new Intent(app, CallingService.class);
        // Registers the created service's binder, so a bindService call with an equal intent
        // connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, CallingService.class), service.onBind(intent));

        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        TestUtil.idle();

        // getChildCount counts only the rows attached to the list, not every adapter item, so only
        // those entries are printed.
        RecyclerView list = activity.findViewById(R.id.inbox_list);
        System.out.println("Home of " + Variables.user_name + ":");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.name_txt)).getText()
                    + ": " + ((TextView) row.findViewById(R.id.message_txt)).getText());
        }
    }
}
