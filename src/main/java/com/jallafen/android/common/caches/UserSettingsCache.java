package com.jallafen.android.common.caches;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;

/**
 * User Settings Cache.<br />
 * <br />
 * Provides a central location to store the user's settings.<br />
 * <br />
 * This class is a singleton, and should be enforced as such.
 *
 */
public class UserSettingsCache extends SingleObjectCache<UserSettingsObject> {
    /** cache */
    private static final UserSettingsCache cache = new UserSettingsCache();

    /** Get the shared instance of the cache
     * @return instance of the cache
     */
    public static UserSettingsCache getSharedInstance() {
        return cache;
    }

    /** Private Constructor. */
    private UserSettingsCache() {
        super ("usersettings");
    }

    @Override
    public UserSettingsObject getData() {
        // A missing object is replaced with one built from an empty JSON object, so this getter
        // never hands back null from here.
        if (mObject == null) {
            mObject = new UserSettingsObject(new JSONObject());
        }

        return super.getData();
    }
}
