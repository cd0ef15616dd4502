/*
 * Runs the screen for one voice call and drives it through a bound CallingService. An intent with
 * a Buttonstatus extra of "Answer" opens the screen for an incoming call, and an intent without
 * that extra opens it to place an outgoing call. onStart binds the service, and onServiceConnected
 * registers this activity as its ServiceCallback, so status strings arriving through ShowStatus
 * switch the buttons, the label and the timer. A Firebase listener on Call_Status ends the call
 * when the other side writes a cancel flag, and Send_Call_status writes that flag for the peer.
 * Between onResume and onPause, the proximity sensor turns the screen off through a wake lock
 * while the phone is held near the face.
 */
package com.dorvovex.Chatbuzz.Calling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvovex.Chatbuzz.Models.Users_get_set;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Calendar;

public class Calling extends AppCompatActivity implements ServiceCallback, SensorEventListener {
    /**
     * Set in onServiceConnected and null until the binding connects.
     */
    CallingService mService;
    /**
     * True from onServiceConnected until onStop or onServiceDisconnected; onStop unbinds only when
     * it is set.
     */
    boolean mBound = false;
    RelativeLayout receive_disconnect_layout;
    private TextView callState;
    private String recipientId;
    Intent i;
    ImageButton disconnect_call, receive_call, cancel_call, micbtn, speakerbtn;
    LinearLayout speakermiclayout;
    DatabaseReference rootref;
    TextView username;
    ImageView userimage;

    Calendar calender;
    /**
     * Static, so every Calling instance shares it: the "Connected" status sets it, and the "Call"
     * status clears it.
     */
    public static boolean iscalling = false;
    private TextView timer;
    Query query;

    ValueEventListener call_status_listener;
    String user_id;
    SharedPreferences sharedPreferences;
    //Audio
    AudioManager audioManager;
    //Proximity
    private Sensor mProximity;
    private SensorManager mSensorManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Starts as the PowerManager constant; the reflective lookup in onCreate may overwrite it
     * before the wake lock is built.
     */
    private int proximityWakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the call screen appear over the lock screen and turn the display on, and keeps the
        // display on for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_calling);
        rootref = FirebaseDatabase.getInstance().getReference();
        sharedPreferences = getSharedPreferences(Variables.shared_pref_name, Context.MODE_PRIVATE);
        // This id is the own side of both Call_Status paths; it is "0" when no id has been stored.
        user_id = sharedPreferences.getString(Variables.u_id, "0");


        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Puts the audio system into call mode before any speaker or mic toggling takes place.
        audioManager.setMode(AudioManager.MODE_IN_CALL);


        receive_disconnect_layout = (RelativeLayout) findViewById(R.id.receive_disconnect_layout);
        receive_call = (ImageButton) findViewById(R.id.receivecall);
        disconnect_call = (ImageButton) findViewById(R.id.disconnect_call);
        cancel_call = (ImageButton) findViewById(R.id.cancel_call);
        speakermiclayout = (LinearLayout) findViewById(R.id.speakermiclayout);
        micbtn = (ImageButton) findViewById(R.id.micbtn);
        speakerbtn = (ImageButton) findViewById(R.id.speakerbtn);
        username = (TextView) findViewById(R.id.username);
        userimage = (ImageView) findViewById(R.id.userimage);
        callState = (TextView) findViewById(R.id.callState);
        timer = (TextView) findViewById(R.id.timer);


        i = getIntent();
        if (i != null) {
            // The peer's user id, which keys the profile lookup, the outgoing dial and both
            // Call_Status paths.
            recipientId = i.getStringExtra("receipt_id");
            getuserdata(recipientId);

            if (i.getStringExtra("connectstatus") != null) {
                callState.setText(i.getStringExtra("connectstatus") + "");
            }

            // "Answer" shows the answer and decline buttons with the speaker on for the ring, and
            // any other value shows only the cancel button; without the extra, onServiceConnected
            // treats the screen as a new outgoing call.
            if (i.getStringExtra("Buttonstatus") != null) {
                if (i.getStringExtra("Buttonstatus").equals("Answer")) {
                    receive_disconnect_layout.setVisibility(View.VISIBLE);
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    cancel_call.setVisibility(View.VISIBLE);
                }
            }
        }


