/*
 * Shows a group chat's messages in a RecyclerView, one row per Group_Chat_GetSet, covering text,
 * image, gif, audio, video, pdf, alert and delete entries. getItemViewType turns each entry's type
 * string, and whether its sender equals the adapter's userid, into one of thirteen view-type
 * codes. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * the holder back using the same type string and fills it in. Rows from other senders show a name,
 * avatar and time, taken first from userdata_map and otherwise from the message itself, and any
 * row can carry a date header found by comparing it with the row before. Audio, video and pdf rows
 * also read shared download state from MainMenuActivity.download_pref, and audio and video rows
 * look for local files in the Chatbuzz folder on external storage.
 */
package com.dorvovex.Chatbuzz.Chat.Group;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dorvovex.Chatbuzz.Chat.ViewHolders.ChatVideoviewholder;
import com.dorvovex.Chatbuzz.Chat.ViewHolders.Chataudioviewholder;
import com.dorvovex.Chatbuzz.Chat.ViewHolders.Chatdocumentviewholder;
import com.dorvovex.Chatbuzz.Chat.ViewHolders.Chatimageviewholder;
import com.dorvovex.Chatbuzz.Chat.ViewHolders.Chatviewholder;
import com.dorvovex.Chatbuzz.Functions;
import com.dorvovex.Chatbuzz.Main_Menu.MainMenuActivity;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView reuses a holder for any later row with the same view type. Because of that, the
 * bind branches set both the shown and the hidden state of views such as the date header and
 * progress bar, instead of relying on what a fresh layout starts with.
 */
