/*
 * Every add overload funnels into the four-argument CharSequence form, which builds an item bound
 * to this menu and appends it. The resource forms first resolve the title through the stored
 * context. Lookup by id is a linear scan returning the first match, so with duplicate ids findItem
 * and removeItem see only the earliest item. The group id is accepted but not stored. The order
 * value goes to the item while the list keeps insertion order.
 */
package com.draratro.evc.app.launcher.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * Minimal Menu that holds ActionBarMenuItems in the order they were added, for the compat action
 * bar. Sub menus, groups, shortcuts and intent options are not supported: those calls do nothing
 * and return null or false.
 */
public class ActionBarMenu implements Menu {

    private final Context context;
    private final ArrayList<ActionBarMenuItem> items = new ArrayList<ActionBarMenuItem>();

    public ActionBarMenu(Context context) {
        this.context = context;
    }

    public Context getContext() { return context; }
    public Resources getResources() { return context.getResources(); }

    /**
     * Title-only adds give id 0 and order 0, so several of them share id 0 and findItem(0) returns
     * the first one.
     */
    @Override public MenuItem add(CharSequence title) { return add(0, 0, 0, title); }
    @Override public MenuItem add(int titleRes) { return add(0, 0, 0, titleRes); }
    @Override public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, context.getString(titleRes));
    }
    @Override public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        // The item gets this menu, its id, its order and its title; the group id is dropped here.
        ActionBarMenuItem item = new ActionBarMenuItem(this, itemId, order, title);
        items.add(item);
        return item;
    }
    @Override public MenuItem findItem(int id) {
        for (ActionBarMenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }
    /**
     * The index is the insertion position; an index out of range throws IndexOutOfBoundsException
     * from the ArrayList.
     */
    @Override public MenuItem getItem(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    @Override public void clear() { items.clear(); }
    /**
     * For an unknown id findItem returns null, and removing null changes nothing, since add never
     * stores null.
     */
    @Override public void removeItem(int id) { items.remove(findItem(id)); }
    /**
     * True whenever any item is held; item visibility is not checked.
     */
    @Override public boolean hasVisibleItems() { return !items.isEmpty(); }

    @Override public SubMenu addSubMenu(CharSequence title) { return null; }
    @Override public SubMenu addSubMenu(int titleRes) { return null; }
    @Override public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) { return null; }
    @Override public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) { return null; }
    @Override public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
            Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) { return 0; }
    @Override public void removeGroup(int groupId) { }
    @Override public void setGroupCheckable(int group, boolean checkable, boolean exclusive) { }
    @Override public void setGroupVisible(int group, boolean visible) { }
    @Override public void setGroupEnabled(int group, boolean enabled) { }
    @Override public void close() { }
    @Override public boolean performShortcut(int keyCode, KeyEvent event, int flags) { return false; }
    @Override public boolean isShortcutKey(int keyCode, KeyEvent event) { return false; }
    @Override public boolean performIdentifierAction(int id, int flags) { return false; }
    @Override public void setQwertyMode(boolean isQwerty) { }
}
