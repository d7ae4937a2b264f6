/*
 * Base persistent model for objects stored through ActiveAndroid, where the uid column and the
 * name together form the primary key. Instances are filled from fastjson objects by one parser
 * shared across the class, either at construction or through addJson, which also queues the object
 * for a background save. Lookup helpers query the table of the runtime subclass, so the same
 * methods work for each subclass. Equality and hashing come from id and name, and ordering comes
 * from name alone.
 */
package com.jallafen.android.common.objects;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Ignore;
import com.activeandroid.annotation.IndexedKey;
import com.activeandroid.annotation.PrimaryKey;
import com.activeandroid.manager.SingleDBManager;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorretor.android.fastparser.FastJSONParser;
import com.lorretor.android.parser.Parser;
import com.lorretor.android.util.NullUtils;

import java.io.Serializable;
import java.text.Normalizer;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

@Ignore
public class AppObject extends Model implements Serializable, Comparable<AppObject> {

    /**
     * Shared by all instances; processJson hands each object and its JSON to it.
     */
    private static Parser<AppObject, JSONObject, JSONArray> parser = new FastJSONParser<>();

    @Column(name="uid")
    @PrimaryKey
    protected String id;

    @Column
    @PrimaryKey
    @IndexedKey
    protected String name = "unknown";

    public AppObject(){

    }

    public AppObject(JSONObject jsonObject){
        processJson(jsonObject);
    }

    protected void processJson(JSONObject data) {
         parser.parse(this, data);
    }

    // Access

    public String getUId(){
        return this.id;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Looks up the row of this object's runtime class whose uid and name both match this object's,
     * and returns one result cast to whatever model type the caller expects.
     */
    public <OBJECT_CLASS extends Model> OBJECT_CLASS getObjectByIdAndName() {
        return new Select().from(this.getClass()).where("uid = ? AND name = ?", this.id, this.name).executeSingle();
    }

    /**
     * The column name is joined into the where clause while the uid is bound as a parameter;
     * returns every row of c whose column holds this object's uid.
     */
    protected final <T extends Model> List<T> getManyFromCurrentUid(Class<T> c, String foreignKeyColumnName){
        List<T> objectList = new Select().from(c).where(foreignKeyColumnName + "=?",this.getUId()).execute();
        return objectList;
    }

    // Base Methods

    public <OBJECT_CLASS extends Model> OBJECT_CLASS getObjectById(Object id){
        return new Select().from(this.getClass()).where("uid = ?", id).executeSingle();
    }

    public void addJson(JSONObject data){
        // Entries whose value fails NullUtils.objectNotNull are dropped, so only the remaining
        // keys reach the parser; the save is queued only after parsing.
        Set<String> accepted = data.keySet();
        Iterator<String> iter = accepted.iterator();
        JSONObject filteredData = new JSONObject();

        while(iter.hasNext()){
            String key  = iter.next();
            Object val = data.get(key);
            if(NullUtils.objectNotNull(val)){
                filteredData.put(key,val);
            }
        }

        processJson(filteredData);
        SingleDBManager.getSharedInstance().addInBackground(this);
    }

    public void setId( String id ) {

        this.id = id;
    }

    @Override
    public String getId( ) {
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so objects of different subclasses with the same id and
        // name are never equal.
        if (o == null || this.getClass() != o.getClass()) return false;

        AppObject appObject = (AppObject) o;

        if (id != null ? !id.equals(appObject.id) : appObject.id != null) return false;
        if (name != null ? !name.equals(appObject.name) : appObject.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(AppObject otherObject){
        return this.getName().compareTo(otherObject.getName());
    }

    /**
     * NFD splits an accented letter into its base letter and combining marks, which the regex then
     * strips, so "café" becomes "cafe".
     */
    protected final String deAccent(String str) {
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nfdNormalizedString).replaceAll("");
    }

    public void setName( String name ) {
        this.name = name;
    }
}
