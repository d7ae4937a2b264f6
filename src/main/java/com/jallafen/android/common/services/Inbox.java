package com.jallafen.android.common.services;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * The signed-in user's unread message count and inbox alerts, read from the server's
 * conversations summary ({"unread_count": n, "alerts": [{"url", "force_show", "created_at"}]}).
 * Both are fetched again whenever the user data changes (log in, log out, app back in the
 * foreground), and each update is announced through Messenger.
 */
public class Inbox implements Messenger.Observer {

    public static final String SERVICES_INBOX_UNREAD_COUNT_CHANGED = "services::inbox::unread::count::changed";
    public static final String SERVICES_INBOX_ALERTS_CHANGED = "services::inbox::alerts::changed";

    private static final String TAG = "Inbox";

    private static Inbox instance;

    private Integer unreadCount = 0;
    /**
     * Each update swaps in a new list and never changes the old one, so a list handed out by
     * getAlerts keeps its contents.
     */
    private List<AlertItem> alerts = new ArrayList<>();

    public static class AlertItem {
        private String url;
        private boolean forceShow;

        public AlertItem(JSONObject json) {
            url = json.getString("url");
            // Boolean.TRUE.equals turns a missing or null "force_show" into false instead of
            // failing on unboxing.
            forceShow = Boolean.TRUE.equals(json.getBoolean("force_show"));
        }

        public String getUrl() {
            return url;
        }

        /**
         * A forced alert is shown before the others, even when an alert was shown already.
         */
        public boolean getForceShow() {
            return forceShow;
        }
    }

    public static synchronized Inbox getInstance() {
        if (instance == null) {
            instance = new Inbox();
            Log.i(TAG, TAG);
        }
        return instance;
    }

    private Inbox() {
        // The static instance keeps this observer reachable, so Messenger's weak reference to it
        // is never cleared.
        Messenger.getInstance().register(User.SERVICES_USER_DATA_CHANGED, this);
    }

    @Override
    public void handleMessage(String name, Map<String, ?> payload) {
        if (name.equals(User.SERVICES_USER_DATA_CHANGED)) {
            // Each update fetches the summary on its own, so one failing leaves only its own value
            // as it was.
            updateUnread();
            updateAlerts();
        }
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public List<AlertItem> getAlerts() {
        return alerts;
    }

    /**
     * Signed out, the count drops to 0 without a request.
     */
    public void updateUnread() {
        if (User.currentUser() == null) {
            unreadCount = 0;
            Messenger.getInstance().trigger(SERVICES_INBOX_UNREAD_COUNT_CHANGED);
            return;
        }
        Conversation.summary(null, Api.HTTPCachePolicy.Ignore).done(new DoneCallback<Api.ApiResponse>() {
            @Override
            public void onDone(Api.ApiResponse response) {
                JSONObject json = (JSONObject) response.getJson();
                // A null body or a missing "unread_count" reads as 0, not as the previous count.
                Integer count = json == null ? null : json.getInteger("unread_count");
                unreadCount = count == null ? 0 : count;
                Messenger.getInstance().trigger(SERVICES_INBOX_UNREAD_COUNT_CHANGED);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable error) {
                // On failure the previous count stays and no change is announced.
                Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * Alerts come ordered oldest first; signed out, the list empties without a request.
     */
    public void updateAlerts() {
        if (User.currentUser() == null) {
            alerts = new ArrayList<>();
            Messenger.getInstance().trigger(SERVICES_INBOX_ALERTS_CHANGED);
            return;
        }
        Conversation.summary(null, Api.HTTPCachePolicy.Ignore).done(new DoneCallback<Api.ApiResponse>() {
            @Override
            public void onDone(Api.ApiResponse response) {
                JSONObject json = (JSONObject) response.getJson();
                JSONArray array = json == null ? null : json.getJSONArray("alerts");
                // Typed as maps so the comparator can sort them; the elements are still
                // JSONObjects, hence the cast back below.
                List<Map<String, ?>> data = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        data.add(array.getJSONObject(i));
                    }
                }
                // Collections.sort is stable, so alerts with equal or missing times keep the
                // server's order.
                Collections.sort(data, InboxAlertsComparator.INSTANCE);

                List<AlertItem> items = new ArrayList<>();
                for (Map<String, ?> alert : data) {
                    items.add(new AlertItem((JSONObject) alert));
                }
                alerts = items;
                Messenger.getInstance().trigger(SERVICES_INBOX_ALERTS_CHANGED);
            }
        }).fail(new FailCallback<Throwable>() {
            @Override
            public void onFail(Throwable error) {
                Debug.getInstance().add(Debug.Level.error, TAG, "" + error.getMessage());
            }
        });
    }

    /**
     * The alert order InboxAlertsComparator hands on to (it keeps the name the comparison had as
     * a lambda inside updateAlerts): by "created_at" in epoch seconds, oldest first; a missing
     * time counts as 0.
     */
    public static int _lambda$updateAlerts$1(Map<String, ?> a, Map<String, ?> b) {
        // Long.compare rather than subtraction, which could overflow for far-apart times.
        return Long.compare(createdAt(a), createdAt(b));
    }

    private static long createdAt(Map<String, ?> alert) {
        Object value = alert.get("created_at");
        // A time sent as a string also counts as 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
