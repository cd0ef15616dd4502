/*
 * Adds the audio row's seek bar and track length text to what the document holder already finds,
 * so one constructor chain fills every view an audio row layout holds.
 */
package com.dorvovex.Chatbuzz.Chat.ViewHolders;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dorvovex.Chatbuzz.R;

/**
 * An audio row: download bar, seek bar and the track length.
 */
public class Chataudioviewholder extends Chatdocumentviewholder {
    public SeekBar seekBar;
    public TextView total_time;

    public Chataudioviewholder(@NonNull View itemView) {
        super(itemView);
        seekBar = (SeekBar) itemView.findViewById(R.id.seekBar);
        total_time = (TextView) itemView.findViewById(R.id.total_time);
    }
}
