package com.dorvovex.Chatbuzz.Chat.ViewHolders;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * A video row: a still frame (chatimage) and the download bar.
 */
public class ChatVideoviewholder extends Chatdocumentviewholder {

    public ChatVideoviewholder(@NonNull View itemView) {
        super(itemView);
    }
}
