/*
 * Models a message thread parsed from a fastjson object, with its participants, messages and read
 * state, plus static calls to the conversation and message endpoints. Each API method creates a
 * jdeferred Deferred, hands Api a callback that rejects it on a throwable or resolves it with the
 * response, and returns the promise at once. Only index and show turn the JSON into Conversation
 * objects and store them as the response result; the others pass the response through. delete and
 * markRead also start a fresh index request after resolving.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTime;

public class Conversation implements Serializable {

    protected Long               conversationId = Long.valueOf(0);
    protected String             subject = "";
    /**
     * User ids from the participants array, in their JSON order; primaryPeerId and secondaryPeerId
     * depend on that order.
     */
    protected List<Long>         participants = new ArrayList<Long>();
    protected List<Message>      messages = new ArrayList<Message>();
    protected DateTime           createdAt = new DateTime(0);
    protected DateTime           updatedAt = new DateTime(0);
    /**
     * Read state from the server's unread flag; it can also be changed locally through
     * setIsUnread.
     */
    protected Boolean            isUnread = false;

    public Long getConversationId() { return conversationId; }
    public String getSubject() { return subject; }
    public List<Long> getParticipants() { return participants; }
    public List<Message> getMessages() { return messages; }
    public DateTime getCreatedAt() { return createdAt; }
    public DateTime getUpdatedAt() { return updatedAt; }
    public Boolean getIsUnread() { return isUnread; }

    public void setIsUnread(Boolean isUnread) {
        this.isUnread = isUnread;
    }

    public Conversation(JSONObject json) {
        if(json.getLong("id") != null) {
            conversationId = json.getLong("id");
        }
        if(json.getString("subject") != null) {
            subject = json.getString("subject");
        }

        if (json.getJSONArray("participants") != null) {
            JSONArray list = json.getJSONArray("participants");
            for (int i = 0; i < list.size(); i++) {
                Long userId = list.getLong(i);
                participants.add(userId);
            }
        }

        if (json.getJSONArray("messages") != null) {
            JSONArray list = json.getJSONArray("messages");
            for (int i = 0; i < list.size(); i++) {
                JSONObject messageJson = list.getJSONObject(i);
                // Each message object is parsed by Message's own constructor and kept in array
                // order.
                final Message message = new Message(messageJson);
                messages.add(message);
            }
        }

        if(json.getLong("created_at") != null) {
            Long timestamp = json.getLong("created_at");
            if(timestamp != null) {
                // Seconds times 1000 gives the milliseconds DateTime expects, as in Client.
                createdAt = new DateTime(timestamp * 1000);
            }
        }
        if(json.getLong("updated_at") != null) {
            Long timestamp = json.getLong("updated_at");
            if(timestamp != null) {
                updatedAt = new DateTime(timestamp * 1000);
            }
        }

        if(json.getBoolean("unread") != null) {
            isUnread = json.getBoolean("unread");
        }
    }

    /**
     * Returns the current user's id when they are a participant, otherwise the first participant,
     * otherwise null. With participants [5, 9] and current user 9 it returns 9; with current user
     * 3 it returns 5.
     */
    public Long primaryPeerId() {
        final Long userId = User.currentUser().getUserId();
        for(Long participant: participants) {
            if(participant.equals(userId)) return participant;
        }
        if(participants != null && participants.size() > 0) return participants.get(0);
        return null;
    }

    /**
     * Returns the first participant that is not the current user, or the first participant when
     * every entry is the current user, or null when the list is empty. With participants [5, 9]
     * and current user 5 it returns 9; with [5] and user 5 it returns 5.
     */
    public Long secondaryPeerId() {
        final Long userId = User.currentUser().getUserId();
        for(Long participant: participants) {
            if(!participant.equals(userId)) return participant;
        }
        if(participants != null && participants.size() > 0) return participants.get(0);
        return null;
    }

    /**
     * Collects the sender and receiver ids of all messages into a set, so ids repeated across
     * messages appear once; with no messages the set is empty.
     */
    public Set<Long> userIds() {
        final Set<Long> userIds = new HashSet<Long>();
        for(Message message: messages) {
            userIds.add(message.senderId);
            userIds.add(message.receiverId);
        }
        return userIds;
    }

    //
    // API
    //
    public static Promise index(Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        final String requestUrl = Api.getInstance().urlWithPath("conversations", null);
        Api.getInstance().get(requestUrl, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable throwable, Api.ApiResponse response) {
                if(throwable != null) {
                    deferred.reject(throwable);
                } else {
                    // The list endpoint answers with a JSON array; jsonArrayToList turns each
                    // element into a Conversation, and that list becomes the response result.
                    final JSONArray json = (JSONArray) response.getJson();
                    final List<Conversation> list = Api.jsonArrayToList(json, Conversation.class);
                    response.setResult(list);
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise show(Object itemIdOrSlug, Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        // A null params map is replaced by an empty one before the request; the item id or slug is
        // placed straight into the path by string concatenation.
        if(params == null) params = new HashMap<String,Object>();
        final String requestUrl = Api.getInstance().urlWithPath("conversations/" + itemIdOrSlug, null);
        Api.getInstance().get(requestUrl, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable throwable, Api.ApiResponse response) {
                if(throwable != null) {
                    deferred.reject(throwable);
                } else {
                    final JSONObject json = (JSONObject) response.getJson();
                    final Conversation item = new Conversation(json);
                    response.setResult(item);
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise summary(Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        final String requestUrl = Api.getInstance().urlWithPath("conversations/summary", null);
        Api.getInstance().get(requestUrl, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable throwable, Api.ApiResponse response) {
                if(throwable != null) {
                    deferred.reject(throwable);
                } else {
                    // Summary data is left as raw JSON on the response, with no result set.
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise create(Map<String,Object> params){
        final Deferred deferred = new DeferredObject();
        final String requestUrl = Api.getInstance().urlWithPath("messages", null);
        // Posts to the messages endpoint, not a conversations path, and resolves with the unparsed
        // response.
        Api.getInstance().post(requestUrl, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable throwable, Api.ApiResponse response) {
                if(throwable != null) {
                    deferred.reject(throwable);
                } else {
                    deferred.resolve(response);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise delete(Long itemIdOrSlug) {
        final Deferred deferred = new DeferredObject();
        final String requestUrl = Api.getInstance().urlWithPath("conversations/" + itemIdOrSlug, null);
        Api.getInstance().delete(requestUrl, null, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable throwable, Api.ApiResponse response) {
                if(throwable != null) {
                    deferred.reject(throwable);
                } else {
                    deferred.resolve(response);
                    // Runs after the promise resolves: the list is requested again with the Ignore
                    // cache policy and its own promise is discarded, so the caller is not told
                    // whether it worked.
                    Conversation.index(null, Api.HTTPCachePolicy.Ignore);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise markRead(Long itemIdOrSlug, Map<String,Object> params, Api.HTTPCachePolicy cachePolicy) {
        final Deferred deferred = new DeferredObject();
        // The read mark is sent as a GET to the mark_read path, and on success the same follow-up
        // index request as in delete is made.
        final String requestUrl = Api.getInstance().urlWithPath("conversations/" + itemIdOrSlug + "/mark_read", null);
        Api.getInstance().get(requestUrl, params, cachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable throwable, Api.ApiResponse response) {
                if(throwable != null) {
                    deferred.reject(throwable);
                } else {
                    deferred.resolve(response);
                    Conversation.index(null, Api.HTTPCachePolicy.Ignore);
                }
            }
        });
        return deferred.promise();
    }
}
