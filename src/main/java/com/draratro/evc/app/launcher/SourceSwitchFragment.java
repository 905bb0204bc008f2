/*
 * Switches the content area between sources, each identified by an int type. d(Bundle) builds
 * entries from one pair of tables, choosing the alternate pair, which adds type 3, when
 * LauncherManager has an item of type 7. showSource looks up fragments by the full name of the
 * primary class. It removes the previous source's fragment when the primary class changes, then
 * either adds a fragment made by h.a into R.id.component_container or updates the existing one.
 * The chosen type is kept in sourceType and written through k() under "SRC_TYPE"; setSource is the
 * public entry, and y() shows the stored type again.
 */
package com.draratro.evc.app.launcher;

import android.os.Bundle;
import android.support.v4.a.h;
import android.support.v4.a.r;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratro.evc.app.launcher.volume.BaseVolumeFragment;
import com.draratro.evc.app.launcher.actionbar.ActionBarFragmentActivity;
import com.draratro.evc.app.launcher.nowplaying.TandemCdActivity;
import com.draratro.evc.app.launcher.fragment.MainContainerFragment;
import com.draratro.evc.app.launcher.fragment.PrimaryNavigator;
import com.draratro.evc.app.launcher.fragment.ScreenOneHost;
import com.draratro.evc.app.launcher.fragment.ScreenSwitcher;
import com.draratro.evc.app.launcher.fragment.ScreenTwoHost;
import com.draratro.evc.app.launcher.fragment.SecondaryNavigator;
import com.draratro.evc.app.launcher.call.BTPhoneActivity;
import com.draratro.evc.app.launcher.call.CallMenuFragment;
import com.draratro.evc.app.launcher.tandem.ExtraControllerFragment;
import com.draratro.evc.app.launcher.tandem.MainControllerFragment;
import com.draratro.evc.app.launcher.tandem.TandemFragmentImpl;
import com.draratro.evc.app.launcher.tandem.TandemMainFragment;
import com.draratro.evc.app.launcher.tandem.TandemMainFragment2;
import com.draratro.evc.app.launcher.util.Logger;
import com.draratro.evc.app.launcher.volume.VolumeFragment;
import com.draratro.evc.app.launcher.escape.ServiceScreen;
import com.draratro.evc.app.launcher.sxm.SxmFragment;

import java.util.ArrayList;

public class SourceSwitchFragment extends h
{
	private String tag = getClass().getSimpleName();
	
	/**
	 * Built in d(Bundle); findEntryIndex, and every method that calls it, needs this list to be
	 * non-null.
	 */
	ArrayList<SourceEntry> entries;

	// {source type, title string id}
	int[][] defaultIds = {
			{0 , R.string.component_fragment_title_preview},
			{1 , R.string.component_fragment_title_am},
			{2 , R.string.component_fragment_title_phone},
			{4 , R.string.component_fragment_title_ipod},
			{5 , R.string.component_fragment_title_aux},
			{6 , R.string.component_fragment_title_media},
			{7 , R.string.component_fragment_title_controller_extra},
			{8 , R.string.component_fragment_title_epg},
			{9 , R.string.component_fragment_title_ipod_for_china},
			{10, R.string.component_fragment_title_bluetooth},
			{11, R.string.component_fragment_title_iot},
			{12, R.string.component_fragment_title_pandora},
			{13, R.string.component_fragment_title_preview},
			{14, R.string.app_name_volume},
	};
	
	/**
	 * Same as defaultIds plus a type 3 row. Row j here pairs with row j of altClasses, so
	 * inserting a row means inserting into both tables at the same position.
	 */
	int[][] altIds =
	{
		{0 , R.string.component_fragment_title_preview},
		{1 , R.string.component_fragment_title_am},
		{2 , R.string.component_fragment_title_phone},
		{3 , R.string.component_fragment_title_siriusxm},
		{4 , R.string.component_fragment_title_ipod},
		{5 , R.string.component_fragment_title_aux},
		{6 , R.string.component_fragment_title_media},
		{7 , R.string.component_fragment_title_controller_extra},
		{8 , R.string.component_fragment_title_epg},
		{9 , R.string.component_fragment_title_ipod_for_china},
		{10, R.string.component_fragment_title_bluetooth},
		{11, R.string.component_fragment_title_iot},
		{12, R.string.component_fragment_title_pandora},
		{13, R.string.component_fragment_title_preview},
		{14, R.string.app_name_volume},
	};

