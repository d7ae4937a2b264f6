/*
 * Builds an expandable list of an exercise's steps, variations and tips, one group per non-empty
 * list in that order, and prefixes each child with a numbered singular label. Because empty lists
 * are left out, a group's position does not fix its kind, so the label is looked up from the
 * group's title.
 */
package com.jallafen.android.common.adapters.exercise;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.Exercise;
import com.jallafen.android.common.views.HeaderView;
import com.jallafen.android.common.views.SingleTextView;
import com.lorretor.android.poweradapter.expandable.PowerExpandableCollectionViewAdapter;

import java.util.LinkedHashMap;
import java.util.List;

public class ExerciseDetailsAdapter extends PowerExpandableCollectionViewAdapter<LinkedHashMap<String, List<String>>, List<String>, String, String, HeaderView, SingleTextView> {

    public ExerciseDetailsAdapter(Exercise exercise) {
        super(HeaderView.class, SingleTextView.class);

        LinkedHashMap<String, List<String>> map = new LinkedHashMap<>();

        List<String> steps = exercise.getSteps();
        List<String> variations = exercise.getVariations();
        List<String> tips = exercise.getTips();

        // Empty lists are skipped, so for an exercise with no variations the tips become group 1.
        if (!steps.isEmpty()) {
            map.put(Application.getInstance().getString(R.string.steps), steps);
        }
        if (!variations.isEmpty()) {
            map.put(Application.getInstance().getString(R.string.variations), variations);
        }
        if (!tips.isEmpty()) {
            map.put(Application.getInstance().getString(R.string.tips), tips);
        }

        setMap(map);
    }

    @Override
    public void setGroupViewData(int groupPosition, HeaderView view, String headerText, boolean expanded) {
        view.setText(headerText);
        view.setExpanded(expanded);
    }

    @Override
    public void setChildViewData(int groupPosition, int childPosition, SingleTextView view, String childText, boolean isLastChild) {
        // childPosition is zero-based, so a group's first child reads as its label, " 1: ", then
        // the text.
        String label = labelForGroupPosition(groupPosition) + " " + (childPosition + 1) + ":";
        view.setText(label + " " + childText);
    }

    private String labelForGroupPosition(int groupPosition) {
        // LinkedHashMap iterates in insertion order, so this index matches the group order built
        // in the constructor.
        Object[] mapKeys = ((LinkedHashMap) mMap).keySet().toArray();
        // An out-of-range position gives an empty label, leaving only the number before the child
        // text.
        if (groupPosition >= mapKeys.length) return "";

        String key = (String) mapKeys[groupPosition];
        // Compares with the same localized strings used as keys; any other title falls back to the
        // key itself.
        if (key.equals(Application.getInstance().getString(R.string.steps))) {
            return Application.getInstance().getString(R.string.step);
        } else if (key.equals(Application.getInstance().getString(R.string.variations))) {
            return Application.getInstance().getString(R.string.variation);
        } else if (key.equals(Application.getInstance().getString(R.string.tips))) {
            return Application.getInstance().getString(R.string.tip);
        } else return (String) mapKeys[groupPosition];
    }
}
