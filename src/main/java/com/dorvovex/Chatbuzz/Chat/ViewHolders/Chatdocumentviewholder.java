/*
 * Adds the download bar to the image holder's views, looked up by the same id for the audio and
 * video holders that extend this class.
 */
package com.dorvovex.Chatbuzz.Chat.ViewHolders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.dorvovex.Chatbuzz.R;

/**
 * A pdf row with its download bar.
 */
public class Chatdocumentviewholder extends Chatimageviewholder {
    public ProgressBar p_bar;

    public Chatdocumentviewholder(@NonNull View itemView) {
        super(itemView);
        p_bar = (ProgressBar) itemView.findViewById(R.id.p_bar);
    }
}