	// {primary class, secondary class}, row by row matching the id arrays
	Class<?>[][] defaultClasses = {
			{MainContainerFragment.class, SecondaryNavigator.class},
			{TandemCdActivity.class     , null        },
			{MainControllerFragment.class, TandemMainFragment.class},
			{VolumeFragment.class       , null        },
			{BTPhoneActivity.class      , null        },
			{MainControllerFragment.class, ExtraControllerFragment.class},
			{MainControllerFragment.class, TandemFragmentImpl.class },
			{MainControllerFragment.class, TandemMainFragment2.class },
			{MainContainerFragment.class, ScreenSwitcher.class },
			{MainContainerFragment.class, PrimaryNavigator.class},
			{CallMenuFragment.class,	null       },
			{MainContainerFragment.class, ScreenTwoHost.class },
			{MainContainerFragment.class, ScreenOneHost.class},
			{ServiceScreen.class,	null       }
	};
	
	/**
	 * One row longer than defaultClasses, with SxmFragment at row 3 to match type 3 in altIds.
	 */
	Class<?>[][] altClasses =
	{
		{MainContainerFragment.class, SecondaryNavigator.class},
		{TandemCdActivity.class     , null        },
		{MainControllerFragment.class, TandemMainFragment.class},
		{SxmFragment.class          , null        },
		{VolumeFragment.class       , null        },
		{BTPhoneActivity.class      , null        },
		{MainControllerFragment.class, ExtraControllerFragment.class},
		{MainControllerFragment.class, TandemFragmentImpl.class },
		{MainControllerFragment.class, TandemMainFragment2.class },
		{MainContainerFragment.class, ScreenSwitcher.class },
		{MainContainerFragment.class, PrimaryNavigator.class},
		{CallMenuFragment.class,	null       },
		{MainContainerFragment.class, ScreenTwoHost.class },
		{MainContainerFragment.class, ScreenOneHost.class},
		{ServiceScreen.class,	null       }
	};
    /**
     * The type currently shown; showSource compares it with the requested type to decide whether
     * the old fragment must go.
     */
    private int sourceType = 0;

    /**
     * A linear search by type is needed because types skip values and are not row indexes; in the
     * default tables, type 4 sits at row 3. Returns -1 when no entry matches.
     */
    private int findEntryIndex(int type) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

