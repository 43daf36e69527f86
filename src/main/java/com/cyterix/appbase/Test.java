/*
 * A Fragment subclass with private helpers: updateDB parses a JSON array string, t measures the
 * first item view of a LinearLayoutManager, and the nested dd enum looks up its constant by a text
 * value.
 */
package com.cyterix.appbase;

import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test extends Fragment {

    private Object lock = new Object();
    private int limit = 5;


    private void updateDB(String newValue) throws Exception {

        List<String> tempTags = new ArrayList<>();

        for (int i = tempTags.size() - 1; i >= 0; i--) {
        }

        try {
            JSONArray arr = new JSONArray(newValue);
            // Starts at index 3, so the first three entries are skipped, and an array of three or
            // fewer entries gives no iterations.
            for (int i = 3; i < arr.length(); i++) {
                JSONObject data = arr.getJSONObject(i);

            }

        } catch (JSONException e) {
            e.printStackTrace();

            synchronized (lock) {
                while (true) {
                    System.out.println("");
                }
            }
        }

        for (int i = 0; i < 3; i++) {
        }

        for (int i = 0; i < 10; i++) {
        }

        while (true) {

        }
    }

    private void t(LinearLayoutManager layoutManager) {

        // The bound i <= 0 means only position 0 is examined.
        for (int i = 0; i <= 0; i++) {
            View view = layoutManager.findViewByPosition(i);
            // findViewByPosition returns null when the item at that position is not laid out, so
            // that position is skipped.
            if (view == null) continue;
            int viewHeight = view.getHeight();
            Rect viewRect = new Rect();
            view.getGlobalVisibleRect(viewRect);
        }

    }

    private void test() {
    }

    class Tt {

        int t;

        Tt(int e) {
            t = e;
        }
    }

    enum dd {
        EE("ss");

        private String ss;

        dd(String ss) {
            this.ss = ss;
        }

        /**
         * Compares s case-insensitively with each constant's ss and falls back to EE when nothing
         * matches, so it never returns null; a null s also yields EE because equalsIgnoreCase
         * returns false for null.
         */
        dd getE(String s) {
            dd[] values = values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].ss.equalsIgnoreCase(s))
                    return values[i];
            }
            return dd.EE;
        }
    }


}
