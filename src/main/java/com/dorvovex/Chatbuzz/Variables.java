package com.dorvovex.Chatbuzz;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Values shared by every screen: the preference keys, the signed-in user, and the chat timestamp
 * format.
 */
public class Variables {

    public static final String shared_pref_name = "Chatbuzz_pref";
    public static final String u_id = "u_id";
    public static final String u_name = "u_name";
    public static final String u_pic = "u_pic";

    // The signed-in user, loaded from the preferences by MainMenuActivity.
    public static String user_id = "";
    public static String user_name = "";
    public static String user_pic = "";
    public static String user_role = "user";

    // Every chat timestamp is written and read in this form; the day comes first.
    public static final SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);

    // A GIF message stores only the GIF's id; its URL is built around it.
    public static final String gif_firstpart_chat = "https://media.giphy.com/media/";
    public static final String gif_secondpart_chat = "/200w.gif";
}
