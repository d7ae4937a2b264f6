/*
 * Holds plan filter options: the map itself stores each group name with its option labels, while
 * two parallel maps hold per-option selection flags and the currently selected labels. reset loads
 * groups from the filter_plan resource and options from resource arrays or, for objectives, stored
 * PlanObjectiveObject rows, selecting only "all" in each group. filterPlans keeps a plan only if
 * it passes every group, and a group passes when "all" is selected or the plan matches a selected
 * label. Group positions come from key insertion order, which the LinkedHashMap preserves.
 */
package com.jallafen.android.common.objects.plans;

import com.activeandroid.manager.SingleDBManager;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.utils.DateUtils;
import com.lorretor.android.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PlanFilterObject extends LinkedHashMap implements Serializable {

	/**
	 * These values are positions in the filter_plan array and so in key order; filterPlans
	 * compares each key's index against them.
	 */
	public final static int DIFFICULTY_LEVEL = 0;
	public final static int PLAN_OBJECTIVE = 1;
	public final static int FREE_PRO = 2;
    public final static int GENDER = 3;
	public final static int DAYS_PER_WEEK = 4;
	public final static int PLAN_LENGTH = 5;

	/**
	 * Flags per group, at the same indices as that group's option list.
	 */
	private LinkedHashMap<String, ArrayList<Boolean>> mSelectedMap;
	/**
	 * Selected labels per group; whether the "all" label is present here is what filterPlans tests
	 * first.
	 */
	private LinkedHashMap<String, ArrayList<String>> mSelectedChildNameMap;

	public PlanFilterObject() {
		reset();
	}
	
	/**
	 * Calls reset first, then overwrites each entry with the other filter's; the lists are put by
	 * reference, so changing a selection in the copy also changes it in the source.
	 */
	public PlanFilterObject(PlanFilterObject filter) {
		reset();

		// copy data into this from filter
		Iterator it = filter.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			put(key, (ArrayList)filter.get(key));
		}

		it = filter.mSelectedMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			ArrayList<Boolean> list = filter.mSelectedMap.get(key);
			mSelectedMap.put(key, list);
		}

		it = filter.mSelectedChildNameMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			ArrayList<String> list = filter.mSelectedChildNameMap.get(key);
			mSelectedChildNameMap.put(key, list);
		}
	}

	public boolean getSelectedItem(String groupName, int childPosition) {
		return mSelectedMap.get(groupName).get(childPosition);
	}

	public ArrayList<Boolean> getSelected(String groupName) {
		return mSelectedMap.get(groupName);
	}

	public ArrayList<String> getSelectedChildNameMap(String groupName) {
		return mSelectedChildNameMap.get(groupName);
	}

	/**
	 * reset selections for all group items
	 */
	public void reset() {
		mSelectedMap = new LinkedHashMap<>();
		mSelectedChildNameMap = new LinkedHashMap<>();

		// Index i of filterTags is used as the group position for getChildList, so this array's
		// order must match the group constants.
		String[] filterTags = Application.getInstance().getResources().getStringArray(R.array.filter_plan);
		String all = Application.getResourceString(R.string.all);

		for(int i = 0; i < filterTags.length; i++) {
			ArrayList<String> tagList = getChildList(i);
			put(filterTags[i], tagList);

			// select only the "all" item
			ArrayList<Boolean> selectedFlags = new ArrayList<Boolean>();
			for(int j = 0; j < tagList.size(); j++) {
				// Comparison ignores case; getChildList adds the localized R.string.all as the
				// first option.
				if (tagList.get(j).equalsIgnoreCase(all)){
					selectedFlags.add(Boolean.valueOf(true));
				} else {
					selectedFlags.add(Boolean.valueOf(false));
				}
			}

			mSelectedMap.put(filterTags[i], selectedFlags);
			ArrayList<String> nameMap = ListUtils.getList(ArrayList.class, all);
			mSelectedChildNameMap.put(filterTags[i], nameMap);

		}
	}

	/**
	 * set for a specific child
     */
	public void setSelectedItem(String groupName, int childPosition, boolean selected) {

		// Updates the flag and the label list together, reading the label from the option list at
		// the same position. Selecting another option leaves "all" in the label list, and while it
		// stays there filterPlans lets every plan through that group.
		getSelected(groupName).set(childPosition, selected);

		ArrayList<String> nameMap = getSelectedChildNameMap(groupName);
		String name = ((ArrayList<String>) get(groupName)).get(childPosition);

		if (selected) {
			if (!nameMap.contains(name)) {
				nameMap.add(name);
			}
		} else {
			nameMap.remove(name);
		}
	}

	/**
	 * return list of options per group
     */
	public static ArrayList<String> getChildList(int groupPosition) {
		
		// target stays 0 for positions outside 0 to 5, which yields an empty list with no "all"
		// entry.
		int target = 0;
		switch (groupPosition) {
			case 0:
				target = R.array.difficulty_level;
				break;
			case 1:
				// objectives are read from the db; any non-zero value adds "All"
				target = 2;
				break;
			case 2:
				target = R.array.free_pro;
				break;
            case 3:
                target = R.array.gender;
                break;
			case 4:
				target = R.array.days_per_week;
				break;
			case 5:
				target = R.array.plan_length;
				break;
			default:
				break;
		}

		ArrayList<String> list = new ArrayList<>();

		// first item is always all
		if (target != 0) {
			list.add(Application.getResourceString(R.string.all));
		}
		
		// Objective options are read from stored PlanObjectiveObject rows through SingleDBManager
		// rather than from a resource array.
		if (groupPosition == 1) {
			// get objectives from db
			List<PlanObjectiveObject> objectives = SingleDBManager.getSharedInstance().getAllWithGroupby(PlanObjectiveObject.class, "name");
			
			for (PlanObjectiveObject object : objectives) {
				list.add(object.getName());	
			}
			
		} else {
			if (target != 0) {
				String[] mStrings = Application.getInstance().getResources().getStringArray(target);
				for(String item : mStrings) {
					list.add(item);
				}
			}
		}
		
		return list;
	}

	/**
	 * Apply filter to the given plans and return the matching ones
	 */
	public List<Plan> filterPlans(List<Plan> sourcePlans) {
        ArrayList<Plan> filteredPlans = new ArrayList<>();

		String[] filterTags = new String[keySet().size()];
		filterTags = (String[]) keySet().toArray(filterTags);

		String all = Application.getResourceString(R.string.all);

		for(Plan plan : sourcePlans)
		{
			// A plan starts as shown and is dropped at the first group it fails; groups combine
			// with AND, labels within a group with OR.
			boolean shouldShow = true;

			for(int i = 0; i < filterTags.length; i++)
			{
				// check this filter against this plan...
				ArrayList<String> nameMap = getSelectedChildNameMap(filterTags[i]);

				// always moves to the next group if all is selected
				if (i == DIFFICULTY_LEVEL && (nameMap.contains(all) || nameMap.contains(plan.getDifficultyLevel())))
				{
					continue;
				}
				else if ((i == FREE_PRO) && (nameMap.contains(all) || (plan.getIsPremium() && nameMap.contains(Application.getResourceString(R.string.pro))) || (!plan.getIsPremium() && nameMap.contains(Application.getResourceString(R.string.free))))) {
					continue;
				}
                else if ((i == GENDER) && (nameMap.contains(all) || ((plan.getGender() != 1 || nameMap.contains(Application.getResourceString(R.string.male))) && (plan.getGender() != 2 || nameMap.contains(Application.getResourceString(R.string.female)))))) {
                    continue;
                }
				else if (i == DIFFICULTY_LEVEL || i == FREE_PRO || i == GENDER)
				{
					// Reaching here means difficulty, free/pro or gender failed; for gender, a
					// plan with value 1 needs "all" or the male label, value 2 needs the female
					// label, and any other value passes.
					shouldShow = false;
					break;
				}
				else if ((i == PLAN_LENGTH) && (nameMap.contains(all)))
				{
					continue;
				} else if ((i == PLAN_LENGTH) && (!nameMap.contains(all)))
				{
					// Lengths fall into buckets of up to 7, 30 and 90 days, so a 20-day plan
					// passes only with the under-one-month label and a 5-day plan only with the
					// under-one-week label.
					int planLengthInDays = plan.getRecommendedLength();
                    boolean shouldStillShow = nameMap.contains(planLengthInDays <= 7 ? Application.getResourceString(R.string.less_one_week) : planLengthInDays <= 30 ? Application.getResourceString(R.string.less_one_month) : planLengthInDays <= 90 ? Application.getResourceString(R.string.less_three_month) : "");

					if (!shouldStillShow) {
						shouldShow = false;
						break;
					}
				}
				else if ((i == PLAN_OBJECTIVE) && (nameMap.contains(all)))
				{
					continue;
				}
				else if ((i == PLAN_OBJECTIVE) && (!nameMap.contains(all)))
				{
					// The plan passes if any of its objectives equals any selected label; the
					// inner break exits only the inner loop.
					boolean shouldStillShow = false;		
					List<String> planObjectives = plan.getObjectives();								
					
					for (int j = 0; j < nameMap.size(); j++) {						
						for (String planObjective : planObjectives) {
							if (planObjective.equals(nameMap.get(j))) {
								shouldStillShow = true;
								break;
							}
						}						
					}

					if (!shouldStillShow) {
						shouldShow = false;
						break;
					}
				}
				else if ((i == DAYS_PER_WEEK) && (nameMap.contains(all)))
				{
					continue;
				} else if ((i == DAYS_PER_WEEK) && (!nameMap.contains(all)))
				{
					boolean shouldStillShow = false;

					// Each selected label is turned into a number by
					// DateUtils.convertStringNumberToInt and compared with the plan's recommended
					// days per week.
					int planDaysPerWeek = Integer.valueOf(plan.getRecommendedDaysPerWeek().intValue());
					for (String mapItem : nameMap) {
						if (DateUtils.convertStringNumberToInt(mapItem) == planDaysPerWeek) {
							shouldStillShow = true;
							break;
						}
					}

					if (!shouldStillShow) {
						shouldShow = false;
						break;
					}
				}
			}

			if (shouldShow) {
                filteredPlans.add(plan);
			}
		}

		return filteredPlans;
	}
}
