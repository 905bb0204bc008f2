/*
 * Keeps three lists of launcher shortcuts. reload fills all three from the apps saved in
 * PackageNameDbHelper and drops saved entries whose activity no longer resolves; subItems also
 * gets every other installed launcher activity outside this package. rebuildItems then puts this
 * app's own screens at the front of mainItems, in the order of the spec list it is given. addApp,
 * removeApp, addHiddenApp and refresh change the store and then rerun reload and rebuildItems with
 * the last spec list, kept in currentSpecs. The store is created lazily by initStore, which
 * refresh and rebuildItems call while initialized is still true.
 */
package com.draratro.evc.app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import com.draratro.evc.app.launcher.PackageNameDbHelper.PackageEntry;
import com.draratro.evc.app.launcher.call.BTPhoneActivity;
import com.draratro.evc.app.launcher.fragment.ScreenOneHost;
import com.draratro.evc.app.launcher.fragment.ScreenTwoHost;
import com.draratro.evc.app.launcher.fragment.SecondaryNavigator;
import com.draratro.evc.app.launcher.mailsend.TandemMailSendActivity;
import com.draratro.evc.app.launcher.nowplaying.TandemCdActivity;
import com.draratro.evc.app.launcher.sxm.SxmFragment;
import com.draratro.evc.app.launcher.tandem.ExtraControllerFragment;
import com.draratro.evc.app.launcher.tandem.TandemFragmentImpl;
import com.draratro.evc.app.launcher.tandem.TandemMainFragment;
import com.draratro.evc.app.launcher.tandem.TandemMainFragment2;
import com.draratro.evc.app.launcher.textread.TandemTextReadActivity;
import com.draratro.evc.app.launcher.util.AudioUtils;
import com.draratro.evc.app.launcher.volume.VolumeFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * 各アイコンを管理するクラス
 * シングルトンでオブジェクトを生成する。
 */
public class LauncherManager {
	/**
	 * The single shared object, created by the first getInstance call that passes a non-null
	 * context.
	 */
	private static LauncherManager instance = null;

	/**
	 * Main screen shortcuts: the built-in items from rebuildItems come first, then the saved apps
	 * (icon type 9), sorted by label.
	 */
	private ArrayList<ShortcutInfo> mainItems = new ArrayList<ShortcutInfo>();
	/**
	 * Apps that can be added: the saved apps first, then every other launcher activity found on
	 * the device.
	 */
	private ArrayList<ShortcutInfo> subItems = new ArrayList<ShortcutInfo>();
	/**
	 * A separate copy of the saved apps; addHiddenApp accepts an item only if it is in this list.
	 */
	private ArrayList<ShortcutInfo> hiddenItems = new ArrayList<ShortcutInfo>();

	/**
	 * Saved app list. It stays null until initStore, refresh or rebuildItems creates it, and
	 * addApp, removeApp and addHiddenApp expect it to exist already.
	 */
	PackageNameDbHelper store = null;
	/**
	 * True while the store has not yet been loaded; initStore sets it to false after its first
	 * reload.
	 */
	boolean initialized = true;
	/**
	 * Spec list from the last rebuildItems call, replayed by every method that reloads; null means
	 * no built-in items are added.
	 */
	private ArrayList<ItemType> currentSpecs = null;

	private LauncherManager() {

	}

	/**
	 * Returns null when context is null; the context itself is not kept.
	 */
	public static LauncherManager getInstance(Context context) {
		LauncherManager result = null;

		if (context != null) {
			if (null == instance) {
				instance = new LauncherManager();
			}

			result = instance;
		}

		return result;
	}

	/**
	 * パッケージ名から、自分自身のものかを判断する
	 *
	 * @param context
	 * @param packageName
	 * @return 自分自身の場合はtrue,それ以外はfalse
	 */
	private boolean isOwnPackage(Context context, String packageName) {
		return context.getPackageName().equals(packageName);
	}

