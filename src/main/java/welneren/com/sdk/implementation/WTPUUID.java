package welneren.com.sdk.implementation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * This class gives the identifier of the install, sent to the server as userKey.
 */
public class WTPUUID {

    private static final String PREFERENCES = "WTPUUID";
    private static final String KEY_UUID = "uuid";

    /**
     * Made on the first call and kept in the SharedPreferences, so every later call returns the same.
     */
    public static synchronized String uniqueIdentifier(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
