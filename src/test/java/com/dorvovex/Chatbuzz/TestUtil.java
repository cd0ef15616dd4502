package com.dorvovex.Chatbuzz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the database root, the signed-in user, and running what was posted to the
 * main looper.
 */
public class TestUtil {

    public static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Empties the in-memory database left by an earlier test, with the listeners on it. */
    public static void clearDatabase() {
        root().removeValue();
        idle();
    }

    /** Writes the signed-in user as a sign-in would, into the preferences MainMenuActivity reads. */
    public static void signIn(String id, String name, String pic) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE).edit()
                .putString(Variables.u_id, id).putString(Variables.u_name, name).putString(Variables.u_pic, pic)
                .commit();
        Variables.user_id = id;
        Variables.user_name = name;
        Variables.user_pic = pic;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays out the activity's list and returns its first row, as the user sees it. */
    public static View firstRow(Activity a, int list) {
        RecyclerView r = a.findViewById(list);
        r.layout(0, 0, 1000, 2000);
        return r.findViewHolderForAdapterPosition(0).itemView;
    }
}
