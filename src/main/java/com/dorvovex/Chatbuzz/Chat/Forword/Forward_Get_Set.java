package com.dorvovex.Chatbuzz.Chat.Forword;

/**
 * One Inbox/<user_id>/<id> row as a forward target. issend is local only: it marks a row the
 * message was already sent to.
 */
public class Forward_Get_Set {
    public String id, name, pic, message, status, type, timestamp, count;
    boolean issend;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getType() {
        return type;
    }

    public boolean isIssend() {
        return issend;
    }

    public void setIssend(boolean issend) {
        this.issend = issend;
    }
}
