/*
 * String list helpers: a case-insensitive overlap test between two lists, and loading a
 * string-array resource as a list.
 */
package com.draratro.evc.app.launcher.util;

import android.content.Context;

import java.util.ArrayList;

public class StringListUtils {

    public static boolean containsAny(ArrayList<String> listOne, ArrayList<String> listTwo) {
        String common = findCommon(listOne, listTwo);

        return common != null;
    }

    /**
     * Returns the first element of listOne, in its own casing, that matches any element of listTwo
     * ignoring case; for example, [a, B] and [b] give B. A null list gives null.
     */
    public static String findCommon(ArrayList<String> listOne, ArrayList<String> listTwo) {
        if (listOne == null || listTwo == null) return null;

        try {
            for (String one : listOne) {
                for (String two : listTwo) {
                    // A null element in listOne throws here, and the catch returns null even if a
                    // later element would match. A null in listTwo simply never matches.
                    if (one.equalsIgnoreCase(two)) {
                        return one;
                    }
                }
            }
        } catch (IndexOutOfBoundsException ioobe) {
        } catch (NullPointerException npe) {
        }


        return null;
    }

    public static ArrayList<String> loadStringList(Context context, int stringArrayRes) {
        try {
            ArrayList<String> list = new ArrayList<String>();
            for (String entryName : context.getResources().getStringArray(stringArrayRes)) {
                list.add(entryName);
            }
            // An empty array gives null rather than an empty list, so callers must check for null.
            return list.isEmpty() ? null : list;
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        return null;
    }
}
