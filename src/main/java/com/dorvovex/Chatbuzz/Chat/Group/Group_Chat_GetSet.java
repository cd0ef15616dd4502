/*
 * Holds one group chat message in public String fields named like its database keys.
 * DataSnapshot.getValue can therefore fill it, and the getters feed the screen and the adapter.
 */
package com.dorvovex.Chatbuzz.Chat.Group;

import java.io.Serializable;

/**
 * One Groups/<group_id>/Chat/<chat_id> message. Serializable so it can be handed to the forward
 * screen.
 */
public class Group_Chat_GetSet implements Serializable {
    /**
     * Every field is a String, timestamp included, so no conversion happens here.
     */
    public String user_id, chat_id, group_id, user_name, user_pic, role, type, message, pic_url, timestamp;

    public String getUser_id() {
        return user_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
