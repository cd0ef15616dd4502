package com.dorvovex.Chatbuzz.Main_Menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dorvovex.Chatbuzz.Calling.CallingService;
import com.dorvovex.Chatbuzz.R;
import com.dorvovex.Chatbuzz.Variables;

/**
 * The start. Loads the signed-in user from the preferences, starts CallingService so calls can
 * come in, and shows the home in mainmenuFragment, where the other screens open too.
 */
public class MainMenuActivity extends AppCompatActivity {

    // Edit_Profile_Activity writes the changed name and picture through this.
    public static SharedPreferences sharedPreferences;
    // chat_id -> download id of the group chat files being downloaded.
    public static SharedPreferences download_pref;

    MainMenuFragment mainMenuFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        sharedPreferences = getSharedPreferences(Variables.shared_pref_name, MODE_PRIVATE);
        download_pref = getSharedPreferences("download_pref", MODE_PRIVATE);

        Variables.user_id = sharedPreferences.getString(Variables.u_id, "");
        Variables.user_name = sharedPreferences.getString(Variables.u_name, "");
        Variables.user_pic = sharedPreferences.getString(Variables.u_pic, "");

        startService(new Intent(this, CallingService.class));

        if (savedInstanceState == null) {
            mainMenuFragment = new MainMenuFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainmenuFragment, mainMenuFragment).commit();
        } else {
            // The home was the first fragment added, and the manager restored it.
            mainMenuFragment = (MainMenuFragment) getSupportFragmentManager().getFragments().get(0);
        }
    }

    /**
     * Opens a screen in mainmenuFragment over the current one, with the same animations and back
     * stack as Search_User_F.chatFragment, so Back returns to the screen it came from.
     */
    public static void Open_Fragment(FragmentActivity activity, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        transaction.addToBackStack(null);
        transaction.replace(R.id.mainmenuFragment, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The home pops its own child screens first; screens opened over it are popped by the
        // default.
        if (!mainMenuFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
