/*
 * Groups a ProgressListener for loading a list, with events for start, progress, a ready list with
 * its selected index, selection and cancel.
 */
package com.draratro.evc.app.launcher;

import java.util.ArrayList;

public interface ListCallbacks {
    public interface ProgressListener {
        void onStart();

        void onListReady(ArrayList<String> list, int selectIndex);

        void onCancel();

        void onProgress(float progress);

        void onSelect(int index);
    }
}
