/*
 * A singleton comparator for alert maps that hands every comparison to a static method on Inbox,
 * so its ordering is whatever that method returns.
 */
package com.jallafen.android.common.services;

import java.util.Comparator;
import java.util.Map;

// Orders inbox alerts using Inbox's alert comparison
public final class InboxAlertsComparator implements Comparator<Map<String, ?>> {
    public static final InboxAlertsComparator INSTANCE = new InboxAlertsComparator();

    private InboxAlertsComparator() { }

    @Override
    public int compare(Map<String, ?> a, Map<String, ?> b) {
        return Inbox._lambda$updateAlerts$1(a, b);
    }
}