        receive_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Answering goes through the service, and the screen changes only when ShowStatus
                // receives "Connected".
                mService.answercall();
            }
        });

        disconnect_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mService.EndCall();
                finish();
            }
        });

        cancel_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mService.EndCall();
                // This must run before finish, while callState still shows the pre-connect label
                // that decides whether a cut flag is written.
                Send_Call_status();
                finish();
            }
        });

        // Registered before binding, so a cancel written by the peer closes the screen even before
        // the service connects.
        Check_call_status();

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        try {
            // Any Throwable is swallowed, so proximityWakeLockLevel keeps its initial value when the
            // lookup fails.
            Field proximitySensorWakeLockField = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
            proximityWakeLockLevel = proximitySensorWakeLockField.getInt(null);
        } catch (Throwable ignored) {

        }
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // The lock is created once here, acquired or released in onSensorChanged, and released in
        // onDestroy if it is still held.
        wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());


    }

    @Override
    public void ShowTime(String time) {
        timer.setText(time);
    }


    /**
     * Called when the call connects. It starts unmuted, and each tap then flips the mute state and
     * the icon: the first tap mutes and shows ic_mic_off, and the second unmutes.
     */
    public void checkmic() {
        audioManager.setMicrophoneMute(false);
        micbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioManager.isMicrophoneMute()) {
                    micbtn.setImageResource(R.drawable.ic_mic_btn);
                    audioManager.setMicrophoneMute(false);
                } else {
                    audioManager.setMicrophoneMute(true);
                    micbtn.setImageResource(R.drawable.ic_mic_off);
                }
            }
        });
    }


    /**
     * Switches to the earpiece on connect, even though onCreate turned the speaker on for an
     * incoming ring. Each tap then toggles speakerphone and its icon.
     */
    public void checkspeaker() {
        audioManager.setSpeakerphoneOn(false);
        speakerbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!audioManager.isSpeakerphoneOn()) {
                    speakerbtn.setImageResource(R.drawable.ic_speaker_on);
                    audioManager.setSpeakerphoneOn(true);
                } else {
                    audioManager.setSpeakerphoneOn(false);
                    speakerbtn.setImageResource(R.drawable.ic_speaker_off);
                }
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Bind to CallingService
        Intent intent = new Intent(this, CallingService.class);
        // BIND_AUTO_CREATE creates CallingService if it is not already running, so opening this
        // screen is enough to start it.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            // Clearing the callback before unbinding leaves the service with no reference to the
            // stopped activity.
            mService.setCallbacks(null); // unregister
            unbindService(mConnection);
            mBound = false;
        }

    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to CallingService, cast the IBinder and get the CallingService instance
            CallingService.LocalBinder binder = (CallingService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mService.setCallbacks(Calling.this); // register
            // With no Buttonstatus extra this is an outgoing call. It dials the recipient unless
            // CallingService.iscallrunning is set, so a rebind after onStop and onStart does not
            // dial again. The cancel button is shown either way.
            if (i.getStringExtra("Buttonstatus") == null) {
                if (CallingService.iscallrunning == false) {
                    mService.Do_call(recipientId);
                }
                cancel_call.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared, and mService keeps pointing at the old instance.
            mBound = false;
        }
    };


    @Override
    public void ShowStatus(String Status) {
        // Each status string moves the screen one step: "Answer" shows the incoming controls,
        // "ringing" updates the label, "Connected" shows the mic and speaker controls, and "Call"
        // closes the screen. "Hang Up" and any other string change nothing.
        if (Status.equals("Hang Up")) {
            // nothing to do on hang up
        } else if (Status.equals("Call")) {
            // Records the current time only if a connection was made, then resets the static flag
            // for the next call.
            if (iscalling == true) {
                calender = Calendar.getInstance();
                iscalling = false;
            }
            // Returns the volume keys to their default stream before the screen closes.
            setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
            finish();
        } else if (Status.equals("Connected")) {
            callState.setText("connected");
            iscalling = true;
            receive_disconnect_layout.setVisibility(View.GONE);
            cancel_call.setVisibility(View.VISIBLE);
            speakermiclayout.setVisibility(View.VISIBLE);
            checkmic();
            checkspeaker();
        } else if (Status.equals("ringing")) {
            callState.setText("ringing");
        } else if (Status.equals("Answer")) {
            callState.setText("Calling You");
            receive_disconnect_layout.setVisibility(View.VISIBLE);
            cancel_call.setVisibility(View.GONE);
        }
    }

    public void getuserdata(String userid) {
        // Reads Users/<userid> once. A missing node leaves the name and picture as laid out, and a
        // cancelled read is ignored.
        rootref.child("Users").child(userid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Users_get_set users_get_set = dataSnapshot.getValue(Users_get_set.class);
                    username.setText(users_get_set.user_name);
                    Picasso.with(Calling.this).load(users_get_set.user_pic).into(userimage);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener is active only while the screen is in the foreground, which pairs
        // with the unregister in onPause.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Edge flags for onSensorChanged, so a near or far reading acts once per change instead of on
     * every event.
     */
    boolean isclose = true;
    boolean isopen = true;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The cast truncates, so a reading of 0.5 becomes 0 and counts as near.
        int distance = (int) event.values[0];

        // For example, readings 0, 0, 5 acquire the lock on the first 0, do nothing on the second
        // 0, and release it on the 5. Each branch re-arms the other flag, so the next change acts
        // again.
        if (distance < 1) {  //near
            if (isclose) {
                if (!wakeLock.isHeld()) {
                    wakeLock.acquire();
                }
                isclose = false;
            }
            isopen = true;
        } else { //far
            if (isopen) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                isopen = false;
            }
            isclose = true;

        }
    }

    @Override
    public void onBackPressed() {
        // While CallingService reports a running call, back is blocked, so the call can end only
        // through the buttons or a status.
        if (CallingService.iscallrunning) {
            Toast.makeText(this, "Call is Running", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the screen by any path ends the call, frees the proximity lock and stops
        // watching Call_Status.
        super.onDestroy();
        // mService is still null when the screen closes before the binding connects.
        if (mService != null) {
            mService.EndCall();
        }
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (query != null && call_status_listener != null) {
            query.removeEventListener(call_status_listener);
        }
    }


    public void Send_Call_status() {
        // The label text doubles as the call state. Only a call not yet connected, shown as
        // "ringing" or "Connecting...", writes a cut flag; a call showing "connected" writes
        // nothing.
        String state = callState.getText().toString();
        if (state.equals("ringing") || state.equals("Connecting...")) {
            // Writes under Call_Status/<peer>/<me>, which is the path the peer's Check_call_status
            // watches from its own side.
            rootref.child("Call_Status").child(recipientId).child(user_id).child("is_cut_call").setValue("true");
        }
    }

    public void Check_call_status() {
        // Watches Call_Status/<me>/<peer>, the mirror of the path that Send_Call_status writes for
        // the peer.
        query = rootref.child("Call_Status").child(user_id).child(recipientId);
        call_status_listener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Any value here means the peer cut the call. The handler ends the call locally,
                // deletes the flag so the next call between the two does not close at once, and
                // closes the screen.
                if (dataSnapshot.exists()) {
                    if (mService != null) {
                        mService.EndCall();
                    }
                    rootref.child("Call_Status").child(user_id).child(recipientId).removeValue();
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        // The query and listener are kept in fields so that onDestroy can remove the listener.
        query.addValueEventListener(call_status_listener);
    }
}
