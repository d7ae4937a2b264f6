/*
 * Holds a gym's address, contact details and timestamps parsed from a fastjson object, and builds
 * a one-line text summary from them. Like the other models, each field starts at a non-null
 * default and is replaced only when its key holds a non-null value. Timestamps arrive as whole
 * seconds and are turned into Joda DateTime values in milliseconds, with the epoch as the
 * fallback.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.util.StringUtils;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Gym implements Serializable {

    protected Long gymId;
    protected String address;
    protected String address2;
    protected String city;
    protected String state;
    protected String country;
    protected String name;
    protected String zip;
    protected String phone;
    protected DateTime createdAt;
    protected DateTime updatedAt;

    /**
     * Precondition: jsonObject is non-null. Missing timestamps stay at DateTime(0), the Unix
     * epoch, so callers see that instant rather than null.
     */
    public Gym(JSONObject jsonObject){
        gymId = 0L;
        address = "";
        address2 = "";
        city = "";
        state = "";
        country = "";
        name = "";
        zip = "";
        phone = "";
        createdAt = new DateTime(0);
        updatedAt = new DateTime(0);

        if(jsonObject.getLong("id") != null){ this.gymId = jsonObject.getLong("id"); }
        if(jsonObject.getString("address") != null){ this.address = jsonObject.getString("address"); }
        if(jsonObject.getString("address2") != null){ this.address2 = jsonObject.getString("address2"); }
        if(jsonObject.getString("city") != null){ this.city = jsonObject.getString("city"); }
        if(jsonObject.getString("state") != null){ this.state = jsonObject.getString("state"); }
        if(jsonObject.getString("country") != null){ this.country = jsonObject.getString("country"); }
        if(jsonObject.getString("name") != null){ this.name = jsonObject.getString("name"); }
        if(jsonObject.getString("zip") != null){ this.zip = jsonObject.getString("zip"); }
        if(jsonObject.getString("phone") != null){ this.phone = jsonObject.getString("phone"); }
        // The server value is seconds since the epoch and DateTime wants milliseconds, so 1500
        // becomes 1,500,000 ms. The inner null check repeats the outer one and never changes the
        // outcome.
        if(jsonObject.getLong("created_at") != null){ Long createdAt = jsonObject.getLong("created_at"); if(createdAt != null){ this.createdAt = new DateTime(createdAt*1000); } }
        if(jsonObject.getLong("updated_at") != null){ Long updatedAt = jsonObject.getLong("updated_at"); if(updatedAt != null){ this.updatedAt = new DateTime(updatedAt*1000); } }
    }

    public Long getGymId(){ return this.gymId; }
    public String getAddress(){ return this.address; }
    public String getAddress2(){ return this.address2; }
    public String getCity(){ return this.city; }
    public String getState(){ return this.state; }
    public String getCountry(){ return this.country; }
    public String getName(){ return this.name; }
    public String getZip(){ return this.zip; }
    public String getPhone(){ return this.phone; }
    public DateTime getCreatedAt(){ return this.createdAt; }
    public DateTime getUpdatedAt(){ return this.updatedAt; }

    /**
     * Starts with the name plus a space, even when the name is empty. It then appends address,
     * address2 and city, each followed by ", ", and finally state with no separator; country, zip
     * and phone are left out. Example: name "Iron", city "Springfield", state "IL" gives "Iron
     * Springfield, IL". With an empty state the result ends in ", ".
     */
    public String gymSummary(){
        String summary = name + " ";

        if (StringUtils.stringNotNullOrEmpty(address)){
            summary += address + ", ";
        }
        if (StringUtils.stringNotNullOrEmpty(address2)){
            summary += address2 + ", ";
        }
        if (StringUtils.stringNotNullOrEmpty(city)){
            summary += city + ", ";
        }
        if (StringUtils.stringNotNullOrEmpty(state)){
            summary += state;
        }

        return summary;
    }
}
