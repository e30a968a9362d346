package ir.taltadex.fehrestbaha;

import android.content.Context;
import android.content.SharedPreferences;

// Central place for getting and putting sharedprefernce values.
// This is a singleton class.
public class Configuration {

    // Used for getting and putting sharedprefernce
    // values in this app
    public enum SharedPrefsTypes {
        /**
         * Each constant's toString() is its stored key, so renaming a constant orphans its saved
         * value.
         */
        FIRST_TIME, TITLE, ID, NO, PARENT_ID, URL, NUMBER_ADDRESS, FONT_SIZE, NUMBER_ITEM_CHAPTER, MATERIAL_VERSION, YEAR_ACTIVE, IS_DOWNLOAD_ACTIVITY,

        ;
    }

    // Return an instance of this class
    // This is a singleton class.
    public static synchronized Configuration getInstance() {
        // Created lazily; synchronized keeps concurrent first calls from creating two instances.
        if (_singletonInstance == null) {
            _singletonInstance = new Configuration();

        }
        return _singletonInstance;
    }
    // Return sharedpref file
    private SharedPreferences getPrefs(Context context) {
        // get a reference to preferences
        return context.getSharedPreferences("HiBye", Context.MODE_PRIVATE);
    }

    // Get string value pf a sharedpref
    public String getString(Context context, SharedPrefsTypes propertyName) {

        if (propertyName == SharedPrefsTypes.FONT_SIZE) {
            // The default font size lies one third of the way from min to max. For example, min 12
            // and max 24 give "16.0".
            return getPrefs(context).getString(propertyName.toString(), String.valueOf((context.getResources().getDimension(R.dimen.font_size_max) - context.getResources().getDimension(R.dimen.font_size_min)) / 3 + context.getResources().getDimension(R.dimen.font_size_min)));

        } else {
            // Keys that were never set read as an empty string.
            return getPrefs(context).getString(propertyName.toString(), "");

        }
    }

    // Get int value pf a sharedpref
    public int getInt(Context context, SharedPrefsTypes propertyName) {
        // Keys that were never set read as 0.
        return getPrefs(context).getInt(propertyName.toString(), 0);
    }

    // Get boolean value pf a sharedpref
    public boolean getBoolean(Context context, SharedPrefsTypes propertyName) {
        // Keys that were never set read as false; use the overload below when a different default
        // is needed.
        return getPrefs(context).getBoolean(propertyName.toString(), false);
    }

    // Get boolean value pf a sharedpref
    public boolean getBoolean(Context context, SharedPrefsTypes propertyName, boolean defaultVal) {
        return getPrefs(context).getBoolean(propertyName.toString(), defaultVal);
    }

    // Set string value of a sharedpref
    public void setString(Context context, SharedPrefsTypes propertyName, String propertyValue) {
        // commit() writes synchronously, so the value is stored before this method returns.
        getPrefs(context).edit().putString(propertyName.toString(), propertyValue).commit();
    }

    // Set int value of a sharedpref
    public void setInt(Context context, SharedPrefsTypes propertyName, int propertyValue) {
        getPrefs(context).edit().putInt(propertyName.toString(), propertyValue).commit();
    }

    // Set boolean value of a sharedpref
    public void setBoolean(Context context, SharedPrefsTypes propertyName, boolean propertyValue) {
        getPrefs(context).edit().putBoolean(propertyName.toString(), propertyValue).commit();
    }

    /// Singleton instance
    private static Configuration _singletonInstance;

    // Private constructor, because its a singleton class
    private Configuration() {
    }
}