	/**
	 * Rebuilds all three lists from scratch. It is only called from synchronized methods, so the
	 * lists are not read while they are half filled.
	 */
	private void reload(Context context) {
		mainItems.clear();
		hiddenItems.clear();
		subItems.clear();

		ArrayList<PackageEntry> entries = store.getEntries();
		PackageManager pm = context.getPackageManager();

		for (PackageEntry entry : entries) {
			try {
				ActivityInfo info = pm.getActivityInfo(new ComponentName(entry.getPackageName(), entry.getClassName()), 0);
				// Each list gets its own ShortcutInfo object, so setSelected on one list does not
				// affect the others. Icon type 9 marks a saved app.
				ShortcutInfo shortcutItem = new ShortcutInfo(info.loadLabel(pm).toString(), info.packageName, info.name, 9, true, entry.getType());
				// Saved apps whose stored type carries the navigate or contacts flag start out
				// selected.
				if (shortcutItem.hasNavigateFlag() || shortcutItem.hasContactsFlag()) {
					shortcutItem.setSelected(true);
				}
				mainItems.add(shortcutItem);

				ShortcutInfo subItem = new ShortcutInfo(info.loadLabel(pm).toString(), info.packageName, info.name, 9, true, entry.getType());
				if (subItem.hasNavigateFlag() || subItem.hasContactsFlag()) {
					subItem.setSelected(true);
				}
				subItems.add(subItem);

				ShortcutInfo hiddenItem = new ShortcutInfo(info.loadLabel(pm).toString(), info.packageName, info.name, 9, true, entry.getType());
				if (hiddenItem.hasNavigateFlag() || hiddenItem.hasContactsFlag()) {
					hiddenItem.setSelected(true);
				}
				hiddenItems.add(hiddenItem);
			} catch (PackageManager.NameNotFoundException e) {
				// The activity can no longer be resolved, so its saved entry is deleted and it
				// appears in no list.
				store.deleteEntry(entry);
			}
		}

		if (mainItems.size() >= 0) {
			Collections.sort(mainItems, new LabelComparator(context));
			Collections.sort(subItems, new LabelComparator(context));
			Collections.sort(hiddenItems, new LabelComparator(context));
		}

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);

