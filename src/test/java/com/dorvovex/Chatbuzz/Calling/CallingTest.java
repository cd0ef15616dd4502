/*
 * Robolectric tests of a call between two signed-in users, A and B, each with its own
 * CallingService created in setUp. open binds the given service to a new Calling screen and keeps
 * its controller in screens, so a test can later pause or destroy that screen. placeCall opens A's
 * outgoing screen, then picks up the screen that B's service starts. The tests then click buttons,
 * advance the main looper clock and check the texts, icons, wake lock and database paths.
 */
package com.dorvovex.Chatbuzz.Calling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CallingTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * One service per user; each is created right after the signIn call for its user.
     */
    ServiceController<CallingService> service_a, service_b;
    /**
     * Controllers in the order opened, so after placeCall index 0 is A's screen and index 1 is
     * B's.
     */
    ArrayList<ActivityController<Calling>> screens = new ArrayList<>();
    Calling a, b;

    @Before
    public void setUp() {
        // Clearing first keeps data from an earlier test out of this one.
        TestUtil.clearDatabase();
        addUser("A", "Alice");
        addUser("B", "Bob");
        TestUtil.signIn("A", "Alice", "file:///nonexistent.jpg");
        service_a = Robolectric.buildService(CallingService.class).create();
        TestUtil.signIn("B", "Bob", "file:///nonexistent.jpg");
        service_b = Robolectric.buildService(CallingService.class).create();
        TestUtil.idle();
    }

    void addUser(String id, String name) {
        HashMap<String, Object> user = new HashMap<>();
        user.put("user_id", id);
        user.put("user_name", name);
        user.put("user_pic", "file:///nonexistent.jpg");
        TestUtil.root().child("Users").child(id).setValue(user);
    }

    Calling open(Intent intent, ServiceController<CallingService> service) {
        Intent bind = new Intent(app, CallingService.class);
        // Makes bindService for this intent connect to the chosen controller's binder, so each
        // screen talks to its own user's service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CallingService.class), service.get().onBind(bind));
        // setup runs the activity through create, start and resume before the test touches it.
        ActivityController<Calling> c = Robolectric.buildActivity(Calling.class, intent).setup();
        screens.add(c);
        TestUtil.idle();
        return c.get();
    }

    /** A calls B from A's chat; B's service opens B's screen. */
    void placeCall() {
        TestUtil.signIn("A", "Alice", "file:///nonexistent.jpg");
        a = open(new Intent(app, Calling.class).putExtra("receipt_id", "B")
                .putExtra("connectstatus", "Connecting..."), service_a);
        TestUtil.signIn("B", "Bob", "file:///nonexistent.jpg");
        // The test does not open B's screen directly; it has to be the activity that B's service
        // started, and this is checked first.
        Intent incoming = shadowOf(app).getNextStartedActivity();
        assertEquals(Calling.class.getName(), incoming.getComponent().getClassName());
        b = open(incoming, service_b);
    }

    String text(Calling c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    int icon(Calling c, int id) {
        // Reads which drawable resource the button's image was created from, so tests can compare
        // it with R.drawable ids.
        return shadowOf(((ImageButton) c.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    boolean exists(String path) {
        // A one-element array lets the anonymous listener hand its result back; the result stays
        // false if the callback has not run by the time idle returns.
        final boolean[] found = new boolean[1];
        TestUtil.root().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                found[0] = s.exists();
            }

            @Override
            public void onCancelled(DatabaseError e) {
            }
        });
        TestUtil.idle();
        return found[0];
    }

    @Test
    public void answeredCallTicksUntilCallerEnds() {
        placeCall();
        assertEquals("ringing", text(a, R.id.callState));
        assertEquals("Calling You", text(b, R.id.callState));
        assertEquals("Alice", text(b, R.id.username));
        assertEquals(View.VISIBLE, b.findViewById(R.id.receive_disconnect_layout).getVisibility());

        b.findViewById(R.id.receivecall).performClick();
        TestUtil.idle();
        // Moving the clock two seconds is what makes both timers read 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (Calling c : new Calling[]{a, b}) {
            assertEquals("connected", text(c, R.id.callState));
            assertEquals("00:02", text(c, R.id.timer));
            assertEquals(View.VISIBLE, c.findViewById(R.id.speakermiclayout).getVisibility());
        }
        a.findViewById(R.id.micbtn).performClick();
        assertEquals(R.drawable.ic_mic_off, icon(a, R.id.micbtn));
        a.findViewById(R.id.micbtn).performClick();
        assertEquals(R.drawable.ic_mic_btn, icon(a, R.id.micbtn));
        a.findViewById(R.id.speakerbtn).performClick();
        assertEquals(R.drawable.ic_speaker_on, icon(a, R.id.speakerbtn));

        // Back during a running call only shows a toast and leaves the screen open.
        b.onBackPressed();
        assertEquals("Call is Running", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());

        a.findViewById(R.id.cancel_call).performClick();
        TestUtil.idle();
        assertTrue(a.isFinishing() && b.isFinishing());
        assertFalse(CallingService.iscallrunning);
        assertFalse(exists("Calls/B"));
        // Two more seconds after the hang-up leave B's timer at 00:02, so the timer stopped with
        // the call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", text(b, R.id.timer));
    }

    @Test
    public void cancelWhileRingingClosesCalleeThroughCallStatus() {
        placeCall();
        // B's screen in the background: its service no longer reports to it.
        screens.get(1).pause().stop();
        a.findViewById(R.id.cancel_call).performClick();
        TestUtil.idle();
        assertTrue(b.isFinishing());
        assertFalse(CallingService.iscallrunning);
        // B's Call_Status listener saw is_cut_call, removed it and closed the screen.
        assertFalse(exists("Call_Status/B/A"));
        assertFalse(exists("Calls/B"));
    }

    @Test
    public void proximityHoldsWakeLockOncePerEdge() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sm).addSensor(proximity);
        open(new Intent(app, Calling.class).putExtra("receipt_id", "B")
                .putExtra("Buttonstatus", "Answer"), service_a);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Trace: 0 turns the lock on, and 0.5 also counts as near and keeps it on. The first 5
        // releases it, the second 5 keeps it released, and the final 0 takes it again.
        float[] readings = {0f, 0.5f, 5f, 5f, 0f};
        boolean[] held = {true, true, false, false, true};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(proximity).setValues(new float[]{readings[i]}).build());
            assertEquals(held[i], lock.isHeld());
        }
        // Two acquisitions in total: a repeated near or far reading does not take or release the
        // lock a second time.
        assertEquals(2, shadowOf(lock).getTimesHeld());
        // Destroying the screen releases the lock.
        screens.get(0).pause().stop().destroy();
        assertFalse(lock.isHeld());
    }
}
