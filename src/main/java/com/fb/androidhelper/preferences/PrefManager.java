package com.fb.androidhelper.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Provides access to the Shared Preferences.<br/>
 * Additionally a method for the compatible loading of Preferences stored on API 11+ to Preferences on API 9
 * devices will be supported.<br/>
 * In API 9 all data was stored under the Shared Preferences name "~package.name"_preferences.<br/>
 * From API 11 a single Shared Preferences name could be specified.
 * 
 */
public class PrefManager {

    /** The current application context. */
    private Context context;
    
    /**
     * Resolved once in the constructor and reused for every read and write.
     */
    private SharedPreferences preferences;

    /**
     * Constructor.
     * 
     * @param context
     */
    public PrefManager(Context context) {
        // Preferences are fetched eagerly, so the context must already be usable at construction.
        super();
        this.context = context;
        preferences = getSharedPreferences(context);
    }
    
    /**
     * Function to access the SharedPreferences on any API level<br/>
     * (MODE_MULTI_PROCESS is by default off on API 11+, this is different to API 9, therefore a <strong>missing</strong> call of <strong>setMultiProcessEnabled</strong>
     * will lead to differences in the settings with Galaxy S1 using API 9 and the Galaxy S2 using API 16).
     * 
     * @param context Application Context used for the SharedPreferences.
     * @return The default SharedPreferences object.
     */
    @SuppressLint("InlinedApi")
    @SuppressWarnings("deprecation")
    public static SharedPreferences getSharedPreferences(Context context) {
        // Below API 11 the default preferences file is used, since MODE_MULTI_PROCESS does not
        // exist there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
        else {
            // Same file name as the default preferences, opened with MODE_MULTI_PROCESS so reads
            // pick up changes written by other processes.
            return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
        }
    }

    /**
     * Get an integer based upon a key name.
     * 
     * @param strId
     *          The key name of the resource to get.
     * @return the specified resource integer.
     */
    public int getIntegerResource(int strId) {
        // The string resource strId holds the preference key; that key also names the integer
        // resource used as the default.
        String strName = context.getString(strId);
        // A missing integer resource yields 0, so a stored value is still read by getInt.
        int value = 0;
        try {
            int resId = getResourceId(strName, "integer");
            value = context.getResources().getInteger(resId);
        }
        catch (android.content.res.Resources.NotFoundException notfound) {
        }
        return value;
    }

    /**
     * Get a resource id based upon a key name.
     * 
     * @param resName
     *          The key name of the resource to get.
     * @param resType
     *          The type of the resource to get.
     * @return the specified resource id.
     */
    public int getResourceId(String resName, String resType) {
        // Returns 0 when the named resource is not found.
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }

    /**
     * Sets the int.
     * 
     * @param strId
     *          ID of the String
     * @param value
     *          the value
     */
    public void setInt(int strId, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getString(strId), value);
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }

    /**
     * Sets the String.
     * 
     * @param strId
     *          ID of the String
     * @param value
     *          the value
     */
    public void setString(int strId, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(strId), value);
        editor.commit();
    }

    /**
     * Sets the boolean.
     * 
     * @param strId
     *          ID of the String
     * @param value
     *          the value
     */
    public void setBoolean(int strId, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(strId), value);
        editor.commit();
    }

    /**
     * Get a resource boolean based upon a key name. (android.content.res.Resources.NotFoundException catched)
     * 
     * @param strId
     *          The ID of the Key
     * @return the resource boolean value
     */
    public boolean getBooleanResource(int strId) {
        boolean value = false;
        try {
            String strName = context.getString(strId);
            int resId = getResourceId(strName, "bool");
            // A missing bool resource is caught and yields false; a missing strId string also
            // throws NotFoundException and is caught the same way.
            value = context.getResources().getBoolean(resId);
        }
        catch (android.content.res.Resources.NotFoundException notfound) {
            //fail silently
        }
        return value;
    }

    /**
     * Get a resource string based upon a key name.
     * 
     * @param strId
     *          The ID of the Key
     * @return the resource string
     */
    public String getStringResource(int strId) {
        String strName = context.getString(strId);
        int resId = getResourceId(strName, "string");
        // A missing default string resource throws; getString evaluates this default even when a
        // stored value exists.
        return context.getString(resId);
    }

    /**
     * Gets the boolean.
     * 
     * @param strId
     *          ID of the String.
     * @return the boolean
     */
    public boolean getBoolean(int strId) {
        // The resource default is computed on every call, before the stored value is checked.
        return preferences.getBoolean(context.getString(strId), getBooleanResource(strId));
    }

    /**
     * Gets the String.
     * 
     * @param strId
     *          ID of the String.
     * @return the String
     */
    public String getString(int strId) {
        // Throws when no string resource matches the key name, even if a preference is stored.
        return preferences.getString(context.getString(strId), getStringResource(strId));
    }

    /**
     * Gets the int.
     * 
     * @param strId
     *          ID of the String
     * @return the int
     */
    public int getInt(int strId) {
        // With no integer resource matching the key name, the default is 0.
        return preferences.getInt(context.getString(strId), getIntegerResource(strId));
    }
}
