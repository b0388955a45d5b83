/*
 * Persists a handful of app settings in the private SharedPreferences file "appinfo": a GUID, a
 * customer id, a phone number and an activation flag. Each setter opens an editor and commits one
 * key synchronously with commit(). Each getter reads that key back and falls back to an empty
 * string, or to false for the flag, when nothing has been stored yet.
 */
package roadrunner.com.roadrunner.service;

import android.content.Context;
import android.content.SharedPreferences;

public class AppInfo {

    SharedPreferences pref;

    Context cont;

    public AppInfo(Context cnt)
    {
        pref = cnt.getSharedPreferences("appinfo", Context.MODE_PRIVATE);
    }

    public void setGUID(String guid)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("guid", guid);
        editor.commit();
    }
    public String GetGUID()
    {
        return pref.getString("guid","");
    }

    public void setCustomerId(String customerId)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("cid", customerId);
        editor.commit();
    }
    public String getCustomerId()
    {
        return pref.getString("cid","");
    }

    /**
     * Only ever writes true, and no method here clears the flag again.
     */
    public void setActivate()
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("activate", true);
        editor.commit();
    }

    public Boolean getActivate()
    {
        return pref.getBoolean("activate",false);
    }

    public void setPhoneNumber(String phoneNumber)
    {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("phone", phoneNumber);
        editor.commit();
    }
    public String getPhoneNumber()
    {
        return pref.getString("phone","");
    }
}
