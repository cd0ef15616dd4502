/*
 * Robolectric tests for the forward-message screen. Each test starts from a wiped test database
 * with "me" signed in and three inbox rows under Inbox/me: two users and one group. open() hosts
 * Forword_message_F with the message to forward and waits until the adapter holds all three rows.
 * Two tests tap rows and then read the written paths back through Chat_ActivityTest.read. The
 * third drives the adapter's filter both directly and through the normal asynchronous path.
 */
package com.dorvovex.Chatbuzz.Chat.Forword;

import static com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_ActivityTest.host;
import static com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_ActivityTest.read;
import static com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_ActivityTest.row;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.widget.Filter;
import android.widget.TextView;

import com.dorvovex.Chatbuzz.Chat.Group.Group_Chat_GetSet;
import com.dorvovex.Chatbuzz.Chat.Usesrs_Chat.Chat_GetSet;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.TestUtil;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class Forword_message_FTest {

    @Before
    public void setUp() {
        TestUtil.clearDatabase();
        TestUtil.signIn("me", "Me", "http://localhost/me.jpg");
        // Tests address rows by position: row 0 must be bob and row 2 the group g1.
        inbox("bob", "Bob", "user");
        inbox("dan", "Dan", "user");
        inbox("g1", "Planners", "group");
    }

    /**
     * No "message" field is written here, so any inbox message a test reads back must have come
     * from the forward.
     */
    void inbox(String id, String name, String type) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("pic", "http://localhost/" + id + ".jpg");
        m.put("type", type);
        TestUtil.root().child("Inbox/me/" + id).setValue(m);
    }

    Forword_message_F open(Serializable message) {
        Forword_message_F f = new Forword_message_F();
        Bundle args = new Bundle();
        args.putSerializable("data_object", message);
        f.setArguments(args);
        host(f);
        // Every test relies on this check: a row position is only safe to click after all three
        // inbox rows have loaded.
        assertEquals(3, f.adapter.getItemCount());
        return f;
    }

    @Test
    public void forwardsChatMessageToUserOnce() {
        Chat_GetSet m = new Chat_GetSet();
        m.text = "hi";
        m.type = "text";
        m.pic_url = "";
        Forword_message_F f = open(m);
        row(f.inbox_list, 0).performClick();
        TestUtil.idle();
        // This second tap on the same row must not send again; the count loop below expects
        // exactly one child under chat/me-bob.
        row(f.inbox_list, 0).performClick();
        TestUtil.idle();

        assertEquals("sent", ((TextView) row(f.inbox_list, 0).findViewById(R.id.sendtxt)).getText().toString());
        int n = 0;
        String id = null;
        // Keeps the last key seen; once n is 1 that is the only message, and the receiver's copy
        // must store the same key as its chat_id.
        for (DataSnapshot ds : read("chat/me-bob").getChildren()) { n++; id = ds.getKey(); }
        assertEquals(1, n);
        assertEquals(id, read("chat/bob-me/" + id + "/chat_id").getValue());
        assertEquals("hi", read("chat/bob-me/" + id + "/text").getValue());
        assertEquals("hi", read("Inbox/me/bob/message").getValue());
        // The receiver's inbox row carries the sender's display name given to signIn in setUp.
        assertEquals("Me", read("Inbox/bob/me/name").getValue());
    }

    @Test
    public void forwardsGroupImageToGroup() {
        Group_Chat_GetSet m = new Group_Chat_GetSet();
        m.message = "http://localhost/p.jpg";
        m.type = "image";
        Forword_message_F f = open(m);
        row(f.inbox_list, 2).performClick();
        TestUtil.idle();

        DataSnapshot chat = read("Groups/g1/Chat");
        for (DataSnapshot ds : chat.getChildren()) {
            assertEquals("http://localhost/p.jpg", ds.child("message").getValue());
            assertEquals("me", ds.child("user_id").getValue());
        }
        // Without this check an empty Groups/g1/Chat would pass the loop above with zero
        // iterations.
        assertTrue(chat.exists());
        // For an image the inbox preview is a fixed phrase, not the image URL.
        assertEquals("send an image message", read("Inbox/me/g1/message").getValue());
        assertEquals("group", read("Inbox/me/g1/type").getValue());
        // Forwarding to a group must leave the one-to-one chat tree untouched.
        assertFalse(read("chat").exists());
    }

    @Test
    public void filterNarrowsByNameAndEmptyRestores() throws Exception {
        // An empty Chat_GetSet is enough here because filtering never sends anything.
        Forword_message_F f = open(new Chat_GetSet());
        // What the worker thread runs leaves the shown rows alone until the results are published.
        Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        perform.setAccessible(true);
        perform.invoke(f.adapter.getFilter(), "AN");
        assertEquals(3, f.adapter.getItemCount());
        filter(f.adapter, "AN");
        // Filtering is by name and ignores case: "Dan" and "Planners" contain "an" while "Bob"
        // does not, so the count drops from 3 to 2.
        assertEquals(2, f.adapter.getItemCount());
        // An empty query brings back every row.
        filter(f.adapter, "");
        assertEquals(3, f.adapter.getItemCount());
    }

    /**
     * Filter.filter runs on a worker thread and posts its results to the main looper. The loop
     * therefore sleeps 5 ms and idles up to 400 times (about 2 s) until the listener fires. On
     * timeout it returns quietly, and the caller's count assertion fails instead.
     */
    void filter(Forward_Adapter adapter, String text) throws Exception {
        final boolean[] done = new boolean[1];
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            public void onFilterComplete(int count) { done[0] = true; }
        });
        for (int i = 0; i < 400 && !done[0]; i++) {
            Thread.sleep(5);
            TestUtil.idle();
        }
    }
}
