/*
 * Singleton cache for the user info record in the file userinfo, with static helpers for the
 * metric, premium and logged-in checks. When nothing is stored, getData puts a shared guest object
 * into memory without saving it, so the helpers read the guest's values instead of null.
 */
package com.jallafen.android.common.caches;

import com.jallafen.android.common.objects.user.UserInfoObject;
import com.lorretor.android.util.StringUtils;

public class UserInfoCache extends SingleObjectCache<UserInfoObject>
{
    private static UserInfoCache cache;
    /**
     * Built once and then reused for every fallback to the guest.
     */
    public static UserInfoObject guestObject;

    public UserInfoCache()
    {
        super("userinfo");
    }

    public static UserInfoCache getSharedInstance()
    {
        if (cache == null)
        {
            cache = new UserInfoCache();
        }

        return cache;
    }

    private static UserInfoObject setupGuest()
    {
        if (guestObject == null)
        {
            guestObject = UserInfoObject.getGuest();
        }

        return guestObject;
    }

    @Override
    public UserInfoObject getData()
    {
        if (mObject == null)
        {
            // The guest is only placed in memory; no file is written, although hasData now returns
            // true.
            mObject = setupGuest();
        }

        return super.getData();
    }

    @Override
    public void setData(UserInfoObject user)
    {
        // Passing null deletes the file, and the next getData falls back to the guest again.
        super.setData(user);

        if (user == null)
        {
        } else if (Long.valueOf(user.getId()) < 1)
        {
        }
    }

    public static boolean usesMetric()
    {
        UserInfoObject userInfo = getSharedInstance().getData();

        return userInfo != null && userInfo.isUses_metric();
    }

    public static boolean isPremium()
    {
        UserInfoObject userInfo = getSharedInstance().getData();

        return userInfo != null && userInfo.isPremium();
    }

    public static boolean isLoggedIn()
    {
        UserInfoObject userInfo = getSharedInstance().getData();

        // Logged in requires a non-empty auth token and an email other than "GUEST", so a record
        // with that email counts as logged out even if it has a token.
        return userInfo != null && StringUtils.stringNotNullOrEmpty(userInfo.getAuth_token()) && !"GUEST".equals(userInfo.getEmail());

    }
}