public class Group_Chat_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as the caller's own list rather than a copy. Positions index straight into it, so the
     * caller's later changes show up once the adapter is notified.
     */
    private List<Group_Chat_GetSet> mDataSet;
    Context context;
    private Group_Chat_Adapter.OnItemClickListener listener;
    private Group_Chat_Adapter.OnLongClickListener long_listener;
    /**
     * Keyed by sender user id. Each value map is read for "name" and "user_pic", and when an entry
     * exists it takes precedence over the name and picture stored on the message.
     */
    private Map<String,Map>userdata_map;
    /**
     * Decides the "my" versus other view types and the "you" wording of alert and delete rows. The
     * name, avatar and time filling in onBindViewHolder compares against Variables.user_id
     * instead.
     */
    String userid;
    /**
     * View-type codes returned by getItemViewType, and every one of them is a case in
     * onCreateViewHolder. The codes come in my/other pairs for each media kind, while
     * alert_message covers alert, delete and any other type string.
     */
    private static final int text_message=1;
    private static final int picture_message=2;
    private static final int my_text_message=3;
    private static final int my_picture_message=4;
    private static final int mygifimage=5;
    private static final int othergifimage=6;
    private static final int my_audio_message=7;
    private static final int other_audio_message=8;
    private static final int alert_message=9;
    private static final int my_video_message=10;
    private static final int other_video_message=11;
    private static final int my_document_message=12;
    private static final int other_document_message=13;

    /**
     * Day of the month at the moment the adapter was built. ChangeDate compares against it, so
     * "Today" and "Yesterday" do not move at midnight while this adapter lives.
     */
    Integer today_day= 0;
    /** The construction day's "-MM-yyyy", which the day must come with to be today or yesterday. */
    String today_month_year= "";

    Group_Chat_Adapter(Context context, String userid, List<Group_Chat_GetSet> dataSet, Map<String,Map>userdata_map, Group_Chat_Adapter.OnItemClickListener listener, Group_Chat_Adapter.OnLongClickListener long_listener){
        mDataSet=dataSet;
        this.context=context;
        this.listener=listener;
        this.long_listener=long_listener;
        this.userid=userid;
        this.userdata_map=userdata_map;
        // Both today values come from one Calendar snapshot, so the day and the month-year always
        // describe the same instant.
        Calendar cal = Calendar.getInstance();
        today_day=cal.get(Calendar.DATE);
        today_month_year=Variables.df.format(cal.getTime()).substring(2,10);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewtype) {
        //viewtype retrieved in getItemViewType
        switch (viewtype) {
            case text_message: //other user's text message
                // attachToRoot is false because RecyclerView attaches each row view itself.
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_chat_text, viewGroup, false);
                Chatviewholder chattextHolder = new Chatviewholder(v);
                return chattextHolder;
            case picture_message:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_chat_image, viewGroup, false);
                Chatimageviewholder chatimageHolder = new Chatimageviewholder(v);
                return chatimageHolder;
            case other_audio_message:
                View audio_other = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_chat_audio, viewGroup, false);
                Chataudioviewholder other = new Chataudioviewholder(audio_other);
                return other;
            case my_text_message: //current user text message
                // Own rows use different layouts from other senders' rows but the same holder
                // classes, so one bind branch per message type serves both.
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_my, viewGroup, false);
                Chatviewholder my_chattextHolder = new Chatviewholder(v);
                return my_chattextHolder;
            case my_picture_message:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_chat_image_my, viewGroup, false);
                Chatimageviewholder my_chatimageHolder = new Chatimageviewholder(v);
                return my_chatimageHolder;
            case my_audio_message:
                View audio_my = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_chat_audio_my, viewGroup, false);
                Chataudioviewholder chataudioviewholder = new Chataudioviewholder(audio_my);
                return chataudioviewholder;
            case alert_message:
                View alert_message = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_chat_alert, viewGroup, false);
                // Alert and delete rows both get this holder, because getItemViewType gives both
                // of them alert_message.
                Alertviewholder alertviewholder = new Alertviewholder(alert_message);
                return alertviewholder;
            case mygifimage:
                View gif_my_image = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_chat_gif_my, viewGroup, false);
                Chatimageviewholder mychatgigHolder=new Chatimageviewholder(gif_my_image);
                return mychatgigHolder;
            case othergifimage:
                View gif_other_image=LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_chat_gif,viewGroup,false);
                Chatimageviewholder otherchatgifHolder=new Chatimageviewholder(gif_other_image);
                return otherchatgifHolder;
            case my_video_message:
                View video_my =LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_chat_video_my,viewGroup,false);
                ChatVideoviewholder mychatVideoviewholder=new ChatVideoviewholder(video_my);
                return mychatVideoviewholder;
            case other_video_message:
                View video_other =LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_chat_video,viewGroup,false);
                ChatVideoviewholder otherchatVideoviewholder=new ChatVideoviewholder(video_other);
                return otherchatVideoviewholder;
            case my_document_message:
                View pdf_my =LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_chat_document_my,viewGroup,false);
                Chatdocumentviewholder chatdocumentviewholder=new Chatdocumentviewholder(pdf_my);
                return chatdocumentviewholder;
            case other_document_message:
                View pdf_other=LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_chat_pdf,viewGroup,false);
                Chatdocumentviewholder chatdocumentviewholder1=new Chatdocumentviewholder(pdf_other);
                return chatdocumentviewholder1;
        }

        // Reached only for a code outside the thirteen cases, which getItemViewType never returns.
        return null;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type string picks both the branch and the holder class to cast to. It has to agree
        // with getItemViewType's mapping, or the cast throws ClassCastException. A type string
        // with no branch here leaves the row unbound.
        Group_Chat_GetSet chat = mDataSet.get(position);
        if (chat.getType().equals("text")) {
            Chatviewholder chatviewholder =(Chatviewholder) holder;
            // Only rows from other users get a name, avatar and time here; the current user's rows
            // skip this block.
            if (!chat.getUser_id().equals(Variables.user_id)) {
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map map =userdata_map.get(chat.getUser_id());
                    chatviewholder.user_name.setText((String)(map.get("name")));
                    // Picasso scales the avatar to 50 by 50 pixels and shows the placeholder until
                    // the image arrives.
                    Picasso.with(context).load((String)map.get("user_pic")).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chatviewholder.user_image);
                }
                else{
                    chatviewholder.user_name.setText(chat.getUser_name());
                    Picasso.with(context).load(chat.getUser_pic()).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chatviewholder.user_image);
                }
                // gettime gives a 12-hour clock time, or an empty string when the timestamp cannot
                // be parsed.
                chatviewholder.time_txt.setText(gettime(chat.getTimestamp()));
            }

            chatviewholder.message.setText(chat.getMessage());
            // The date header shows on the first row and wherever the date differs from the
            // previous row. The first ten characters of the timestamp ("dd-MM-yyyy") are compared.
            // A row from the 5th after a row from the 4th gets a header, and so does a row from
            // the 5th of another month.
            if (position==0) {
                chatviewholder.datetxt.setVisibility(View.VISIBLE);
                chatviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            } else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    chatviewholder.datetxt.setVisibility(View.GONE);
                } else {
                    chatviewholder.datetxt.setVisibility(View.VISIBLE);
                    chatviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }
            // Text rows pass only the long-press listener, while image, gif, audio, video and pdf
            // rows pass both listeners.
            chatviewholder.bind(mDataSet.get(position),long_listener);
        }
        else if (chat.getType().equals("image")) {
            Chatimageviewholder chatimageholder =(Chatimageviewholder) holder;
            if(!chat.getUser_id().equals(Variables.user_id)){
                // Same sender lookup as for text rows: the map entry first, then the name and
                // picture saved on the message.
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map map =userdata_map.get(chat.getUser_id());
                    chatimageholder.user_name.setText((String)(map.get("name")));
                    Picasso.with(context).load((String)map.get("user_pic")).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chatimageholder.user_image);
                }
                else{
                    chatimageholder.user_name.setText(chat.getUser_name());
                    Picasso.with(context).load(chat.getUser_pic()).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chatimageholder.user_image);
                }
                chatimageholder.time_txt.setText(gettime(chat.getTimestamp()));
            }
            // The picture is scaled to 200 by 200 and center-cropped, so it fills the square
            // without stretching.
            Picasso.with(context).load(chat.getPic_url())
                    .placeholder(R.drawable.image_placeholder).resize(200,200).centerCrop()
                    .into(chatimageholder.chatimage);
            if (position==0) {
                chatimageholder.datetxt.setVisibility(View.VISIBLE);
                chatimageholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            } else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    chatimageholder.datetxt.setVisibility(View.GONE);
                } else {
                    chatimageholder.datetxt.setVisibility(View.VISIBLE);
                    chatimageholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }
            chatimageholder.bind(mDataSet.get(position),listener,long_listener);
        }
        else if (chat.getType().equals("audio")) {
            Chataudioviewholder chataudioviewholder=(Chataudioviewholder)holder;
            if(!chat.getUser_id().equals(Variables.user_id)){
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map map =userdata_map.get(chat.getUser_id());
                    chataudioviewholder.user_name.setText((String)(map.get("name")));
                    Picasso.with(context).load((String)map.get("user_pic")).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chataudioviewholder.user_image);
                }
                else{
                    chataudioviewholder.user_name.setText(chat.getUser_name());
                    Picasso.with(context).load(chat.getUser_pic()).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chataudioviewholder.user_image);
                }
                chataudioviewholder.time_txt.setText(gettime(chat.getTimestamp()));
            }


            // The bar first shows for the current user's own audio whose pic_url is still "none".
            // A stored download id checked below overrides this either way.
            if(chat.getUser_id().equals(Variables.user_id) && chat.getPic_url().equals("none")){
                chataudioviewholder.p_bar.setVisibility(View.VISIBLE);
            }
            else{
                chataudioviewholder.p_bar.setVisibility(View.GONE);
            }
            // download_pref maps a chat_id to a download id stored as text; an empty string means
            // no download is recorded.
            String downloadid = MainMenuActivity.download_pref.getString(chat.getChat_id(),"");
            if(!downloadid.equals("")){
                // Long.parseLong throws if the stored value is not a number. The status string
                // that comes back is compared against two status names.
                String status =  Functions.Check_Image_Status(context, Long.parseLong(downloadid));
                // Any status other than failed or successful keeps the bar showing.
                if(!status.equals("STATUS_FAILED") && !status.equals("STATUS_SUCCESSFUL")) {
                    chataudioviewholder.p_bar.setVisibility(View.VISIBLE);
                }
                else{
                    chataudioviewholder.p_bar.setVisibility(View.GONE);
                    // Finished downloads, whether failed or successful, are removed from the
                    // preferences so later binds skip the status query. commit writes the change
                    // synchronously.
                    MainMenuActivity.download_pref.edit().remove(chat.getChat_id()).commit();
                }
            }

            if (position==0) {
                chataudioviewholder.datetxt.setVisibility(View.VISIBLE);
                chataudioviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            } else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    chataudioviewholder.datetxt.setVisibility(View.GONE);
                } else {
                    chataudioviewholder.datetxt.setVisibility(View.VISIBLE);
                    chataudioviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }
            // Disabled on every bind, so a recycled holder never brings an enabled seek bar over
            // from another row.
            chataudioviewholder.seekBar.setEnabled(false);
            // The audio file is looked up by chat id as <chat_id>.mp3 in the Chatbuzz folder at
            // the root of external storage.
            final File fullpath=new File(Environment.getExternalStorageDirectory()+"/Chatbuzz/"+chat.chat_id+".mp3");
            if(fullpath.exists()) {
                // The duration comes from the file's metadata and is null when the metadata cannot
                // be read.
                String file_duration = getfileduration(Uri.parse(fullpath.getAbsolutePath()));
                chataudioviewholder.total_time.setText(file_duration);

            }else{
                // Clearing the text matters because a recycled holder would otherwise keep another
                // message's duration.
                chataudioviewholder.total_time.setText(null);
            }
            chataudioviewholder.bind(mDataSet.get(position),listener,long_listener);

        }
        else if (chat.getType().equals("gif")) {
            Chatimageviewholder chatimageholder =(Chatimageviewholder) holder;
            if(!chat.getUser_id().equals(Variables.user_id)){
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map map =userdata_map.get(chat.getUser_id());
                    chatimageholder.user_name.setText((String)(map.get("name")));
                    Picasso.with(context).load((String)map.get("user_pic")).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chatimageholder.user_image);
                }
                else{
                    chatimageholder.user_name.setText(chat.getUser_name());
                    Picasso.with(context).load(chat.getUser_pic()).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(chatimageholder.user_image);
                }
                chatimageholder.time_txt.setText(gettime(chat.getTimestamp()));
            }
            if (position==0) {
                chatimageholder.datetxt.setVisibility(View.VISIBLE);
                chatimageholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            } else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    chatimageholder.datetxt.setVisibility(View.GONE);
                } else {
                    chatimageholder.datetxt.setVisibility(View.VISIBLE);
                    chatimageholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }
            // The GIF address is built as gif_firstpart_chat, then pic_url, then
            // gif_secondpart_chat. DiskCacheStrategy.NONE keeps it out of Glide's disk cache, so
            // it is loaded again rather than read from disk.
            Glide.with(context).load( Variables.gif_firstpart_chat + chat.getPic_url() + Variables.gif_secondpart_chat).apply(
                    RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(chatimageholder.chatimage);
            chatimageholder.bind(mDataSet.get(position),listener,long_listener);
        }
        else if (chat.getType().equals("pdf")) {
            Chatdocumentviewholder viewholder = (Chatdocumentviewholder) holder;
            if(!chat.getUser_id().equals(Variables.user_id)){
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map map =userdata_map.get(chat.getUser_id());
                    viewholder.user_name.setText((String)(map.get("name")));
                    Picasso.with(context).load((String)map.get("user_pic")).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }
                else{
                    viewholder.user_name.setText(chat.getUser_name());
                    Picasso.with(context).load(chat.getUser_pic()).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }
                viewholder.time_txt.setText(gettime(chat.getTimestamp()));
            }

            // Same download check as for audio, but with no upload condition, so the bar is hidden
            // whenever no download id is stored.
            String downloadid = MainMenuActivity.download_pref.getString(chat.getChat_id(), "");
            if (!downloadid.equals("")) {
                String status = Functions.Check_Image_Status(context, Long.parseLong(downloadid));
                if (!status.equals("STATUS_FAILED") && !status.equals("STATUS_SUCCESSFUL")) {
                    viewholder.p_bar.setVisibility(View.VISIBLE);
                } else {
                    viewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(chat.getChat_id()).commit();
                }
            }
            else{
                viewholder.p_bar.setVisibility(View.GONE);
            }
            if (position==0) {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            } else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    viewholder.datetxt.setVisibility(View.GONE);
                } else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }
            viewholder.bind(mDataSet.get(position),listener,long_listener);

        }
        else if (chat.getType().equals("video")) {
            ChatVideoviewholder viewholder = (ChatVideoviewholder) holder;
            if(!chat.getUser_id().equals(Variables.user_id)){
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map map =userdata_map.get(chat.getUser_id());
                    viewholder.user_name.setText((String)(map.get("name")));
                    Picasso.with(context).load((String)map.get("user_pic")).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }
                else{
                    viewholder.user_name.setText(chat.getUser_name());
                    Picasso.with(context).load(chat.getUser_pic()).resize(50,50)
                            .placeholder(R.drawable.image_placeholder).into(viewholder.user_image);
                }
                viewholder.time_txt.setText(gettime(chat.getTimestamp()));
            }

            String downloadid = MainMenuActivity.download_pref.getString(chat.getChat_id(), "");
            if (!downloadid.equals("")) {
                String status = Functions.Check_Image_Status(context, Long.parseLong(downloadid));
                if (!status.equals("STATUS_FAILED") && !status.equals("STATUS_SUCCESSFUL")) {
                    viewholder.p_bar.setVisibility(View.VISIBLE);
                } else {
                    viewholder.p_bar.setVisibility(View.GONE);
                    MainMenuActivity.download_pref.edit().remove(chat.getChat_id()).commit();
                }
            }
            else{
                viewholder.p_bar.setVisibility(View.GONE);
            }
            if (position==0) {
                viewholder.datetxt.setVisibility(View.VISIBLE);
                viewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            } else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    viewholder.datetxt.setVisibility(View.GONE);
                } else {
                    viewholder.datetxt.setVisibility(View.VISIBLE);
                    viewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }

            // The video file is looked up as <chat_id>.mp4 in the same Chatbuzz folder that audio
            // uses.
            final File fullpath=new File(Environment.getExternalStorageDirectory()+"/Chatbuzz/"+chat.chat_id+".mp4");
            if(fullpath.exists()) {
                // Glide loads the local video file straight into the image view.
                Glide.with(context).load(Uri.fromFile(fullpath)).into(viewholder.chatimage);
            }else{
                // With no local file the view gets a plain black drawable, which also replaces any
                // thumbnail left from a recycled holder.
                ColorDrawable drawable = new
                        ColorDrawable(context.getResources().getColor(R.color.black));
                Glide.with(context).load(drawable).into(viewholder.chatimage);
            }
            viewholder.bind(mDataSet.get(position),listener,long_listener);
        }
        else if(chat.getType().equals("alert")){
            Alertviewholder alertviewholder =(Alertviewholder) holder;
            // Text color and background are set on every bind because alert and delete rows share
            // one holder type and can be recycled into each other.
            alertviewholder.message.setTextColor(Color.WHITE);
            alertviewholder.message.setBackground(context.getResources().getDrawable(R.drawable.d_round_blue_background));
            // Compares with the adapter's userid. The stored message is appended after "you " or
            // after the sender's name.
            if(userid.equals(chat.getUser_id())){
                alertviewholder.message.setText("you "+chat.getMessage());
            }
            else{
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map map =userdata_map.get(chat.getUser_id());
                    // If the map entry has no "name", string concatenation prints "null" in its
                    // place.
                    alertviewholder.message.setText(map.get("name") +" "+chat.getMessage());
                }
                else{
                    alertviewholder.message.setText(chat.getUser_name() +" "+chat.getMessage());
                }
            }

            if (position==0) {
                alertviewholder.datetxt.setVisibility(View.VISIBLE);
                alertviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            }
            else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    alertviewholder.datetxt.setVisibility(View.GONE);
                } else {
                    alertviewholder.datetxt.setVisibility(View.VISIBLE);
                    alertviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }
        }
        else if(chat.getType().equals("delete")){
            Alertviewholder alertviewholder =(Alertviewholder) holder;
            // Gray styling marks deleted messages, and the fixed wording below replaces the stored
            // message text entirely.
            alertviewholder.message.setTextColor(context.getResources().getColor(R.color.delete_message_text));
            alertviewholder.message.setBackground(context.getResources().getDrawable(R.drawable.d_round_gray_background_2));
            if(userid.equals(chat.getUser_id())){
                alertviewholder.message.setText("You  have delete this message");
            }
            else{
                if(userdata_map.containsKey(chat.getUser_id())){
                    Map admin_id_map =userdata_map.get(chat.getUser_id());
                    alertviewholder.message.setText(admin_id_map.get("name")+" have delete this message");
                }
                else{
                    alertviewholder.message.setText(chat.getUser_name()+" have delete this message");
                }
            }
            if (position==0) {
                alertviewholder.datetxt.setVisibility(View.VISIBLE);
                alertviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
            }
            else {
                Group_Chat_GetSet chat1 = mDataSet.get(position - 1);
                if (chat1.getTimestamp().substring(0,10).equals(chat.getTimestamp().substring(0,10))) {
                    alertviewholder.datetxt.setVisibility(View.GONE);
                } else {
                    alertviewholder.datetxt.setVisibility(View.VISIBLE);
                    alertviewholder.datetxt.setText(ChangeDate(chat.getTimestamp()));
                }
            }
        }
    }

    /**
     * Holder for alert and delete rows, which show only a message and a date header. It has no
     * bind method, so these rows get neither listener.
     */
    class Alertviewholder extends RecyclerView.ViewHolder{
        View view;
        TextView message,datetxt;
        public Alertviewholder(@NonNull View itemView) {
            super(itemView);
            this.view=itemView;
            message=(TextView) view.findViewById(R.id.message);
            this.datetxt=(TextView) view.findViewById(R.id.datetxt);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a "video" entry from the current user gives 10 and one from anyone else
        // gives 11. Any type string not listed here, "delete" included, falls to alert_message.
        Group_Chat_GetSet item = mDataSet.get(position);
        if(item.getType().equals("image")){
            if(item.getUser_id().equals(userid)){
                return my_picture_message;
            }
            else{
                return picture_message;
            }
        }
        else if(item.getType().equals("text")){
            if(item.getUser_id().equals(userid)){
                return my_text_message;
            }
            else{
                return text_message;
            }
        }
        else if(mDataSet.get(position).getType().equals("gif")){
            if(mDataSet.get(position).getUser_id().equals(userid)){
                return mygifimage;
            }
            else{
                return othergifimage;
            }
        }
        else if(mDataSet.get(position).getType().equals("audio")){
            if(mDataSet.get(position).getUser_id().equals(userid)){
                return my_audio_message;
            }
            else{
                return other_audio_message;
            }
        }
        else if(mDataSet.get(position).getType().equals("video")){
            if(mDataSet.get(position).getUser_id().equals(userid)){
                return my_video_message;
            }
            else{
                return other_video_message;
            }
        }
        else if(mDataSet.get(position).getType().equals("pdf")){
            if(mDataSet.get(position).getUser_id().equals(userid)){
                return my_document_message;
            }
            else{
                return other_document_message;
            }
        }
        else{
            return alert_message;
        }
    }
    /**
     * Receives the row's message and the clicked view; it is passed to holder bind methods for
     * media rows only.
     */
    public interface OnItemClickListener {
        void onItemClick(Group_Chat_GetSet item, View view);
    }
    /**
     * Receives the row's message and the long-pressed view; it is passed to the bind method of
     * every holder except Alertviewholder.
     */
    public interface OnLongClickListener {
        void onLongclick(Group_Chat_GetSet item, View view);
    }
    /**
     * Returns "Today" when the timestamp's day of the month equals today_day, and "Yesterday" when
     * it is one less, both only in today's month and year. For example, with today_day 12, a day
     * of 12 gives "Today" and 11 gives "Yesterday". Any other date is formatted as abbreviated
     * month, day and year.
     */
    public String ChangeDate(String date) {
        // d stays null if parsing fails, and it is only read in the last branch.
        Date d = null;
        try {
            d = Variables.df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The day number comes from the first two characters, so the timestamp has to start with a
        // two-digit day, or parseInt throws.
        int chatday=Integer.parseInt(date.substring(0,2));
        // Compares the text from index 2 onward against the stored "-MM-yyyy" without building a
        // substring.
        boolean this_month=date.startsWith(today_month_year,2);
        if(today_day==chatday && this_month){
            return "Today";
        }
        else if((today_day-chatday)==1 && this_month){
            return "Yesterday";
        }
        else {
            // MMM uses the default locale's short month name, and the parts are joined with
            // hyphens.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
            String dateformat = sdf.format(d);
            return dateformat;
        }
    }
    /**
     * Parses with Variables.df and prints hours on a 12-hour clock with an AM/PM marker, so 14:05
     * gives "02:05 PM" in an English locale; on a parse failure it returns an empty string.
     */
    public String gettime(String date){
        try {
            Date d=Variables.df.parse(date);
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            String dateformat = sdf.format(d);
            return dateformat;
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Reads the duration in milliseconds through MediaMetadataRetriever and formats it as minutes
     * and seconds. Any exception along the way makes it return null.
     */
    public String getfileduration(Uri uri){
        try{
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(context, uri);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mmr.release();
            // A missing duration leaves durationStr null, and parseInt then throws
            // NumberFormatException, which the catch turns into null.
            int file_duration=Integer.parseInt(durationStr);
            // For 125000 ms: 125000 / 1000 is 125 seconds, and 125 % 60 gives 5.
            long second = (file_duration / 1000) % 60;
            // Continuing that example, 125000 / 60000 is 2, so the result is "02:05". Hours are
            // dropped by the % 60, so 3725000 ms also shows "02:05".
            long minute = (file_duration / (1000 * 60)) % 60;
            String file_time_duration1 = String.format("%02d:%02d", minute, second);
            return file_time_duration1;
        }
        catch (Exception e){
            return null;
        }
    }
}
