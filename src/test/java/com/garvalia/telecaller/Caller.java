package com.garvalia.telecaller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalia.telecaller.Classes.SQLiteDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What a test needs of the logged-in caller: their stored details, the app's database and the home menu. */
final class Caller {

    /** Stores a caller of the seed as a successful login does. */
    static void logIn(String srno, int idletime, int pausetime) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("LoggedIn", true).putString("usersrno", srno).putString("usermobileno", "900000000" + srno)
                .putInt("idletime", idletime).putInt("pausetime", pausetime).commit();
    }

    /** One row of the app's local database, or null: the query's first row, columns joined by '|'. */
    static String row(String sql, String... args) {
        try (Cursor cursor = new SQLiteDB(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder row = new StringBuilder(cursor.getString(0));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                row.append('|').append(cursor.getString(i));
            }
            return row.toString();
        }
    }

    /** Posts a call log row to insertcalllog.php as HomeActivity sends it. */
    static void logCall(String emp, String contact, String calldate, String status, String leadby, String connect)
            throws Exception {
        JSONObject row = new JSONObject().put("name", "Contact " + contact).put("number", "98111" + contact)
                .put("calldate", calldate).put("callduration", "40").put("callstatus", status).put("followuptime", "")
                .put("remark", "").put("assignrecord_srno", contact).put("connectstatus", connect).put("emp_srno", emp)
                .put("email", "").put("leadby", leadby);
        WebService.post("insertcalllog.php", "calllogdetails", new JSONArray().put(row).toString());
    }

    /** Opens the home menu (ivmenu) and taps the item with the given id. */
    static void menu(Activity home, int itemId) {
        home.findViewById(R.id.ivmenu).performClick();
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The view of the activity's fragment of the given type, such as a tab of its pager. */
    static View tab(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of a TextView (or EditText) under the view. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Caller() {
    }
}
