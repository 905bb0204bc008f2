/*
 * Implements the platform MenuItem interface as a small value holder for an ActionBarMenu. It
 * keeps only the id, order, title, condensed title, icon and enabled flag. Getters for every other
 * property return fixed defaults such as 0, false or null, and the remaining setters ignore their
 * argument. The owning menu is used only when an icon id must become a Drawable or a title is
 * given as a string resource.
 */
package com.draratro.evc.app.launcher.actionbar;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * Marks the class as targeting API 14, so lint accepts the action-view and ActionProvider members
 * of MenuItem.
 */
@TargetApi(14)
public class ActionBarMenuItem implements MenuItem{
	
    /**
     * Id and order are fixed at construction and have no setters.
     */
    private final int itemId;
    private final int order;
    private CharSequence title;
    private CharSequence titleCondensed;
    /**
     * At most one of icon and iconRes is in use: each setIcon overload clears the other, and an
     * iconRes of 0 means no resource.
     */
    private Drawable icon;
    private int iconRes = 0;
    private boolean enabled = true;
    /**
     * Dereferenced by getIcon, when it resolves iconRes, and by setTitle(int), so it must be
     * non-null whenever either runs.
     */
    private ActionBarMenu menu;

    public ActionBarMenuItem(ActionBarMenu menu, int itemId, int order, CharSequence title) {
        this.menu = menu;
        this.itemId = itemId;
        this.order = order;
        this.title = title;
    }

    @Override public char getAlphabeticShortcut() { return 0; }
    @Override public int getGroupId() { return 0; }
    @Override public Drawable getIcon() {
        // A Drawable set directly wins. Otherwise a nonzero iconRes is looked up through the
        // menu's resources on every call and is not cached here. With neither set, the result is
        // null.
        return icon != null ? icon : iconRes != 0 ? menu.getResources().getDrawable(iconRes) : null;
    }
    @Override public Intent getIntent() { return null; }
    @Override public int getItemId() { return itemId; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    @Override public char getNumericShortcut() { return 0; }
    @Override public int getOrder() { return order; }
    @Override public SubMenu getSubMenu() { return null; }
    @Override public CharSequence getTitle() { return title; }
    /**
     * Falls back to the full title until setTitleCondensed stores a non-null value; passing null
     * brings the fallback back.
     */
    @Override public CharSequence getTitleCondensed() { return titleCondensed != null ? titleCondensed : title; }
    @Override public boolean hasSubMenu() { return false; }
    @Override public boolean isCheckable() { return false; }
    @Override public boolean isChecked() { return false; }
    @Override public boolean isEnabled() { return enabled; }
    @Override public boolean isVisible() {return true; }
    @Override public MenuItem setVisible(boolean visible) { return this; }
    @Override public MenuItem setAlphabeticShortcut(char alphaChar) { return this; }
    @Override public MenuItem setCheckable(boolean checkable) { return this; }
    @Override public MenuItem setChecked(boolean checked) { return this; }
    @Override public MenuItem setEnabled(boolean enabled) { this.enabled = enabled; return this; }
    @Override public MenuItem setIcon(Drawable icon) {
        iconRes = 0;
        this.icon = icon;
        return this;
    }
    @Override public MenuItem setIcon(int iconRes) {
        icon = null;
        this.iconRes = iconRes;
        return this;
    }
    @Override public MenuItem setIntent(Intent intent) { return this; }
    @Override public MenuItem setNumericShortcut(char numericChar) { return this; }
    @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {  return this; }
    @Override public MenuItem setShortcut(char numericChar, char alphaChar) { return this; }
    @Override public void setShowAsAction(int actionEnum) { }
    @Override public MenuItem setShowAsActionFlags(int actionEnum) { return null; }
    /**
     * The resource id becomes a String at once through the menu's context and is stored by
     * setTitle(CharSequence).
     */
    @Override public MenuItem setTitle(int title) { return setTitle(menu.getContext().getString(title)); }
    @Override public MenuItem setTitle(CharSequence title) { this.title = title; return this; }
    @Override public MenuItem setTitleCondensed(CharSequence title) {
        this.titleCondensed = title;
        return this;
    }

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return this;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return this;
	}
	
}
