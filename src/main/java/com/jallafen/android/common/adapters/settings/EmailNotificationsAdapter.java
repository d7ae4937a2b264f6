/*
 * Builds a two-row list of email notification toggles from a user settings object. Each row is a
 * switch view labelled with a resource string, and it holds the flag's current value and a key
 * naming the setting. setViewData stores the row index as the view id so the switch callback can
 * find its item again. A change updates that item's selected flag and is passed to the registered
 * listener, while setAllChecked and shouldCheck read or set every item at once.
 */
package com.jallafen.android.common.adapters.settings;

import android.widget.CompoundButton;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.caches.UserSettingsCache;
import com.jallafen.android.common.objects.EmailNotificationObject;
import com.jallafen.android.common.objects.user.UserSettingsObject;
import com.jallafen.android.common.views.TextSwitchView;
import com.lorretor.android.poweradapter.array.PowerArrayObjectViewAdapter;

public class EmailNotificationsAdapter extends PowerArrayObjectViewAdapter<EmailNotificationObject, TextSwitchView>
{
    private EmailNotificationChangeListener mListener;

    public EmailNotificationsAdapter()
    {
        // The no-argument form takes the current settings from the shared user settings cache.
        this(UserSettingsCache.getSharedInstance().getData());
    }

    public EmailNotificationsAdapter(UserSettingsObject settingsObject)
    {
        super(TextSwitchView.class, EmailNotificationObject.class);

        EmailNotificationObject[] notifications = new EmailNotificationObject[2];
        notifications[0] = new EmailNotificationObject(Application.getResourceString(R.string.settings_activity), settingsObject.isComment_notification(), "comment_notification");
        notifications[1] = new EmailNotificationObject(Application.getResourceString(R.string.settings_upcoming_workouts), settingsObject.isUpcoming_workout_notification(), "upcoming_workout_notification");

        setObjects(notifications);
    }

    public void setEmailNotificationChangeListener(EmailNotificationChangeListener listener)
    {
        mListener = listener;
    }

    @Override
    public void setViewData(final TextSwitchView view, int i)
    {
        EmailNotificationObject object = getItem(i);
        view.setText(object.getName());
        // The old listener is removed before setChecked. Otherwise, rebinding a recycled view to
        // another row would fire the previous row's callback and write that row's value into the
        // wrong item.
        view.setOnCheckedChangeListener(null);
        view.setChecked(object.isSelected());
        // The position is kept in the view id so the callback can look the item up from the view
        // itself when the switch moves.
        view.setId(i);
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // With no listener set, the switch still moves on screen, but the item's selected
                // flag is left unchanged.
                if (mListener != null)
                {
                    EmailNotificationObject object = getItem(view.getId());
                    object.setSelected(isChecked);

                    mListener.onEmailNotificationChanged(object);
                }
            }
        });
    }

    public void setAllChecked(boolean value)
    {
        for (int i = 0; i < getCount(); i++)
        {
            getItem(i).setSelected(value);
        }

        // Redraws the rows so the switches show the new values; setViewData detaches each listener
        // before setChecked, so the listener is not called for these changes.
        notifyDataSetChanged();
    }

    public boolean shouldCheck()
    {
        // True when at least one item is selected, and false for an empty list; for example, flags
        // [false, true] give true.
        boolean value = false;
        for (int i = 0; i < getCount(); i++)
        {
            if (getItem(i).isSelected())
                value = true;
        }

        return value;
    }

    public interface EmailNotificationChangeListener
    {
        public void onEmailNotificationChanged(EmailNotificationObject object);
    }
}
