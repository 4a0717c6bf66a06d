/*
 * Wraps the private SharedPreferences file named "Dora", opened lazily from the application
 * singleton on the first save, load or removal. Each write commits synchronously and returns the
 * result of commit.
 */
package ir.bravito.sanseakhar.storage;

import android.content.Context;
import android.content.SharedPreferences;

import ir.bravito.sanseakhar.MyApplication;

class Prefs
{

    static SharedPreferences prefs;

    static void init()
    {

        if (prefs == null)
        {
            prefs = MyApplication
                .getInstance().getSharedPreferences("Dora", Context.MODE_PRIVATE);
        }
    }

    static boolean save(String key, String value)
    {
        init();
        return prefs.edit().putString(key, value).commit();
    }

    static String load(String key)
    {
        init();
        return prefs.getString(key, null);
    }

    static boolean removeAll(String... keys)
    {

        // Null or no keys return false without opening storage. Otherwise all removals share one
        // editor and commit together.
        if (keys == null || keys.length == 0)
            return false;

        init();
        SharedPreferences.Editor edit = prefs.edit();

        for (String key : keys)
        {
            edit.remove(key);
        }

        return edit.commit();
    }
}
