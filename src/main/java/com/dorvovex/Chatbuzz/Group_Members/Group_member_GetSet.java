/*
 * Plain data holder for one group member: four public string fields, each with a getter.
 */
package com.dorvovex.Chatbuzz.Group_Members;

/**
 * One Groups/<group_id>/Members/<user_id> entry.
 */
public class Group_member_GetSet {
    public String user_id, user_name, user_pic, role;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_pic() {
        return user_pic;
    }

    public String getRole() {
        return role;
    }
}
