/*
 * Declares the controls of a launcher item: lifecycle calls (open, close, pause, resume), index
 * selection, PanelEventHandler listener registration and a text check. Two holder classes come
 * with it. In LauncherInfo, title, summary and detail are never null, because clear() and their
 * setters store "" in place of null or empty input, while subtitle uses null for "absent".
 */
package com.draratro.evc.app.launcher;

import android.text.TextUtils;

public interface AppControl {
    void reset();

    void setIndex(int i);

    void addListener(PanelEventHandler panelEventHandler);

    boolean accept(TextHolder textHolder);

    void pause();

    void removeListener(PanelEventHandler panelEventHandler);

    void select(int i);

    void open();

    void close();

    boolean isBusy();

    void pauseSession();

    void resume();

    boolean isReady();

    int getCount();

    String getName();

    LauncherInfo getInfo();

    public static class TextHolder {
        public String text;
    }

    public static class LauncherInfo {
        private String title;
        private String subtitle;
        private String summary;
        private String detail;

        /**
         * Subtitle is reset to null rather than "", matching setSubtitle(). After clear(),
         * getSubtitle() returns null while the other three getters return an empty string.
         */
        public void clear() {
            this.title = "";
            this.subtitle = null;
            this.summary = "";
            this.detail = "";
        }

        /**
         * Package-private, so only code in this package can create one; every instance starts in
         * the cleared state.
         */
        LauncherInfo() {
            this.clear();
        }

        public void setTitle(String string) {
            this.title = TextUtils.isEmpty(string) ? "" : string;
        }

        public String getTitle() {
            return this.title;
        }

        /**
         * Null or empty input stores null here, unlike the other three setters, which store "".
         */
        public void setSubtitle(String string) {
            this.subtitle = TextUtils.isEmpty(string) ? null : string;
        }

        public String getSubtitle() {
            return this.subtitle;
        }

        public void setSummary(String string) {
            this.summary = TextUtils.isEmpty(string) ? "" : string;
        }

        public String getSummary() {
            return this.summary;
        }

        public void setDetail(String string) {
            if (TextUtils.isEmpty(string)) {
                this.detail = "";
            } else {
                this.detail = string;
            }
        }

        public String getDetail() {
            return this.detail;
        }
    }
}