		// Installed launcher activities are sorted by label and appended after the saved apps in
		// subItems.
		Collections.sort(resolveInfos, new LabelComparator(context));
		for (ResolveInfo info : resolveInfos) {
			if (!isOwnPackage(context, info.activityInfo.packageName)) {
				// Apps not yet saved get no stored type and a false flag.
				ShortcutInfo item = new ShortcutInfo(info.activityInfo.loadLabel(pm).toString(), info.activityInfo.packageName, info.activityInfo.name, 9, false);

				// 既に subItems に登録済みの場合は重複して追加しない。
				if (-1 == subItems.indexOf(item)) {
					subItems.add(item);
				}
			}
		}
	}

	/**
	 * Removes every mainItems entry whose icon type is not 9. No built-in item uses 9, so this
	 * strips the items rebuildItems added while keeping the saved apps, and a rebuild does not
	 * duplicate them.
	 */
	private void removeNonMainItems() {
		ArrayList<ShortcutInfo> deleteItems = new ArrayList<ShortcutInfo>();

		deleteItems.clear();
		for (ShortcutInfo si : mainItems) {
			if (9 != si.getIconType()) {
				deleteItems.add(si);
			}
		}

		mainItems.removeAll(deleteItems);

	}

	public synchronized int indexOfMainItem(ShortcutInfo item) {
		return mainItems.indexOf(item);
	}

	/**
	 * An index out of range gives null instead of an exception.
	 */
	public synchronized ShortcutInfo getMainItemAt(int i) {
		ShortcutInfo item = null;

		try {
			item = mainItems.get(i);
		} catch (IndexOutOfBoundsException e) {

		}

		return item;
	}

	/**
	 * Returns the internal list itself, so callers see later reloads.
	 */
	public synchronized ArrayList<ShortcutInfo> getMainItems() {
		return mainItems;
	}

	/**
	 * "Main"アプリアイコンを設定する
	 *
	 * @param iconList
	 */
	public synchronized void rebuildItems(Context context, ArrayList<ItemType> iconList) {
		if (null == context) {
			return;
		}
		if (true == initialized) {
			initStore(context);
		}
		if (null == store) {
			store = new PackageNameDbHelper(context);
			if (null == store) {
				return;
			}
		}

		// Each built-in item goes in at insertIndex, which then grows by one, so the items keep
		// the order of iconList ahead of the saved apps. For example, specs of types 2 then 12 put
		// a ScreenOneHost item at 0 and a VolumeFragment item at 1.
		int insertIndex = 0;

		removeNonMainItems();

		// A null list leaves only the saved apps and sends no broadcast.
		if (null == iconList) {
			currentSpecs = null;
		} else {
			Resources r = context.getResources();

			currentSpecs = iconList;

			for (ItemType t : iconList) {
				ShortcutInfo item = null;

				// Spec types with no case here add nothing. Some pairs of types, such as 4 and 6
				// or 12 and 13, point at the same class but use a different label resource.
				switch (t.getType()) {
				case 1:
					item = new ShortcutInfo(r.getString(2131558589), context.getPackageName(), SecondaryNavigator.class.getName(), 0, true);
					mainItems.add(insertIndex++, item);
					break;

				case 2:
					item = new ShortcutInfo(r.getString(2131558582), context.getPackageName(), ScreenOneHost.class.getName(), 6, true);
					mainItems.add(insertIndex++, item);
					break;

				case 3:
					item = new ShortcutInfo(r.getString(2131558584), context.getPackageName(), ScreenTwoHost.class.getName(), 8, true);
					mainItems.add(insertIndex++, item);
					break;

				case 4:
					item = new ShortcutInfo(r.getString(2131558592), context.getPackageName(), TandemMainFragment.class.getName(), 1, true);
					mainItems.add(insertIndex++, item);
					break;
				case 5:
					item = new ShortcutInfo(r.getString(2131558594), context.getPackageName(), TandemFragmentImpl.class.getName(), 14, true);
					mainItems.add(insertIndex++, item);
					break;

				case 6:
					item = new ShortcutInfo(r.getString(2131558590), context.getPackageName(), TandemMainFragment.class.getName(), 1, true);
					mainItems.add(insertIndex++, item);
					break;

				case 7:
					item = new ShortcutInfo(r.getString(2131558591), context.getPackageName(), ExtraControllerFragment.class.getName(), 13, true);
					mainItems.add(insertIndex++, item);
					break;
				case 8:
					item = new ShortcutInfo(r.getString(2131558593), context.getPackageName(), TandemMainFragment2.class.getName(), 15, true);
					mainItems.add(insertIndex++, item);
					break;

				case 10:
					item = new ShortcutInfo(r.getString(2131558581), context.getPackageName(), TandemCdActivity.class.getName(), 3, true);
					mainItems.add(insertIndex++, item);
					break;

				case 11:
					item = new ShortcutInfo(r.getString(2131558583), context.getPackageName(), TandemCdActivity.class.getName(), 3, true);
					mainItems.add(insertIndex++, item);
					break;

				case 12:
					item = new ShortcutInfo(r.getString(2131558579), context.getPackageName(), VolumeFragment.class.getName(), 4, true);
					mainItems.add(insertIndex++, item);
					break;

				case 13:
					item = new ShortcutInfo(r.getString(2131558578), context.getPackageName(), VolumeFragment.class.getName(), 4, true);
					mainItems.add(insertIndex++, item);
					break;

				case 14:
					item = new ShortcutInfo(r.getString(2131558585), context.getPackageName(), "com.draratro.evc.app.launcher.oe.TandemOEPlayActivity", 5, true);
					mainItems.add(insertIndex++, item);
					break;

				case 15:
					item = new ShortcutInfo(r.getString(2131558588), context.getPackageName(), SxmFragment.class.getName(), 7, true);
					mainItems.add(insertIndex++, item);
					break;

				case 16:
					item = new ShortcutInfo(r.getString(2131558580), context.getPackageName(), BTPhoneActivity.class.getName(), 12, true);
					mainItems.add(insertIndex++, item);
					break;

				// Types 112 and 113 are added only when no equal item is already in mainItems.
				case 112:
					item = new ShortcutInfo(r.getString(2131558586), context.getPackageName(), TandemTextReadActivity.class.getName(), 10, true);
					if (-1 == mainItems.indexOf(item)) {
						mainItems.add(insertIndex++, item);
					}
					break;

				case 113:
					item = new ShortcutInfo(r.getString(2131558587), context.getPackageName(), TandemMailSendActivity.class.getName(), 11, true);
					if (-1 == mainItems.indexOf(item)) {
						mainItems.add(insertIndex++, item);
					}
					break;
				}
			}

			// Broadcast after each rebuild that has a non-null spec list.
			context.sendBroadcast(new Intent("com.draratro.evc.app.launcher.UpdateHuSource"));
		}
	}

	/**
	 * 追加したアプリを保存する
	 *
	 * @param item
	 */
	public synchronized boolean addApp(Context context, ShortcutInfo item) {
		// Only items present in subItems are saved, together with their flags; the lists are then
		// rebuilt and the method returns true. Any other item returns false and changes nothing.
		boolean result = false;

		if (null != item && 0 <= subItems.indexOf(item)) {
			PackageEntry entry = store.new PackageEntry(item.getPackageName(), item.getClassName(), item.getFlags());
			store.insertEntry(entry);

			reload(context);
			rebuildItems(context, currentSpecs);

			result = true;
		}

		return result;
	}

	public synchronized int lastIndexOfMainItem(ShortcutInfo item) {
		return mainItems.lastIndexOf(item);
	}

	/**
	 * Maps the caller's type to an icon type: 0, 1 and 3 to 8 stay the same, and 9 to 12 become 12
	 * to 15. Anything else, 2 included, becomes 255, which no item built here carries, so the
	 * result is null. The first match in mainItems is returned. For example, 9 searches for 12 and
	 * finds the BTPhoneActivity item, while saved apps (type 9) are never found.
	 */
	public synchronized ShortcutInfo getItemByType(int iconType) {
		int searchType;
		switch (iconType) {
		case 0:
			searchType = 0;
			break;

		case 1:
			searchType = 1;
			break;

		case 3:
			searchType = 3;
			break;

		case 4:
			searchType = 4;
			break;

		case 5:
			searchType = 5;
			break;

		case 6:
			searchType = 6;
			break;

		case 7:
			searchType = 7;
			break;

		case 8:
			searchType = 8;
			break;

		case 9:
			searchType = 12;
			break;

		case 10:
			searchType = 13;
			break;

		case 11:
			searchType = 14;
			break;

		case 12:
			searchType = 15;
			break;

		default:
			searchType = 255;
			break;
		}

		try {
			for (ShortcutInfo si : mainItems) {
				if (searchType == si.getIconType()) {
					return si;
				}
			}
		} catch (IndexOutOfBoundsException e) {

		}

		return null;

	}

	public synchronized ArrayList<ShortcutInfo> getSubItems() {
		return subItems;
	}

	/**
	 * 初期化処理
	 *
	 * @param context
	 */
	public synchronized void initStore(Context context) {
		// Runs only once: after the first call sets initialized to false, later calls do nothing.
		if (true == initialized) {
			store = new PackageNameDbHelper(context);
			if (null != store) {
				reload(context);
				initialized = false;
			}
		}
	}

	/**
	 * リストからアプリを削除する
	 *
	 * @param item
	 */
	public synchronized boolean removeApp(Context context, ShortcutInfo item) {
		// Only items listed in subItems are removed. If the item is the selected navigation app,
		// the speaker is turned off through AudioUtils first. The saved entry is then deleted by
		// package and class, and the lists are rebuilt.
		boolean result = false;

		if (null != item) {
			if (0 <= subItems.indexOf(item)) {
				if (item.isSelectedNavigation()) {
					AudioUtils.disableSpeaker(context);
				}
				PackageEntry entry = store.new PackageEntry(item.getPackageName(), item.getClassName());
				store.deleteEntry(entry);

				reload(context);
				rebuildItems(context, currentSpecs);

				result = true;
			}
		}

		return result;
	}

	public synchronized int getMainItemCount() {
		return mainItems.size();
	}

	/**
	 * 再構築する
	 */
	public synchronized void refresh(Context context) {
		// Sets up the store the same way rebuildItems does, then does a full reload and rebuild
		// with the last spec list.
		if (null == context) {
			return;
		}
		if (true == initialized) {
			initStore(context);
		}
		if (null == store) {
			store = new PackageNameDbHelper(context);
			if (null == store) {
				return;
			}
		}

		reload(context);
		rebuildItems(context, currentSpecs);
	}

	/**
	 * 非表示アプリアイコンの登録 UpDataのためPackageEntryをUPDATE
	 *
	 * @param context
	 * @param item
	 * @return result
	 */
	public synchronized boolean addHiddenApp(Context context, ShortcutInfo item) {
		// Updates, rather than inserts, the saved entry for an item found in hiddenItems, so its
		// new flags are stored, then rebuilds the lists.
		boolean result = false;

		if (null != item) {
			if (0 <= hiddenItems.indexOf(item)) {
				PackageEntry entry = store.new PackageEntry(item.getPackageName(), item.getClassName(), item.getFlags());

				store.updateEntry(entry);

				reload(context);
				rebuildItems(context, currentSpecs);
				result = true;
			}
		}

		return result;
	}

	/**
	 * Counts saved apps by subtracting the number of specs from the size of mainItems; for
	 * example, 3 specs and 8 main items give 5.
	 */
	public synchronized int getAppCount() {
		int result = 0;

		if (null == currentSpecs) {
			result = mainItems.size();
		} else {
			result = mainItems.size() - currentSpecs.size();
		}

		return result;
	}

	/**
	 * labelのソートクラス。labelの大文字小文字の区別しない、辞書順でソートする。
	 */
	class LabelComparator implements Comparator<Object> {
		/**
		 * Used only to get the PackageManager that loads ResolveInfo labels.
		 */
		private Context context;

		public LabelComparator(Context context) {

			this.context = context;
		}

		/**
		 * Nulls sort after everything else. Two ResolveInfo objects compare by the label
		 * PackageManager loads, and two ShortcutInfo objects by getLabel, both ignoring case. Any
		 * other type counts as equal.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			int result = 0;
			if (null == lhs && null == rhs) {
				result = 0;
			} else if (null == lhs) {
				result = 1;
			} else if (null == rhs) {
				result = -1;
			} else if (lhs instanceof ResolveInfo) {
				ResolveInfo r = (ResolveInfo) lhs;
				ResolveInfo rh = (ResolveInfo) rhs;
				PackageManager pm = context.getPackageManager();

				String s1 = r.activityInfo.loadLabel(pm).toString();
				String s2 = rh.activityInfo.loadLabel(pm).toString();

				result = s1.compareToIgnoreCase(s2);
			} else if (lhs instanceof ShortcutInfo) {
				ShortcutInfo r = (ShortcutInfo) lhs;
				ShortcutInfo rh = (ShortcutInfo) rhs;

				String s1 = r.getLabel();
				String s2 = rh.getLabel();

				result = s1.compareToIgnoreCase(s2);
			}

			return result;
		}

	};
}
