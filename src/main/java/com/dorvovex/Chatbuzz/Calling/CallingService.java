package com.dorvovex.Chatbuzz.Calling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.dorvovex.Chatbuzz.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Locale;

/**
 * Signalling for one call at a time, through the node Calls/<callee> that holds caller_id and
 * status ("ringing", then "Connected"). It tells the bound Calling screen the status and the
 * running time. No voice is carried: the audio itself is the device's part, not this service's.
 */
public class CallingService extends Service {

    private final IBinder binder = new LocalBinder();
    private ServiceCallback serviceCallbacks;

    /**
     * Static, so Calling can read it in onBackPressed as well as through the binding. True from the
     * call being placed or received until it ends.
     */
    public static boolean iscallrunning = false;

    DatabaseReference rootref;
    String user_id;

    // Calls/<user_id>, watched for incoming calls for as long as the service lives.
    DatabaseReference incoming_ref;
    ValueEventListener incoming_listener;

    // The node of the current call: the callee's id for the caller, the own id for the callee.
    // Null when no call runs.
    String call_node;
    DatabaseReference call_ref;
    ValueEventListener call_listener;
    boolean call_node_seen = false;

    Handler handler;
    Runnable timer_runnable;
    int seconds = 0;
    boolean is_connected = false;

    public class LocalBinder extends Binder {
        CallingService getService() {
            return CallingService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        rootref = FirebaseDatabase.getInstance().getReference();
        SharedPreferences sharedPreferences = getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString(Variables.u_id, "0");
        handler = new Handler(Looper.getMainLooper());
        Listen_incoming_call();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        incoming_ref.removeEventListener(incoming_listener);
        Stop_call_listener();
        Stop_timer();
    }

    public void setCallbacks(ServiceCallback callbacks) {
        serviceCallbacks = callbacks;
    }

    public void Do_call(String receiver_id) {
        iscallrunning = true;
        call_node = receiver_id;
        HashMap<String, Object> map = new HashMap<>();
        map.put("caller_id", user_id);
        map.put("status", "ringing");
        rootref.child("Calls").child(receiver_id).setValue(map);
        Show_status("ringing");
        Listen_call();
    }

    public void answercall() {
        if (call_node != null) {
            rootref.child("Calls").child(call_node).child("status").setValue("Connected");
        }
    }

    /**
     * Ends the current call from this side. Does nothing more than stop the timer when no call
     * runs, so the screen may call it again from onDestroy.
     */
    public void EndCall() {
        Stop_timer();
        if (call_node != null) {
            Stop_call_listener();
            rootref.child("Calls").child(call_node).removeValue();
            call_node = null;
        }
        iscallrunning = false;
    }

    private void Listen_incoming_call() {
        incoming_ref = rootref.child("Calls").child(user_id);
        incoming_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only a ringing call opens the screen, and only while this side has no call.
                if (dataSnapshot.exists() && call_node == null
                        && "ringing".equals(dataSnapshot.child("status").getValue())) {
                    iscallrunning = true;
                    call_node = user_id;
                    Listen_call();

                    Intent intent = new Intent(CallingService.this, Calling.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("receipt_id", "" + dataSnapshot.child("caller_id").getValue());
                    intent.putExtra("Buttonstatus", "Answer");
                    intent.putExtra("connectstatus", "Calling You");
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        incoming_ref.addValueEventListener(incoming_listener);
    }

    /**
     * Watches the node of the current call: "Connected" starts the timer, and the node vanishing
     * (the other side ended) ends the call here and reports "Call".
     */
    private void Listen_call() {
        call_node_seen = false;
        call_ref = rootref.child("Calls").child(call_node);
        call_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    call_node_seen = true;
                    if (!is_connected && "Connected".equals(dataSnapshot.child("status").getValue())) {
                        Show_status("Connected");
                        Start_timer();
                    }
                } else if (call_node_seen) {
                    Stop_timer();
                    Stop_call_listener();
                    call_node = null;
                    iscallrunning = false;
                    Show_status("Call");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        call_ref.addValueEventListener(call_listener);
    }

    private void Stop_call_listener() {
        if (call_ref != null) {
            call_ref.removeEventListener(call_listener);
            call_ref = null;
        }
    }

    private void Start_timer() {
        is_connected = true;
        seconds = 0;
        final long start_time = SystemClock.uptimeMillis();
        timer_runnable = new Runnable() {
            @Override
            public void run() {
                seconds++;
                if (serviceCallbacks != null) {
                    serviceCallbacks.ShowTime(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
                }
                // Each tick is timed from the start, so a late tick does not delay the next ones.
                handler.postAtTime(this, start_time + (seconds + 1) * 1000L);
            }
        };
        handler.postAtTime(timer_runnable, start_time + 1000);
    }

    private void Stop_timer() {
        is_connected = false;
        if (timer_runnable != null) {
            handler.removeCallbacks(timer_runnable);
            timer_runnable = null;
        }
    }

    private void Show_status(String status) {
        if (serviceCallbacks != null) {
            serviceCallbacks.ShowStatus(status);
        }
    }
}
