/*
 * Carries one user's profile and friend-request fields as public members. Firebase snapshots fill
 * it by field name, and activities pass it as a Serializable intent extra.
 */
package com.dorvovex.Chatbuzz.Models;

import java.io.Serializable;

public class Users_get_set implements  Serializable{
    public boolean isexists;
    public boolean is_seleted;
    public String user_email;
    public String user_name;
    public String token;
    public String notification;
    public String friend_status;
    public Boolean online;
    public String user_id;
    public String user_pic;
    public String number;
    public String user_status;
    public String sender_id;
    public String user_gender;
    public String user_dob;
    public String user_city;
    public String user_country;
    public String role;
    public int imagecolor;



}
