/*
 * Draws one chat message as a bubble. updateMainUi pulls the conversation, the message and the
 * sender flag from the inherited data map. updateBubbleUi then places and colours the card, and
 * updateBodyUi builds HTML text with attachment links. The flag drives both methods, so the bubble
 * side, its background, the text gravity and the text colour switch together. Link taps in the
 * body are not opened directly but are forwarded through postMessage under the key "openUrl".
 */
package com.jallafen.android.common.fragments.conversations.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.Message;
import com.jallafen.android.common.views.ItemView;
import com.lorretor.android.powerinflater.view.PIMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;

public class ConversationMessageCellView extends ItemView {

    private static final String TAG = "ConversationMessageCellView";


    // UI
    @PIView private MaterialCardView bubbleView;
    @PIView private TextView bodyTextView;

    // Data
    private Message message;
    private Conversation conversation;
    /**
     * A boxed flag read from data. Both update methods unbox it, so the "isPrimaryPeer" entry must
     * be present and non-null.
     */
    private Boolean isPrimaryPeer;


    // Constructor
    public ConversationMessageCellView(Context context, LegacyScreenDataSourceAdapter.SelectionDelegate selectionDelegate, MessageDelegate messageDelegate) {
        super(context, selectionDelegate, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {
        PowerInflater.inflate(this, context, R.layout.view_conversation_message_cell);
    }

    @PIMethod
    private void setupBodyTextView(TextView bodyTextView) {

        BetterLinkMovementMethod method = BetterLinkMovementMethod.newInstance();

        // Returning true marks the tap as handled, so the link is only reported through the
        // "openUrl" message and is not opened by the text view itself.
        method.setOnLinkClickListener(new BetterLinkMovementMethod.OnLinkClickListener() {
            @Override
            public boolean onClick(TextView textView, String url) {
                postMessage("openUrl", url);
                return true;
            }
        });

        bodyTextView.setMovementMethod(method);


    }




    @Override
    public void updateMainUi() {

        conversation = (Conversation) data.get("conversation");
        message = (Message) data.get("message");
        isPrimaryPeer = (Boolean) data.get("isPrimaryPeer");

        updateBubbleUi();
        updateBodyUi();

    }

    private void updateBubbleUi() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bubbleView.getLayoutParams();
        // Both side rules are cleared before one is added, so whatever alignment the params held
        // before does not linger. A bubble with both rules would stretch across the parent.
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(isPrimaryPeer ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        // Reassigning the params makes the view request a new layout; editing them in place would
        // not.
        bubbleView.setLayoutParams(params);

        int bgColor = getResources().getColor(isPrimaryPeer ? R.color.main_color : R.color.view_gray_background);
        bubbleView.setCardBackgroundColor(bgColor);
    }

    private void updateBodyUi() {



        // Placeholder text used when there is no message; in that case no attachments are appended
        // either.
        String body = getResources().getString(R.string.conversation_will_respond);

        if (message != null) {
            body = message.getBody();
        }

        // Add new line and attachment links to body text
        if (message != null && message.getAttachments().size() > 0) {

            // Add attachment list to body markup
            List<String> attachmentRefs = new ArrayList<>();

            for (Message.MessageAttachment attachment : message.getAttachments()) {
                String url = attachment.getUrl();
                String filename = attachment.getFilename();

                // Names over 31 characters keep their first and last 15 characters with an
                // ellipsis between, giving 31 in total. A 40-character name loses its middle 10; a
                // name of exactly 31 is left whole.
                if (filename.length() > 31) {
                    filename = filename.substring(0, 15) + "…" + filename.substring(filename.length() - 15);
                }

                attachmentRefs.add("📎 <a href=\"" + url + "\">" + filename + "</a>");
            }

            // Combine all attachment links
            body = body + "<br/><br/>" + StringUtils.join(attachmentRefs, "<br/>");
        }

        // The fromHtml overload that takes a flag exists only from API 24, so older versions use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            bodyTextView.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
        } else {
            bodyTextView.setText(Html.fromHtml(body));
        }

        // Keep text aligned with the bubble
        bodyTextView.setGravity(isPrimaryPeer ? Gravity.RIGHT : Gravity.LEFT);

        int txtColor = isPrimaryPeer ? Color.WHITE : getResources().getColor(R.color.conversation_message_text);
        bodyTextView.setTextColor(txtColor);
    }



}
