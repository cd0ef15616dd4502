/*
 * A fragment base class that answers back presses by delegating to a new BackPressImplimentation
 * built around itself and returning its result.
 */
package com.dorvovex.Chatbuzz.Main_Menu.RelateToFragment_OnBack;

import androidx.fragment.app.Fragment;

public class RootFragment extends Fragment implements OnBackPressListener{

    @Override
    public boolean onBackPressed() {
        return new BackPressImplimentation(this).onBackPressed();
    }
}
