/*
 * Persisted badge record with an internal name, a description and an image URL, built either empty
 * or from JSON through the parent constructor.
 */
package com.jallafen.android.common.objects.user;

import com.activeandroid.annotation.Column;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.AppObject;

public class BadgeObject extends AppObject {

    @Column
    private String internal_name;

    @Column
    private String description;

    @Column
    private String image_url;

    public BadgeObject() { }

    public BadgeObject(JSONObject json) { super(json); }

    public String getInternal_name() { return internal_name; }

    public String getDescription() { return description; }

    public String getImage_url() { return image_url; }

    /**
     * Swaps each thumb in the URL for original, so /thumb/b.png becomes /original/b.png; a null
     * image_url throws here.
     */
    public String getHighResImage_url() { return image_url.replace("thumb", "original"); }
}
