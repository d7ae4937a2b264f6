/*
 * Follower record that adds nothing to its parent and only forwards the JSON constructor to it.
 */
package com.jallafen.android.common.objects.user;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.AppObject;

public class FollowerObject extends AppObject {

    public FollowerObject() { }

    public FollowerObject(JSONObject json) { super(json);}
}
