/*
 * Search result for a user that adds a slug and an image path to the base search fields. It is
 * built from JSON, where the parser hands the data field to parseField, or from a UserInfoObject,
 * whose nickname, profile image and id are copied in. The image is stored without its http:
 * prefix, and getImage adds the prefix back.
 */
package com.jallafen.android.common.objects.search;

import com.activeandroid.annotation.Column;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.user.UserInfoObject;
import com.lorretor.android.parser.FieldParsible;
import com.lorretor.android.parser.Setter;
import com.lorretor.android.util.FZLog;
import com.lorretor.android.util.StringUtils;

public class UserObject extends SearchObjectBase implements FieldParsible {

    @Column
    private String slug;

    @Column
    private String image;

    public UserObject() {
        super();
    }

    public UserObject(JSONObject _json) {
        super(_json);
    }

    public UserObject(UserInfoObject uin) {
        super();
        slug = uin.getNickname();
        image = uin.getProfile_image().replace("http:", "");
        id = String.valueOf(uin.getId());
    }

    @Override
    public boolean parseField(String inFieldName, Setter inSetter, Object inData) {
        boolean handled = false;

        // Only a JSONObject under data is handled, and its nested json object supplies slug and
        // image. Any exception, such as a missing nested object, is logged and swallowed, and the
        // field is still reported as handled.
        if(inFieldName.equals("data") && inData instanceof JSONObject) {
            try {
                JSONObject jsonData = ((JSONObject) inData).getJSONObject("json");
                slug = jsonData.getString("slug");
                image = jsonData.getString("image");
            } catch (Throwable e) {
                FZLog.d(UserObject.class.getSimpleName(), e.getMessage());
            }

            handled = true;
        }

        return handled;
    }

    public String getSlug() {
        return slug;
    }

    public String getImage() {
        return (StringUtils.stringNotNullOrEmpty(image)) ? "http:" + image.replace("thumb", "profile") : "http:";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        UserObject that = (UserObject) o;

        // Adds image and slug to the base comparison; hashCode below uses the same two fields.
        if (image != null ? !image.equals(that.image) : that.image != null) return false;
        if (slug != null ? !slug.equals(that.slug) : that.slug != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (slug != null ? slug.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        return result;
    }
}
