/*
 * Describes one app shortcut: a label, a target package and class, an icon type, and a bit set of
 * capability flags (1 navigate, 2 media, 4 search, 8 contacts), plus enabled and selected states.
 * Flag bits convert to and from the localized names in the shortcut_flags_array resource, whose
 * entries run in the order media, navigate, search, contacts rather than in bit order. getIcon
 * picks a bundled drawable by icon type, or for type 9 loads the target activity's own icon. The
 * can* methods ask the PackageManager whether the target package has an activity that answers the
 * intent each flag implies.
 */
package com.draratro.evc.app.launcher;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShortcutInfo {
	private String label = null;
	/**
	 * 255 has no case in getIcon, so a shortcut built with the default constructor has no icon.
	 */
	private int iconType = 255;
	private boolean enabled = false;
	private boolean selected = false;
	private int flags = 0;

	private String className = null;
	private String packageName = null;

	public ShortcutInfo() {
		label = new String();
		iconType = 255;
		className = new String();
		packageName = new String();
		enabled = false;
		selected = false;
		flags = 0;
	}

	/**
	 * Null strings become empty ones, so the getters and equals never see null from this
	 * constructor; enabled, selected and flags start cleared.
	 */
	public ShortcutInfo(String label, String packageName, String className, int iconType) {
		if (label != null) {
			this.label = new String(label);
		} else {
			this.label = new String();
		}
		this.iconType = iconType;
		if (className != null) {
			this.className = new String(className);
		} else {
			this.className = new String();
		}
		if (packageName != null) {
			this.packageName = new String(packageName);
		} else {
			this.packageName = new String();
		}
		enabled = false;
		selected = false;
		flags = 0;
	}
	
	public ShortcutInfo(String label, String packageName, String className, int iconType, boolean enabled) {
		if (label != null) {
			this.label = new String(label);
		} else {
			this.label = new String();
		}
		this.iconType = iconType;
		if (className != null) {
			this.className = new String(className);
		} else {
			this.className = new String();
		}
		if (packageName != null) {
			this.packageName = new String(packageName);
		} else {
			this.packageName = new String();
		}
		this.enabled = enabled;
		selected = false;
		flags = 0;
	}

	/**
	 * Handles nulls the same way as the shorter constructors, and is the only constructor that
	 * sets flags directly.
	 */
	public ShortcutInfo(String label, String packageName, String className, int iconType, boolean enabled, int flags) {
		if (label != null) {
			this.label = new String(label);
		} else {
			this.label = new String();
		}
		this.iconType = iconType;
		if (className != null) {
			this.className = new String(className);
		} else {
			this.className = new String();
		}
		if (packageName != null) {
			this.packageName = new String(packageName);
		} else {
			this.packageName = new String();
		}
		this.enabled = enabled;
		selected = false;
		this.flags = flags;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public int getIconType() {
		return iconType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;		
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public void setSelected(boolean value) {
		this.selected = value;		
	}
	
	public int getFlags() {
		return flags;		
	}

	public ArrayList<String> getFlagLabels(Context context) {
		ArrayList<String> list = new ArrayList<String>();		
		// With no bits set the list stays empty. Otherwise names are added in array order; for
		// example flags 5 (navigate and search) gives array entries 1 and 2.
		if (hasNoFlags() == false) {
			if (hasMediaFlag()) {
				list.add(context.getResources().getStringArray(R.array.shortcut_flags_array)[0]);
			}		
			if (hasNavigateFlag()) {
				list.add(context.getResources().getStringArray(R.array.shortcut_flags_array)[1]);
			}
			if (hasSearchFlag()) {
				list.add(context.getResources().getStringArray(R.array.shortcut_flags_array)[2]);
			}
			if (hasContactsFlag()) {
				list.add(context.getResources().getStringArray(R.array.shortcut_flags_array)[3]);
			}
		}
		return list;
	}

	public void setFlagsFromLabels(Context context, ArrayList<String> list) {
		// Builds the bits afresh and replaces the old flags. Names that match no array entry are
		// ignored and repeats do no harm; for example entries 0 and 3 give 2 | 8 = 10.
		String[] labels = context.getResources().getStringArray(R.array.shortcut_flags_array);
		int flags = 0;		
		Iterator<String> iterator = list.iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			if (labels[0].equals(next)) {
				flags |= 2;
			} else {
				if (labels[1].equals(next)) {
					flags |= 1;
				} else {
					if (labels[2].equals(next)) {
						flags |= 4;
					} else {
						if (labels[3].equals(next)) {
							flags |= 8;			
						}
					}
				}
			}
		}
		
		setFlags(flags);
	}

	/**
	 * Expects a single bit value or 0, where 0 asks whether no flags are set. Any other value,
	 * such as 3, returns false.
	 */
	public boolean supportsFlag(int flag) {
		boolean rc = false;
		switch(flag) {
		case 0:
			rc = hasNoFlags();
			break;
		case 1:
			rc = hasNavigateFlag();
			break;
		case 2:
			rc = hasMediaFlag();
			break;
		case 4:
			rc = hasSearchFlag();
			break;
		case 8:
			rc = hasContactsFlag();
			break;
		}
		return rc;
	}

	@Override
	public boolean equals(Object o) {
		// Two shortcuts are equal when package, class and label all match; flags, icon type and
		// states are not compared.
		boolean rc = super.equals(o);
		if(o instanceof ShortcutInfo) {
			ShortcutInfo shortcut = (ShortcutInfo) o;
			if (this.packageName.equals(shortcut.getPackageName()) == true) {
				if (this.className.equals(shortcut.getClassName()) == true) {
					if (this.label.equals(shortcut.getLabel()) == true) {
						rc = true;
					}
				}
			}
		}
		return rc;
	}

	public Drawable getIcon(Context context) {
		Drawable rc = null;
		Resources res = context.getResources();
		// Each case returns a bundled drawable, except 9, which loads the target activity's icon.
		// Icon types without a case, such as 2, 16 and 255, yield null.
		switch(iconType) {
		case 0:
		case 17:
		case 18:
			rc = res.getDrawable(2131165391);
			break;
		case 1:
			rc = res.getDrawable(2131165392);
			break;
		case 3:
			rc = res.getDrawable(2131165382);
			break;
		case 4:
			rc = res.getDrawable(2131165376);
			break;
		case 5:
			rc = res.getDrawable(2131165391);
			break;
		case 6:
			rc = res.getDrawable(2131165391);
			break;
		case 7:
			rc = res.getDrawable(2131165390);
			break;
		case 8:
			rc = res.getDrawable(2131165383);
			break;
		case 9:
			PackageManager packageManager = context.getPackageManager();
			ComponentName tmp = new ComponentName(packageName, className);
			ActivityInfo activityInfo = null;
			try {
				activityInfo = packageManager.getActivityInfo(tmp, 0);
				Drawable icon = null;
				icon = activityInfo.loadIcon(packageManager);
				int height = icon.getIntrinsicHeight();
				int width = icon.getIntrinsicWidth();
				// An icon with zero intrinsic size is reloaded from the target app's own resources
				// by the activity's icon resource id; an id of 0 keeps the first icon.
				if (height == 0 || width ==0) {
					Resources resources = null;
					resources = packageManager.getResourcesForApplication(packageName);
					int iconID = 0;
					iconID = activityInfo.getIconResource();
					if (iconID != 0) {
						icon = resources.getDrawable(iconID);						
					}					
				}
				if (icon != null) {
					return icon;
				}
			} catch (NameNotFoundException e1) {
				// An unknown package or activity leaves activityInfo null. The fallback below then
				// throws NullPointerException, which is caught, so the method returns null.
				e1.printStackTrace();
			}
			try {
				// Reached when the activity icon was null or its lookup failed; it falls back to
				// the icon of the whole application.
				rc = activityInfo.applicationInfo.loadIcon(packageManager);	
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			break;
		case 10:
			rc = res.getDrawable(2131165385);
			break;
		case 11:
			rc = res.getDrawable(2131165386);
			break;
		case 12:
		case 19:
			rc = res.getDrawable(2131165377);
			break;			
		case 13:
			rc = res.getDrawable(2131165393);
			break;
		case 14:
			rc = res.getDrawable(2131165384);
			break;
		case 15:
			rc = res.getDrawable(2131165394);
			break;
		default:
		}
		return rc;
	}


	public boolean canSearch(Context context) {
		boolean rc = true;
		// When the media bit is set, only the media intent decides the result and the other bits
		// are ignored. Otherwise the search, navigate and contacts checks run in that order, and
		// the first activity found in the package returns true.
		if (hasMediaFlag()) {
			Intent intent = new Intent();
			// API levels above 8 use the play-from-search action; older ones use the plain media
			// search action.
			if (Build.VERSION.SDK_INT > 8) {
				intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
			} else {
				intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);				
			}
			// Limiting the intent to the package makes the query count only that app's activities.
			intent.setPackage(packageName);
			List<ResolveInfo> resolveInfo = null;
			PackageManager packageManager = context.getPackageManager();
			resolveInfo = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfo.size() <= 0) {
				rc = false;
			}				
		} else {
			if (hasSearchFlag()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEARCH);  
				intent.setPackage(packageName);
				intent.putExtra(SearchManager.QUERY, "");
				List<ResolveInfo> resolveInfo = null;
				PackageManager packageManager = context.getPackageManager();
				resolveInfo = packageManager.queryIntentActivities(intent, 0);
				if (resolveInfo.size() > 0) {
					return rc;
				}				
			}			
			if (hasNavigateFlag()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEARCH);  
				intent.setPackage(packageName);
				intent.putExtra(SearchManager.QUERY, "");
				List<ResolveInfo> resolveInfo = null;
				PackageManager packageManager = context.getPackageManager();
				resolveInfo = packageManager.queryIntentActivities(intent, 0);
				if (resolveInfo.size() > 0) {
					return rc;
				}
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("google.navigation:q="));
			}
			if (hasNavigateFlag()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);  
				intent.setPackage(packageName);
				intent.setData(Uri.parse("google.navigation:q="));

				List<ResolveInfo> resolveInfo = null;
				PackageManager packageManager = context.getPackageManager();
				resolveInfo = packageManager.queryIntentActivities(intent, 0);
				if (resolveInfo.size() > 0) {
					return rc;
				}				
			}			
			if (hasContactsFlag()) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Contacts.CONTENT_URI);
				intent.setPackage(packageName);
				
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> resolveInfo = null;
				resolveInfo = packageManager.queryIntentActivities(intent, 0);
				if (resolveInfo.size() > 0) {
					return rc;
				}				
			}			
			// Reached when no checked flag found a matching activity, including when no flags are
			// set.
			rc = false;
		}

		return rc;
	}

	/**
	 * Works like the non-media branch of canSearch but is narrower. Only the search action is
	 * tried, first for the search bit and then for the navigate bit, so navigation URIs and
	 * contacts are never checked.
	 */
	public boolean canSearchAny(Context context) {
		boolean rc = true;
		if (hasSearchFlag()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEARCH);  
			intent.setPackage(packageName);
			intent.putExtra(SearchManager.QUERY, "");
			List<ResolveInfo> resolveInfo = null;
			PackageManager packageManager = context.getPackageManager();
			resolveInfo = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfo.size() > 0) {
				return rc;
			}				
		}			
		if (hasNavigateFlag()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEARCH);  
			intent.setPackage(packageName);
			intent.putExtra(SearchManager.QUERY, "");
			List<ResolveInfo> resolveInfo = null;
			PackageManager packageManager = context.getPackageManager();
			resolveInfo = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfo.size() > 0) {
				return rc;
			}				
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("google.navigation:q="));
		}
		rc = false;

		return rc;
	}

	/**
	 * True only when the navigate bit is set and the package has an activity for a VIEW intent
	 * with the google.navigation URI.
	 */
	public boolean canNavigate(Context context) {
		boolean rc = false;
		if (hasNavigateFlag()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);  
			intent.setPackage(packageName);
			intent.setData(Uri.parse("google.navigation:q="));

			List<ResolveInfo> resolveInfo = null;
			PackageManager packageManager = context.getPackageManager();
			resolveInfo = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfo.size() > 0) {
				rc = true;
			}				
		}			
		return rc;
	}

	public boolean canSearchMedia(Context context) {
		boolean rc = false;
		// Uses the same media intent as canSearch, but returns false whenever the media bit is
		// clear.
		if (hasMediaFlag()) {
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT > 8) {
				intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
			} else {
				intent.setAction(MediaStore.INTENT_ACTION_MEDIA_SEARCH);				
			}
			intent.setPackage(packageName);
			List<ResolveInfo> resolveInfo = null;
			PackageManager packageManager = context.getPackageManager();
			resolveInfo = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfo.size() > 0) {
				rc = true;
			}				
		}

		return rc;
	}

	public boolean canOpenContacts(Context context) {
		boolean rc = false;
		// Views the contacts content URI, limited to the package.
		if (hasContactsFlag()) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Contacts.CONTENT_URI);
			intent.setPackage(packageName);
			
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfo = null;
			resolveInfo = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfo.size() > 0) {
				rc = true;
			}				
		}			
		return rc;
	}

	public boolean hasNoFlags() {
		return flags == 0; 
	}

	/**
	 * Each flag test masks one bit, so a combination such as 3 reports both navigate and media.
	 */
	public boolean hasMediaFlag() {
		return 2 == (flags & 2); 
	}

	public boolean hasNavigateFlag() {
		return 1 == (flags & 1); 
	}

	public boolean hasSearchFlag() {
		return 4 == (flags & 4); 
	}

	public boolean hasContactsFlag() {
		return 8 == (flags & 8); 
	}

	/**
	 * True only when the shortcut is selected and also has the navigate bit.
	 */
	public boolean isSelectedNavigation() {
		return selected && hasNavigateFlag(); 
	}

}
