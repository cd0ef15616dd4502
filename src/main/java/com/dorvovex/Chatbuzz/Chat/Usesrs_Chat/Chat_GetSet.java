package com.dorvovex.Chatbuzz.Chat.Usesrs_Chat;

import java.io.Serializable;

/**
 * One chat/<sender>-<receiver>/<chat_id> message. Serializable so it can be handed to the forward
 * screen.
 */
public class Chat_GetSet implements Serializable {
    public String receiver_id, sender_id, chat_id, text, type, pic_url, status, time, sender_name, timestamp;

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getPic_url() {
        return pic_url;
    }
}
