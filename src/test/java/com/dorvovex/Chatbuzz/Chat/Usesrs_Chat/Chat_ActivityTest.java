/*
 * Tests for the one-to-one chat screen, plus the host, row and read helpers that other screen
 * tests import. setUp seeds one message from bob under chat/me-bob and bob's picture, then hosts
 * Chat_Activity with sender "me" and receiver "bob". The tests send text and check both chat
 * copies and both inbox rows. They also check that an empty box writes nothing, and that the call
 * button and a long press open the calling and forward screens.
 */
package com.dorvovex.Chatbuzz.Chat.Usesrs_Chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvovex.Chatbuzz.Calling.Calling;
import com.dorvovex.Chatbuzz.Chat.Forword.Forword_message_F;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.TestUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class Chat_ActivityTest {
    FragmentActivity activity;
    View view;
    RecyclerView list;

    @Before
    public void setUp() {
        TestUtil.clearDatabase();
        TestUtil.signIn("me", "Me", "http://localhost/me.jpg");
        // The later test expects this picture to be copied into the sender's inbox row as "pic".
        TestUtil.root().child("Users/bob/user_pic").setValue("http://localhost/b.jpg");
        HashMap<String, Object> m = new HashMap<>();
        m.put("sender_id", "bob");
        m.put("receiver_id", "me");
        m.put("text", "hi");
        m.put("type", "text");
        // Only the sender's copy is seeded; the list shows this one message at position 0.
        TestUtil.root().child("chat/me-bob").push().setValue(m);
        Bundle args = new Bundle();
        args.putString("Sender_Id", "me");
        args.putString("Receiver_Id", "bob");
        args.putString("name", "Bob");
        Fragment f = new Chat_Activity();
        f.setArguments(args);
        activity = host(f);
        view = f.getView();
        list = view.findViewById(R.id.chatlist);
    }

    /** Shows the fragment in the start screen's container, as the app does. */
    public static FragmentActivity host(Fragment f) {
        // setup() takes the activity to resumed, commitNow attaches the fragment at once, and
        // idling delivers pending database reads.
        FragmentActivity a = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().replace(R.id.mainmenuFragment, f).commitNow();
        TestUtil.idle();
        return a;
    }

    public static View row(RecyclerView list, int pos) {
        // Measuring and laying out creates holders. A position without one would make
        // findViewHolderForAdapterPosition return null, and the .itemView access would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    public static DataSnapshot read(String path) {
        final DataSnapshot[] out = new DataSnapshot[1];
        // Idling the main looper makes the single-value callback run before returning. If it never
        // runs, or the read is cancelled, the result is null.
        TestUtil.root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { out[0] = s; }
            public void onCancelled(DatabaseError e) { }
        });
        TestUtil.idle();
        return out[0];
    }

    @Test
    public void sendsTextToBothChatsAndInboxRows() {
        assertEquals("hi", ((TextView) row(list, 0).findViewById(R.id.msgtxt)).getText().toString());
        EditText box = view.findViewById(R.id.msgedittext);
        box.setText("hello");
        view.findViewById(R.id.sendbtn).performClick();
        TestUtil.idle();

        assertEquals("", box.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("hello", ((TextView) row(list, 1).findViewById(R.id.msgtxt)).getText().toString());
        String id = null;
        // The receiver's copy holds only the new message, so the last key is its key; the sender's
        // copy must hold the same key as its chat_id.
        for (DataSnapshot ds : read("chat/bob-me").getChildren()) id = ds.getKey();
        assertEquals(id, read("chat/me-bob/" + id + "/chat_id").getValue());
        assertEquals("hello", read("chat/bob-me/" + id + "/text").getValue());
        assertEquals("me", read("chat/bob-me/" + id + "/sender_id").getValue());
        DataSnapshot mine = read("Inbox/me/bob"), theirs = read("Inbox/bob/me");
        assertEquals("hello", mine.child("message").getValue());
        assertEquals("Bob", mine.child("name").getValue());
        assertEquals("http://localhost/b.jpg", mine.child("pic").getValue());
        assertEquals("hello", theirs.child("message").getValue());
        assertEquals("Me", theirs.child("name").getValue());
    }

    @Test
    public void emptyBoxSendsNothing() {
        view.findViewById(R.id.sendbtn).performClick();
        TestUtil.idle();
        // Pressing send with an empty box must create neither the receiver's chat copy nor any
        // inbox row.
        assertFalse(read("chat/bob-me").exists());
        assertFalse(read("Inbox").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void callAndLongPressOpenTheirScreens() {
        view.findViewById(R.id.callbtn).performClick();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Calling.class.getName(), i.getComponent().getClassName());
        assertEquals("bob", i.getStringExtra("receipt_id"));
        assertEquals("Connecting...", i.getStringExtra("connectstatus"));

        row(list, 0).findViewById(R.id.msgtxt).performLongClick();
        // The long press commits its transaction asynchronously, so it is executed before the top
        // fragment is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.mainmenuFragment);
        assertEquals("hi", ((Forword_message_F) top).item.getText());
    }
}
