/*
 * Declares a device-side interface of state queries (full, running, paused, ready, empty,
 * enabled), contains and accepts checks for indexes, points, sizes, ranges and names,
 * ItemEventHandler registration, and getters that return the nested holders. Every nested class is
 * a plain mutable holder. Their int fields start at -1 until set, except ListHolder.count, which
 * starts at 0.
 */
package com.draratro.evc.app.launcher;

import java.util.ArrayList;

public interface DeviceInterface {
    /**
     * count and items are independent fields; count is not derived from items.size().
     */
    public static class ListHolder {
        public int count = 0;
        public ArrayList<NameEntry> items = new ArrayList();
    }

    /**
     * Has the same fields and defaults as ItemGroup but is a distinct type, returned by
     * getGroupData() rather than getSummary().
     */
    public static class GroupInfo {
        public ArrayList<NameEntry> items = new ArrayList();
        public int id = -1;
        public int kind = -1;
        public int count = -1;
    }

    public static class ItemGroup {
        public ArrayList<NameEntry> items = new ArrayList();
        public int id = -1;
        public int kind = -1;
        public int count = -1;
    }

    /**
     * The no-argument constructor leaves both dimensions at -1. SizePair, RangePair and PointPair
     * follow the same pattern, with public fields that callers may change afterward.
     */
    public static class SizePair {
        public int width = -1;
        public int height = -1;

        public SizePair() {
        }

        public SizePair(int iWidth, int iHeight) {
            this.width = iWidth;
            this.height = iHeight;
        }
    }

    public static class RangePair {
        public int start = -1;
        public int end = -1;

        public RangePair() {
        }

        public RangePair(int iStart, int iEnd) {
            this.start = iStart;
            this.end = iEnd;
        }
    }

    public static class PointPair {
        public int first = -1;
        public int second = -1;

        public PointPair() {
        }

        public PointPair(int iFirst, int iSecond) {
            this.first = iFirst;
            this.second = iSecond;
        }
    }

    public static class NameEntry {
        /**
         * Defaults to an empty string, so getName() on a default entry returns "" rather than
         * null. The one-argument constructor stores its argument as given, null included.
         */
        String name = new String();

        public NameEntry() {
        }

        public NameEntry(String iName) {
            this.name = iName;
        }

        public String getName() {
            return this.name;
        }
    }

    public void addEntry(ItemEventHandler listener);
    public ItemGroup getSummary();
    public RangePair getRange();
    public GroupInfo getGroupData();
    public void removeEntry(ItemEventHandler removeCallback);
    public boolean isFull();
    public boolean hasIndex(int iIndex);
    public boolean accepts(PointPair point);
    public boolean acceptsSize(SizePair size);
    public boolean acceptsRange(RangePair range);
    public ListHolder getGroupInfo();
    public boolean removeName(NameEntry name);
    public boolean isChanged();
    public boolean isSelected();
    public boolean isVisible();
    public boolean isRunning();
    public boolean isPaused();
    public boolean isReady();
    public boolean containsIndex(int iIndex);
    public boolean containsName(NameEntry name);
    public boolean acceptsName(NameEntry name);
    public boolean isEmpty();

    public boolean isEnabled();

    public void refreshLabels();
}
