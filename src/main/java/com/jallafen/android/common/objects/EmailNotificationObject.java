package com.jallafen.android.common.objects;

import java.io.Serializable;

/**
 * One e-mail notification switch on the settings screens: its label, whether it is on, and the
 * user-settings key it is saved under (e.g. "comment_notification").
 */
public class EmailNotificationObject implements Serializable {

    private final String name;
    /**
     * The only mutable field: the switch toggles it, while the label and the settings key stay
     * fixed.
     */
    private boolean selected;
    private final String key;

    public EmailNotificationObject(String name, boolean selected, String key) {
        this.name = name;
        this.selected = selected;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getKey() {
        return key;
    }
}