	private void showSource(int type)
	{
        // The type is written under SRC_TYPE before it is checked, so even an unknown type is
        // stored.
        k().putInt("SRC_TYPE", type);
        final int index = findEntryIndex(type);
        if (index == -1) {
            return;
        }

		android.support.v4.a.m fm = q();

        r transaction = null;
        // The old fragment is removed only when the simple name of the primary class changes.
        // Example: default types 2 and 6 both use MainControllerFragment, so switching between
        // them keeps the fragment and only its target class changes below.
        if (sourceType != type) {
            int previousIndex = findEntryIndex(sourceType);
            if (previousIndex != -1) {
                final SourceEntry sourceEntry = entries.get(previousIndex);
                final SourceEntry sourceEntryNew = entries.get(index);
                h fragment = fm.a(sourceEntry.primaryClass.getName());
                if (fragment != null) {
                    if (!sourceEntryNew.primaryClass.getSimpleName().equals(sourceEntry.primaryClass.getSimpleName())) {
                        transaction = fm.a();
                        transaction.a(fragment);
                        transaction.c();
                        // The old screen's title goes with it; the new screen writes its own.
                        View titles = ((ActionBarFragmentActivity) n()).getSupportActionBar().getCustomView();
                        for (int id : new int[] {R.id.simple_action_bar_title, R.id.action_bar_title, R.id.actionbar_title, R.id.header_name}) {
                            ((TextView) titles.findViewById(id)).setText("");
                        }
                    }
                }
            }
        }

		{
			if (!v()) 
			{
                final SourceEntry sourceEntry = entries.get(index);
				h fragment = fm.a(sourceEntry.primaryClass.getName());
				if(fragment==null)
				{
                    transaction = fm.a();
                    // The tag is the full name of the primary class, the same key used for lookups
                    // here, in z() and when the old fragment is removed.
                    h newFragment = h.a(this.n(), sourceEntry.primaryClass.getName());
					Logger.error(tag,"setPlayView Fragment="+newFragment.toString());
					// A primary fragment that is not a ServiceImageFragment is passed over through
					// the swallowed ClassCastException.
					try {
						 ((ServiceImageFragment)newFragment).setTargetClass(sourceEntry.secondaryClass);
					   } catch(NullPointerException npex) {
					   } catch(ClassCastException cce) {
					   }
					transaction.b(R.id.component_container, newFragment, sourceEntry.primaryClass.getName());
                    transaction.c();
				}
				else
				{
					transaction = fm.a();
					// An existing fragment goes through d(fragment) only when u() is true, and
					// then receives the new secondary class.
					if (fragment.u()) {
						transaction.d(fragment);
                        transaction.c();
                    }
					try {
						 ((ServiceImageFragment)fragment).setTargetClass(sourceEntry.secondaryClass);
					   } catch(NullPointerException npex) {
					   } catch(ClassCastException cce) {
					   }
				}
			}
		}	
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_source_switch, container, false);
	}

	public void setSource(int type, String name)
	{
        k().putInt("SRC_TYPE", type);
        if (findEntryIndex(type) == -1) {
			return;
		}
		
		// showSource must run before sourceType is updated, because it reads the old value to find
		// the fragment to remove. Asking again for the current type does nothing.
		if (sourceType != type)
		{
			showSource(type);
			sourceType = type;
		}
	}

	class SourceEntry
	{
		public SourceEntry(int type, Class<?> primaryClass, Class<?> secondaryClass, int layoutId)
		{
			this.type           = type;
			this.primaryClass   = primaryClass;
			this.secondaryClass = secondaryClass;
			this.layoutId       = layoutId;
		}
		
		int type;
		Class<?> primaryClass;
		Class<?> secondaryClass;
		int layoutId;
	}

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Restores the selected type from saved state when there is one; d(Bundle) also assigns
        // sourceType, from k().
        if(savedInstanceState!=null)
        {
            sourceType=savedInstanceState.getInt("SRC_TYPE", 0);
        }
    }

    @Override
    public void a(Menu menu, MenuInflater inflater)
    {
        super.a(menu, inflater);
        inflater.inflate(R.menu.source_switch_menu, menu);
    }

    public int getSourceType()
    {
        return sourceType;
    }

    @Override
	public void c(boolean hidden) {
		super.c(hidden);
        Logger.error(tag,toString()+"onHiddenChanged " + Boolean.toString(hidden) + " isHedden = " + Boolean.toString(w()));
    }

    @Override
    public void d(Bundle savedInstanceState)
    {
        super.d(savedInstanceState);
        entries = new ArrayList<SourceEntry>();

        SourceEntry source_switcher;
        // The choice of tables depends on whether LauncherManager reports an item of type 7; the
        // alternate tables add the type 3 row.
        if (LauncherManager.getInstance(n()).getItemByType(7) != null) {
            for(int j = 0; j<altIds.length; j++)
            {
                source_switcher = new SourceEntry(altIds[j][0], altClasses[j][0], altClasses[j][1], altIds[j][1]);
                entries.add(source_switcher);
            }
        } else {
            for(int j = 0; j<defaultIds.length; j++)
            {
                source_switcher = new SourceEntry(defaultIds[j][0], defaultClasses[j][0], defaultClasses[j][1], defaultIds[j][1]);
                entries.add(source_switcher);
            }
        }
        // Reads back the value that showSource and setSource write under SRC_TYPE, defaulting to
        // 0, which is the first row in both tables.
        sourceType = k().getInt("SRC_TYPE", 0);
	}

    @Override
	public void y() {
		super.y();
        // Runs showSource each time with sourceType unchanged, so no fragment is removed and only
        // the current fragment is added or updated.
        e(true);
		this.showSource(sourceType);
	}

    @Override
    public void z() {
        super.z();
        final int index = findEntryIndex(sourceType);
        // Nothing to do if the stored type has no entry.
        if (index < 0 || index >= entries.size()) {
            return;
        }
        final SourceEntry current = entries.get(index);

        final android.support.v4.a.m fm = q();

        h fragment = fm.a(current.primaryClass.getName());
        try
        {
            // If fragment is null, fragment.u() throws NullPointerException, which is caught and
            // printed. Otherwise the transaction runs only when u() is false, and a(fragment) is
            // applied only when v() is true.
            if(!fragment.u())
            {

                final r transaction = fm.a();
                if (v()) {
                    transaction.a(fragment);
                }
                transaction.c();
            }
        }  catch (NullPointerException e)
        {
            e.printStackTrace();
        }

    }
}
