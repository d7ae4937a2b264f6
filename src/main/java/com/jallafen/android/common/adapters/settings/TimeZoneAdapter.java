/*
 * Shows time zone strings as check box rows and tracks one selected zone. A row is checked when
 * its text ends with the stored zone, so the stored value may be a short suffix or a full row
 * string. Clicks arrive through this adapter's own item click callback, which stores the clicked
 * row text and redraws the list. filter returns a new adapter over the matching rows that carries
 * the same selection, and getSelected maps the stored value back to a full row string.
 */
package com.jallafen.android.common.adapters.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.activeandroid.Cache;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.lorretor.android.device.DeviceInfo;
import com.lorretor.android.poweradapter.array.PowerArrayObjectViewAdapter;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneAdapter extends PowerArrayObjectViewAdapter<String, FrameLayout>
        implements AdapterView.OnItemClickListener
{
    /**
     * These paddings are read once, when the class loads, so the Application context must already
     * be set by then.
     */
    private static int sCellPadding = (int) Application.getDimension(R.dimen.margin);
    private static int sNotJellyBeanPadding = (int) Application.getDimension(R.dimen.xxxl_margin);

    private String mSelectedZone = "";

    public TimeZoneAdapter(String[] strings, String selected)
    {
        super(FrameLayout.class, String.class, strings);

        mSelectedZone = selected;
    }

    public TimeZoneAdapter(String selected)
    {
        this(Application.getInstance().getResources().getStringArray(R.array.time_zones), selected);
    }

    @Override
    public void setViewData(FrameLayout view, int position)
    {
        // Each FrameLayout gets a single CheckBox, built on its first bind; a reused frame keeps
        // it as child 0.
        CheckBox checkBox;
        if (view.getChildCount() == 0)
        {
            checkBox = new CheckBox(view.getContext());
            checkBox.setMinimumHeight(DeviceInfo.dip(50, checkBox.getContext()));
            checkBox.setTextAppearance(Cache.getContext(), R.style.TextAppearance_MaterialComponents_Body1);
            // The box is neither clickable nor focusable, so a touch goes to the list row and its
            // item click listener instead of toggling the box directly.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            checkBox.setTextColor(Application.getColorForResource(R.color.text_color_gray));
            int left = sCellPadding;
            // Below API level 17 a wider left inset is used.
            if (!DeviceInfo.isAboveOrEqualToApiLevel(17)) left = sNotJellyBeanPadding;
            checkBox.setPadding(left, sCellPadding / 2, sCellPadding, sCellPadding / 2);
            view.setPadding((int) Application.getDimension(R.dimen.xs_margin), 0, 0, 0);
            view.addView(checkBox);
        } else
        {
            checkBox = (CheckBox) view.getChildAt(0);
        }

        String value = getItem(position);
        checkBox.setText(value);
        // With a null or empty selection, no row is checked.
        if (StringUtils.stringNotNullOrEmpty(mSelectedZone))
        {
            // Suffix match: every row ending in the stored text is checked, so more than one row
            // can show as checked if they share that ending.
            checkBox.setChecked(value.endsWith(mSelectedZone));
        } else
        {
            checkBox.setChecked(false);
        }
    }

    public TimeZoneAdapter filter(String constraint)
    {
        List<String> newList = new ArrayList<String>();

        if (getCount() > 0)
        {
            for (int i = 0; i < getCount(); i++)
            {
                String zone = getItem(i);
                // Case-insensitive substring match; for example, "abc" matches "xAbCy", and an
                // empty constraint keeps every row.
                if (zone.toLowerCase().contains(constraint.toLowerCase()))
                {
                    newList.add(zone);
                }
            }
        }

        String[] timezones = newList.toArray(new String[newList.size()]);

        // Returns a separate adapter that the caller must attach; selections made in it do not
        // reach this one.
        return new TimeZoneAdapter(timezones, mSelectedZone);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        mSelectedZone = getItem(i);

        notifyDataSetChanged();
    }

    public String getSelected()
    {
        // A value starting with "(" is taken as a full row string and returned as is, without
        // checking that it is in the list.
        if (mSelectedZone.startsWith("("))
            return mSelectedZone;

        // Otherwise this returns the first row ending in the stored value, or null when no row
        // does.
        for (int i = 0; i < getCount(); i++)
        {
            String zone = getItem(i);
            if (zone.endsWith(mSelectedZone))
                return zone;
        }

        return null;
    }

    public void setSelected(String selected)
    {
        mSelectedZone = selected;
    }
}
