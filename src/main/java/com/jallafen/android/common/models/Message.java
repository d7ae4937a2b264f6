/*
 * Models a message with its file attachments, parsed from a fastjson object, and sends a reply
 * into a conversation. The constructor sets non-null defaults, overwrites them from present keys
 * and turns a nested "attachments" array into MessageAttachment objects. createMessage wraps the
 * text in a {"message": ...} body and runs the CONVERSATION_MESSAGES_CREATE request through
 * AppRequest. It reports through the caller's ApiCallback: onBegan first, then one onResolved with
 * either an error string or a Conversation built from the reply.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.requests.RequestHelper;
import com.jallafen.android.common.responses.AppRequestCallback;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Message implements Serializable {

    /**
     * A non-static inner class, so each instance is tied to an enclosing Message, which is how the
     * Message constructor creates them. Both fields default to empty strings when their keys are
     * absent or null.
     */
    public class MessageAttachment implements Serializable{
        protected String url;
        protected String filename;

        public MessageAttachment(JSONObject jsonObject){
            url = "";
            filename = "";

            if(jsonObject.getString("url") != null){ this.url = jsonObject.getString("url"); }
            if(jsonObject.getString("filename") != null){ this.filename = jsonObject.getString("filename"); }
        }

        public String getUrl(){ return this.url; }
        public String getFilename(){ return this.filename; }
    }

    protected Long messageId;
    protected Long senderId;
    protected Long receiverId;
    protected String subject;
    protected String body;
    protected DateTime createdAt;
    protected DateTime updatedAt;
    protected List<MessageAttachment> attachments;

    /**
     * Precondition: jsonObject is non-null. Timestamps are seconds multiplied by 1000 into
     * milliseconds, falling back to the epoch.
     */
    public Message(JSONObject jsonObject){

        messageId = 0L;
        senderId = 0L;
        receiverId = 0L;
        subject = "";
        body = "";
        createdAt = new DateTime(0);
        updatedAt = new DateTime(0);
        attachments = new ArrayList<>();

        if(jsonObject.getLong("id") != null){ this.messageId = jsonObject.getLong("id"); }
        if(jsonObject.getLong("sender_id") != null){ this.senderId = jsonObject.getLong("sender_id"); }
        if(jsonObject.getLong("receiver_id") != null){ this.receiverId = jsonObject.getLong("receiver_id"); }
        if(jsonObject.getString("subject") != null){ this.subject = jsonObject.getString("subject"); }
        if(jsonObject.getString("body") != null){ this.body = jsonObject.getString("body"); }
        if(jsonObject.getLong("created_at") != null){ Long createdAt = jsonObject.getLong("created_at"); if(createdAt != null){ this.createdAt = new DateTime(createdAt*1000); } }
        if(jsonObject.getLong("updated_at") != null){ Long updatedAt = jsonObject.getLong("updated_at"); if(updatedAt != null){ this.updatedAt = new DateTime(updatedAt*1000); } }

        // Presence is tested with get, and getJSONArray then reads the value as an array. Each
        // element becomes one MessageAttachment in array order. Without the key the list stays the
        // empty one created above, never null.
        if(jsonObject.get("attachments") != null){
            attachments = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("attachments");
            for(int x = 0; x < jsonArray.size(); x++){
                JSONObject nestedJsonObject = jsonArray.getJSONObject(x);
                attachments.add(new MessageAttachment(nestedJsonObject));
            }
        }
    }

    public Long getMessageId(){ return this.messageId; }
    public Long getSenderId(){ return this.senderId; }
    public Long getReceiverId(){ return this.receiverId; }
    public String getSubject(){ return this.subject; }
    public String getBody(){ return this.body; }
    public DateTime getCreatedAt(){ return this.createdAt; }
    public DateTime getUpdatedAt(){ return this.updatedAt; }
    public List<MessageAttachment> getAttachments(){ return this.attachments; }

    /**
     * apiCallback may be null, and every use of it is guarded. The conversation id plus
     * "/reply_to" is passed as AppRequest.execute's last argument, so id 7 gives "7/reply_to". The
     * success value is a Conversation, not a Message.
     */
    public static void createMessage(Long conversationId, String message, final Api.ApiCallback<Conversation, String> apiCallback){

        if(apiCallback != null){ apiCallback.onBegan(); }

        JSONObject jsonBody = new JSONObject();
        // The body is the JSON text {"message": message}, serialised with JSON.toJSONString before
        // being attached to the request.
        jsonBody.put("message", message);

        String json = JSON.toJSONString(jsonBody);

        AppRequest.execute(RequestHelper.CONVERSATION_MESSAGES_CREATE.setBody(json), true, new AppRequestCallback<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                process(null, response);
            }

            @Override
            public void onFailure(Throwable error, String errorObj) {
                process(errorObj, null);
            }

            @Override
            public void onAuthFailure(Throwable error, String errorString) {
                process(errorString, null);
            }

            // Both failure paths funnel here with a null response, and their Throwable is dropped.
            // A null or empty error text becomes "Unknown error", so onResolved always receives
            // either a non-empty error or a Conversation, never both.
            private void process (String errorString, JSONObject response) {
                if (response == null) {
                    if(errorString == null || errorString.length() < 1){
                        errorString = "Unknown error";
                    }
                    if(apiCallback != null){ apiCallback.onResolved(errorString, null); }
                    return;
                }

                if(apiCallback != null){ apiCallback.onResolved(null, new Conversation(response)); }
            }
        }, conversationId+"/reply_to");
    }
}
