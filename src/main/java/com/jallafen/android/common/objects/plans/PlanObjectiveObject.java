/*
 * An ActiveAndroid model for a plan objective with a name, uid and display order; it sorts by
 * order and counts as equal by uid and name together.
 */
package com.jallafen.android.common.objects.plans;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.PrimaryKey;

import java.io.Serializable;

public class PlanObjectiveObject extends Model implements Comparable<PlanObjectiveObject>, Serializable {
	
	@Column @PrimaryKey private String name;
	@Column(name = "uid") @PrimaryKey private String id;
	@Column(name = "mOrder") private int order;
	
	/**
	 * Returns a composite of uid and name, e.g. uid "7" and name "Strength" give "(7,Strength)".
	 */
	@Override
	public String getId() {
		return "(" + id + "," + name + ")";
	}

	public String getName() {
		return name;
	}

	public String getUid() {
		return id;
	}

	public PlanObjectiveObject(String inId, String inName, int inOrder) {
		super();
		name = inName;
		id = inId;
		order = inOrder;
	}
	
	public PlanObjectiveObject() {
		super();
	}

	// unique id of current object
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Sorts ascending by order; order is not part of equals, so two unequal objectives with the
	 * same order compare as 0.
	 */
	@Override
	public int compareTo(PlanObjectiveObject another) {		
		return Integer.valueOf(order).compareTo(Integer.valueOf(another.order));
	}		
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		PlanObjectiveObject that = (PlanObjectiveObject) o;
		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		return true;
	}

	/**
	 * Combines the same two fields as equals, so equal objects share a hash.
	 */
	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		return result;
	}
}
