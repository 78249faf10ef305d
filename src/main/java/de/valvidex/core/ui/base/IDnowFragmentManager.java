/*
 * Static helpers that find, hide and show fragments on an IDnowBaseActivity, tagging each fragment
 * with its class's simple name so that lookups work by class. The shorter showFragment overloads
 * fill in defaults: no args, back stack on, no animations, and ViewIds.fragmentContainer. Every
 * overload ends in the seven-argument version. That version either creates a new instance by
 * reflection or reuses the one already stored under the tag, then places it in the container by
 * adding or replacing.
 */
package de.valvidex.core.ui.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.valvidex.render.ViewIds;

public class IDnowFragmentManager {

    /**
     * The cast is unchecked, so the caller's T must match the fragment stored under the tag;
     * otherwise a ClassCastException appears at the call site. Returns null when no fragment
     * carries that tag.
     */
    public static <T extends Fragment> T findFragment(IDnowBaseActivity activity, Class<? extends Fragment> clz) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(clz.getSimpleName());
    }

    public static void hideFragment(IDnowBaseActivity activity, Class<? extends Fragment> fragment) {

        String fragmentTag = fragment.getSimpleName();

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final Fragment fragmentInstance = fragmentManager.findFragmentByTag(fragmentTag);

        // Does nothing when no fragment carries the tag.
        if (fragmentInstance != null) {
            fragmentManager.r().p(fragmentInstance).j();
        }
    }

    public static void showFragment(IDnowBaseActivity activity, Class<? extends Fragment> fragment) {
        showFragment(activity, fragment, null);
    }

    public static void showFragment(IDnowBaseActivity activity, Class<? extends Fragment> fragment, Bundle args) {
        showFragment(activity, fragment, args, true, 0, 0);
    }

    public static void showFragment(IDnowBaseActivity activity, Class<? extends Fragment> fragment, Bundle args, boolean addToBackStack) {
        showFragment(activity, fragment, args, addToBackStack, 0, 0);
    }

    public static void showFragment(IDnowBaseActivity activity, Class<? extends Fragment> fragment, Bundle args, boolean addToBackStack,
                                    int in, int out) {
       showFragment(activity, ViewIds.fragmentContainer, fragment, args, addToBackStack, in, out);
    }

    public static void showFragment(IDnowBaseActivity activity, int container, Class<? extends Fragment> fragment, Bundle args,
                                    boolean addToBackStack, int in, int out) {

        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.r();

        // When addToBackStack is true, this tag also names the back-stack entry on the
        // new-instance path.
        final String fragmentTag = fragment.getSimpleName();
        Fragment fragmentInstance = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragmentInstance == null) {
            // Custom animations are set only when both resource ids are positive. The defaults of
            // 0 and 0 leave the transaction without them.
            if (in > 0 && out > 0) {
                transaction.setCustomAnimations(in, out);
            }

            try {
                // Reflection requires a public no-argument constructor. Any failure here or in the
                // commit is rethrown wrapped in a RuntimeException.
                fragmentInstance = fragment.newInstance();

                if (args != null) fragmentInstance.setArguments(args);

                // With addToBackStack, the fragment is added on top of whatever the container
                // already holds. Without it, the fragment replaces the container's contents.
                if (addToBackStack) {
                    transaction.c(container, fragmentInstance, fragmentTag)
                            .h(fragmentTag)
                            .j();
                } else {
                    transaction.r(container, fragmentInstance, fragmentTag)
                            .j();
                }

            } catch (Throwable t) {
                throw new RuntimeException(t);
            }
        } else {
            // Reused fragments have their existing Bundle cleared and refilled in place. If the
            // fragment was created without a Bundle, getArguments() is null and new args are
            // dropped, because setArguments is not called on this path.
            if (args != null) {
                if (fragmentInstance.getArguments() != null) {
                    fragmentInstance.getArguments().clear();
                    fragmentInstance.getArguments().putAll(args);
                }
            } else if (fragmentInstance.getArguments() != null) {
                fragmentInstance.getArguments().clear();
            }

            if (addToBackStack) {
                // Take the existing instance out first, then add it again on top.
                fragmentManager.r().p(fragmentInstance).w(0).l();
                // These animations go on the transaction created at the top of the method, not on
                // the one that just took the instance out.
                if (in > 0 && out > 0) {
                    transaction.setCustomAnimations(in, out);
                }

                // The same instance goes back in under the same tag, so later findFragment calls
                // still find it with its state.
                transaction.c(container, fragmentInstance, fragmentTag)
                        .w(FragmentTransaction.TRANSIT_FRAGMENT_FADE).j();
            } else {

                if (in > 0 && out > 0) {
                    transaction.setCustomAnimations(in, out);
                }

                // Without the back stack, the reused instance keeps its state and replaces
                // whatever the given container holds.
                transaction.r(container, fragmentInstance, fragmentTag)
                        .w(FragmentTransaction.TRANSIT_FRAGMENT_FADE).j();
            }
        }
    }

}
