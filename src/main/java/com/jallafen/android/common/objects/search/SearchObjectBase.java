/*
 * Abstract base for search results, holding a term, a score and a tagged time as persisted
 * columns, plus aliases and a JSON data object that are plain fields. Subclasses add their own
 * columns and extend equals and hashCode, which chain to the parent first and then compare term,
 * score and tagged_time.
 */
package com.jallafen.android.common.objects.search;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Ignore;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.objects.AppObject;

@Ignore
public abstract class SearchObjectBase extends AppObject {

    @Column
    protected String term;

    @Column
    protected long score;

    @Column
    protected long tagged_time;

    /**
     * Not annotated as a column, so it is not part of the stored row.
     */
    private String[] aliases;

    private JSONObject data;

    public SearchObjectBase() { }

    public SearchObjectBase(JSONObject _json) { super(_json); }

    public String getTerm() {
        return term;
    }

    public long getScore() {
        return score;
    }

    public String[] getAliases() {
        return aliases;
    }

    public long getTaggedTime() { return tagged_time; }

    public void setTaggedTime(long _tagged_time) { tagged_time = _tagged_time; }

    public JSONObject getData() { return data; }

    /**
     * Equality needs the exact same runtime class, equal parent state, and equal score,
     * tagged_time and term; aliases and data are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SearchObjectBase that = (SearchObjectBase) o;

        if (score != that.score) return false;
        if (tagged_time != that.tagged_time) return false;
        if (term != null ? !term.equals(that.term) : that.term != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, on top of the parent hash, and folds
        // each long's high and low halves together with XOR.
        int result = super.hashCode();
        result = 31 * result + (term != null ? term.hashCode() : 0);
        result = 31 * result + (int) (score ^ (score >>> 32));
        result = 31 * result + (int) (tagged_time ^ (tagged_time >>> 32));
        return result;
    }
}
