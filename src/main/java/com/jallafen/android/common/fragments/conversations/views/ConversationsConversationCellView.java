package com.jallafen.android.common.fragments.conversations.views;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.Message;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.imageview.ShapeableImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Inbox row for one conversation: avatar, sender name, date and preview of the latest message, and
 * an unread marker.
 */
public class ConversationsConversationCellView extends ItemView {

    private static final String TAG = "QuestionsQuestionCellView";


    // UI
    @PIView private TextView subjectTextView;
    @PIView private ShapeableImageView mainImageView;
    @PIView private TextView bodyTextView;
    @PIView private TextView dateTextView;
    @PIView private RelativeLayout statusWrapperView;

    // Data
    private Conversation conversation;
    private User sender;

    // Constructor
    public ConversationsConversationCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    public ConversationsConversationCellView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_conversations_conversation_cell);
    }

    @PIMethod
    private void setupItemButtonView(Button buttonView) {

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id goes to the delegate as a string; the empty-string prefix converts it.
                notifySelectionDelegate("view", "conversation", "" + conversation.getConversationId());
            }
        });
    }

    @PIMethod
    private void onClickDeleteView() {

        notifySelectionDelegate("delete", "conversation", "" + conversation.getConversationId());
    }

    public Conversation getConversation() {
        return conversation;
    }


    @Override
    public void updateMainUi() {

        conversation = (Conversation) data.get("conversation");
        sender = (User) data.get("sender");

        updateImageUI();
        updateDateUI();
        updateSubjectUI();
        updateBodyUI();

    }

    private void updateImageUI() {

        // Without a conversation or sender the avatar and unread marker keep whatever a previously
        // bound row left there.
        if (conversation == null || sender == null) {
            return;
        }

        String imageUrl = sender.getImageUrl();

        // Use current user's image if they sent the most recent message
        List<Message> messages = conversation.getMessages();

        if (messages != null && messages.size() > 0) {

            Message lastMessage = messages.get(messages.size() - 1);
            Long msgSenderId = lastMessage.getSenderId();
            User me = User.currentUser();

            // When the current user sent the last message, their own avatar replaces the sender's.
            if (msgSenderId.equals(me.getUserId())) {
                imageUrl = me.getImageUrl();
            }
        }

        // The placeholder is set before loading so a recycled row never briefly shows another
        // person's image, and stays when the url is blank.
        Picasso.get().cancelRequest(mainImageView);
        mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.profile_image_placeholder));

        if (StringUtils.isNotBlank(imageUrl)) {
            Picasso.get().load(imageUrl).placeholder(R.drawable.profile_image_placeholder).error(R.drawable.profile_image_placeholder).into(mainImageView);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // between read and unread.
        statusWrapperView.setVisibility(conversation.getIsUnread() ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateSubjectUI() {
        // Like updateImageUI, a missing sender (its user not loaded yet) leaves the subject empty.
        subjectTextView.setText(sender != null ? sender.getDisplayName() : "");
    }

    private void updateDateUI() {

        // Dates come from the last message's updated time when messages exist, otherwise from the
        // conversation's own updated time; both print as e.g. "03/05/24".
        List<Message> messages = conversation.getMessages();
        if (messages != null && messages.size() > 0) {
            Message lastMessage = messages.get(messages.size() - 1);
            final Long millis = lastMessage.getUpdatedAt().getMillis();
            final Date date = new Date(millis);
            String formattedDateStr = new SimpleDateFormat("MM/dd/yy").format(date);
            dateTextView.setText(formattedDateStr);
        } else {
            final Long millis = conversation.getUpdatedAt().getMillis();
            final Date date = new Date(millis);
            String formattedDateStr = new SimpleDateFormat("MM/dd/yy").format(date);
            dateTextView.setText(formattedDateStr);
        }
    }



    private void updateBodyUI() {

        // Use last message in conversation, otherwise the subject
        List<Message> messages = conversation.getMessages();


        String bodyTxt = conversation.getSubject();

        // Needs more than one message, so a conversation holding only its first message still
        // previews the subject.
        if (messages != null && messages.size() > 1) {
            Message lastMessage = messages.get(messages.size() - 1);
            bodyTxt = lastMessage.getBody();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // toString() drops the spans, leaving plain text with tags removed and entities
            // decoded for the one-line preview.
            bodyTextView.setText(Html.fromHtml(bodyTxt, Html.FROM_HTML_MODE_COMPACT).toString());
        } else {
            bodyTextView.setText(Html.fromHtml(bodyTxt).toString());
        }
    }


}
