/*
 * Shows, finds and removes fragments in an IDnowBaseActivity, using each fragment class's simple
 * name as its tag so that all three operations look up the same instance. The showFragment
 * overloads narrow down to the container-aware version and fill in defaults: no bundle, root mode,
 * no animations and ViewIds.fragmentContainer. When no tagged fragment exists, a new one is
 * created through reflection. When one already exists, it is reused with its arguments refreshed
 * and then re-added or replaced.
 */
package de.valvidex.core.presentation.base;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.res.ViewIds;

public abstract class IDnowFragmentManager
{
    public static <T extends Fragment> T findFragment( IDnowBaseActivity idnowBaseActivity, Class<? extends Fragment> classOfFrag )
    {
        FragmentManager fm = idnowBaseActivity.getSupportFragmentManager();
        // The cast is unchecked: the caller's T must match the class stored under that tag, and
        // the result is null when nothing carries the tag.
        return (T)fm.findFragmentByTag( classOfFrag.getSimpleName() );
    }


    public static void hideFragment
            (
                    IDnowBaseActivity idnowBaseActivity,
                    Class<? extends Fragment> classOfFrag
            )
    {
        String fragmentTag = classOfFrag.getSimpleName();
        FragmentManager fm = idnowBaseActivity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag( fragmentTag );

        if ( fragment != null )
        {
            // The fragment is removed, not merely hidden, and the transaction runs asynchronously
            // after commit. If no fragment carries the tag, nothing happens.
            fm.beginTransaction().remove( fragment ).commit();
        }
    }

    public static void showFragment
            (
                    IDnowBaseActivity idnowBaseActivity,
                    Class<? extends Fragment> classOfFrag
            )
    {
        // This overload uses no bundle, root mode and no animations.
        showFragment( idnowBaseActivity, classOfFrag, null );
    }



    public static void showFragment
            (
                    IDnowBaseActivity idnowBaseActivity,
                    Class<? extends Fragment> classOfFrag,
                    Bundle bundle
            )
    {
        showFragment( idnowBaseActivity, classOfFrag, bundle, true, 0, 0 );
    }


    public static void showFragment
            (
                    IDnowBaseActivity idnowBaseActivity,
                    Class<? extends Fragment> classOfFrag,
                    Bundle bundle,
                    boolean isRoot,
                    int enterAnim,
                    int exitAnim
            )
    {
        // The default container is ViewIds.fragmentContainer.
        showFragment( idnowBaseActivity, ViewIds.fragmentContainer, classOfFrag, bundle, isRoot, enterAnim, exitAnim );
    }

    public static void showFragment
            (
                    IDnowBaseActivity idnowBaseActivity,
                    Class<? extends Fragment> classOfFrag,
                    Bundle bundle,
                    boolean isRoot
            )
    {
        showFragment( idnowBaseActivity, classOfFrag, bundle, isRoot, 0, 0 );
    }

    // So we can select to show fragments first on erster container or second ...
    public static void showFragment
            (
                    IDnowBaseActivity idnowBaseActivity,
                    @IdRes int containerId,
                    Class<? extends Fragment> classOfFrag,
                    Bundle bundle,
                    boolean isRoot,
                    int enterAnim,
                    int exitAnim
            )
    {
        FragmentManager fm = idnowBaseActivity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String fragmentTag = classOfFrag.getSimpleName();
        Fragment frag = fm.findFragmentByTag( fragmentTag );

        if ( frag == null )
        {
            // Animations are applied only when both ids are positive, so the default 0 values mean
            // no custom animation.
            if ( enterAnim > 0 && exitAnim > 0 )
            {
                ft.setCustomAnimations( enterAnim, exitAnim );
            }

            try
            {
                // newInstance requires a public no-argument constructor. Any failure while
                // creating or committing is rethrown as an unchecked RuntimeException.
                frag = classOfFrag.newInstance();

                if ( bundle != null )
                {
                    frag.setArguments( bundle );
                }


                if ( isRoot )
                {
                    // Root mode adds the fragment on top and pushes it onto the back stack under
                    // its tag. Otherwise it replaces the container content without any back-stack
                    // entry.
                    ft.add( containerId, frag, fragmentTag ).addToBackStack( fragmentTag ).commit();
                }
                else
                {
                    ft.replace( containerId, frag, fragmentTag ).commit();
                }
                return;
            }
            catch ( Throwable t )
            {
                throw new RuntimeException( t );
            }
        }
        else if ( bundle != null )
        {
            // The existing arguments bundle is refilled in place. If the fragment never had
            // arguments, the new bundle is not applied.
            if ( frag.getArguments() != null )
            {
                frag.getArguments().clear();
                frag.getArguments().putAll( bundle );
            }
        }
        else if ( frag.getArguments() != null )
        {
            // With no bundle given, any previous arguments are emptied, so a reused fragment never
            // keeps stale values.
            frag.getArguments().clear();
        }

        if ( isRoot )
        {
            // Remove the existing instance first, then add it again
            ft.remove( frag ).setTransition( 0 ).commitNow();

            if ( enterAnim > 0 && exitAnim > 0 )
            {
                ft.setCustomAnimations( enterAnim, exitAnim );
            }

            ft.add( containerId, frag, fragmentTag ).setTransition( 4099 ).commit();
        }
        else
        {
            if ( enterAnim > 0 && exitAnim > 0 )
            {
                ft.setCustomAnimations( enterAnim, exitAnim );
            }

            ft.replace( containerId, frag, fragmentTag ).setTransition( 4099 ).commit();
        }
    }
}
