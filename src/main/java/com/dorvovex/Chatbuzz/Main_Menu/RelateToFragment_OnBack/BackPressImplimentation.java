package com.dorvovex.Chatbuzz.Main_Menu.RelateToFragment_OnBack;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Back handling for one fragment's child screens: the top child gets the first say, otherwise the
 * child back stack is popped.
 */
public class BackPressImplimentation implements OnBackPressListener {

    private Fragment parentFragment;

    public BackPressImplimentation(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();

        // Nothing was pushed over this fragment, so the press is left to the caller.
        if (childFragmentManager.getBackStackEntryCount() == 0) {
            return false;
        }

        List<Fragment> children = childFragmentManager.getFragments();
        Fragment top_child = children.get(children.size() - 1);
        if (top_child instanceof OnBackPressListener
                && ((OnBackPressListener) top_child).onBackPressed()) {
            return true;
        }

        childFragmentManager.popBackStackImmediate();
        return true;
    }
}
