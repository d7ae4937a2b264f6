/*
 * Builds a screen for starting a conversation. An inner list adapter fetches the recipients, then
 * builds a list of views: a recipient picker when there is a real choice, a subject field, a body
 * field and a send control. Events from those views come back through selected(), which opens a
 * picker, copies field values into the fragment's fields, or submits. Submitting checks the three
 * values, sends them as a nested JSON message, and goes back a screen on success. The fragment's
 * recipient, subject and body fields mirror the adapter's views, because each rebuild creates
 * fresh views and fills them from those fields.
 */
package com.jallafen.android.common.fragments.conversations;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.SelectFragmentLegacy;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.Recipient;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.views.AskSelectView;
import com.jallafen.android.common.views.AskStartView;
import com.jallafen.android.common.views.AskTextView;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Passed to its own adapter as both the data delegate and the selection delegate, so request
 * progress and view events from the list come back here.
 */
public class AskFragmentLegacy extends LegacyContentFragment {

    private static final String TAG = "AskFragment";

    /**
     * Copy of the form state, read by the adapter whenever it rebuilds its views. It is refreshed
     * on every text change and on every recipient selection, so typed text and the chosen
     * recipient survive a rebuild.
     */
    private String recipientName;
    private String recipientImageUrl;
    private String recipientValue;
    private String subject;
    private String body;

    /**
     * Built in onCreate with trainer or default wording and a long timeout. It is shown just
     * before the create request and closed in that request's callbacks.
     */
    private LoadingDialog mDialog;

    @PIView
    private TextView topTextView;
    @PIView
    private ListView listView;

    public AskFragmentLegacy() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trainer wording applies when the user either has an assigned trainer or is a
        // trainer. The same test picks the heading in onViewCreated and the body hint in the
        // adapter.
        if(User.currentUser().hasAssignedTrainer() || User.currentUser().getIsTrainer()) {
            mTitle = getString(R.string.menu_conversations_trainer);
            mDialog = new LoadingDialog(getMainActivity())
                    .setMessage(getString(R.string.conversations_alert_sending_trainer))
                    .setFinalMessage(getString(R.string.conversations_alert_sent_trainer))
                    .setTimeOut(AppRequest.LONG_TIMEOUT);
        } else {
            mTitle = getString(R.string.menu_conversations_default);
            mDialog = new LoadingDialog(getMainActivity())
                    .setMessage(getString(R.string.conversations_alert_sending_default))
                    .setFinalMessage(getString(R.string.conversations_alert_sent_default))
                    .setTimeOut(AppRequest.LONG_TIMEOUT);
        }
        mLayout = R.layout.fragment_ask;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(User.currentUser().hasAssignedTrainer() || User.currentUser().getIsTrainer()) {
            topTextView.setText(R.string.menu_conversations_trainer);
        } else {
            topTextView.setText(R.string.menu_conversations_default);
        }
        emptyTextView.setText("Messaging has not been enabled for your account.");
        updateMainUi();

        // rest of data will be loaded in data source adapter
        adapter = new AskDataSourceLegacy(listView.getContext(), recipientName, recipientValue, subject, body, this, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call also removes any items the base class added, so this
        // screen shows no menu items.
        menu.clear();
    }

    /*
    SelectionDelegate
     */
    @Override
    public void selected(String action, String type, String value) {
        // Events are told apart by their action, type and value strings. The recipient button
        // opens the picker with the current options and selection, and sets this fragment as the
        // picker's delegate so the pick returns here as a "selected" "option" event.
        if(action.equals("pressed") && type.equals("button") && value.equals("recipient")) {
            AskDataSourceLegacy adapter = (AskDataSourceLegacy)listView.getAdapter();
            // No adapter is attached before onViewCreated, so the event is ignored then.
            if(adapter == null) {
                return;
            }

            Bundle args = new Bundle();
            args.putSerializable("options", adapter.getRecipients());
            args.putString("selection", adapter.getRecipientValue());

            SelectFragmentLegacy fragment = new SelectFragmentLegacy();
            fragment.setSelectionDelegate(this);
            fragment.setArguments(args);

            getMainActivity().pushFragment(fragment);
        } else if(action.equals("changed") && type.equals("text")) {
            // Every text change copies all field values into the fragment, so the next rebuild
            // refills the fields instead of clearing them.
            extractInstanceState();
        } else if(action.equals("selected") && type.equals("option")) {
            ((AskDataSourceLegacy)adapter).setRecipientId(value);
            recipientName = ((AskDataSourceLegacy)adapter).getRecipientName();
            recipientImageUrl = ((AskDataSourceLegacy)adapter).getRecipientImageUrl();
            recipientValue = ((AskDataSourceLegacy)adapter).getRecipientValue();
        } else if(action.equals("pressed") && type.equals("button") && value.equals("submit")) {
            submit();
        } else {
            // Any other combination is left to the base class.
            super.selected(action, type, value);
        }
    }

    private void extractInstanceState() {
        AskDataSourceLegacy adapter = (AskDataSourceLegacy)listView.getAdapter();
        if(adapter == null)
            return;
        recipientName = adapter.getRecipientName();
        recipientImageUrl = adapter.getRecipientImageUrl();
        recipientValue = adapter.getRecipientValue();
        subject = adapter.getSubject();
        body = adapter.getBody();
    }

    /*
    Create the conversation
     */
    private void submit() {
        // Reads the values straight from the live views, not from the cached fields. When there is
        // no real recipient choice, the recipient value is the default trainer id, so the
        // recipient check passes.
        String recipientId = ((AskDataSourceLegacy)listView.getAdapter()).getRecipientValue();
        String subject = ((AskDataSourceLegacy)listView.getAdapter()).getSubject();
        String body = ((AskDataSourceLegacy)listView.getAdapter()).getBody();

        // Only the first missing value is reported. For example, with a recipient chosen but both
        // subject and body empty, only the no-subject toast appears.
        if(StringUtils.stringNullOrEmpty(recipientId)) {
            Toast.makeText(getMainActivity(), getString(R.string.alert_no_recipient), Toast.LENGTH_LONG).show();
            return;
        } else if (StringUtils.stringNullOrEmpty(subject)) {
            Toast.makeText(getMainActivity(), getString(R.string.alert_no_subject), Toast.LENGTH_LONG).show();
            return;
        } else if (StringUtils.stringNullOrEmpty(body)) {
            Toast.makeText(getMainActivity(), getString(R.string.alert_no_body), Toast.LENGTH_LONG).show();
            return;
        }

        // Runs after validation, so missing-field toasts still show when the action cannot be
        // performed.
        if(!canPerformActionWithAuthenticationAndNetwork()) {
            return;
        }

        // Payload shape: {"message": {"subject": "...", "body": "...", "receiver_id": "<id>"}}.
        JSONObject messageParams = new JSONObject();
        messageParams.put("subject", subject);
        messageParams.put("body", body);
        messageParams.put("receiver_id", recipientId);
        JSONObject conversationParams = new JSONObject();
        conversationParams.put("message", messageParams);

        mDialog.show();
        Conversation.create(conversationParams)
                .done(new DoneCallback() {
                    @Override
                    public void onDone(Object response) {
                        mDialog.dismiss();
                        // A screen already left is not gone back from again.
                        if (getMainActivity() == null) return;
                        // Leaves the compose screen once the conversation exists.
                        getMainActivity().onBackPressed();
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onFail(Object response) {
                        mDialog.dismissSuper();
                        if (getMainActivity() == null) return;
                        // Shows a fixed message with a title from a string resource.
                        getMainActivity().getDialogModule().makeDialog(
                                "Failed to create a conversation",
                                getString(R.string.alert_generic_error_title), null);
                    }
                });
    }

    /*
    Data Source Adapter
     */
    private class AskDataSourceLegacy extends LegacyScreenDataSourceAdapter {

        /**
         * Keys for the base class's loading, loaded and failed flags. The fetch uses
         * REQUEST_RECIPIENTS.
         */
        private static final int REQUEST_TRAINERS = 1;
        private static final int REQUEST_RECIPIENTS = 2;

        protected AskSelectView recipientView;
        protected AskTextView subjectView;
        protected AskTextView bodyView;
        protected AskStartView startView;

        /**
         * One map per recipient, with "label", "value" and "prompt" keys. It stays empty until the
         * first response, so canShowData is false and getCount is 0 before then.
         */
        private ArrayList<HashMap> recipients = new ArrayList<>();
        /**
         * Replaced with a fresh list on every rebuild. getView hands these exact objects to the
         * list.
         */
        protected List<View> views = new ArrayList<>();

        public AskDataSourceLegacy(Context context, String recipientName, String recipientValue, String subject, String body, ScreenDataSourceDelegate dataDelegate, SelectionDelegate selectionDelegate) {
            super(context, dataDelegate, selectionDelegate);

            // defer the initial request until after construction
            Runnable task = new Runnable() {
                public void run() {
                    requestData();
                }
            };
            // The task runs on the looper of the thread that builds the adapter, here the main
            // thread. By the time it runs, onViewCreated has attached the adapter to the list.
            new Handler().postDelayed(task, 10);
        }

        public ArrayList<HashMap> getRecipients() {
            return recipients;
        }

        /**
         * With no real choice, this returns the default trainer id as text rather than a label.
         * For example, a resource value of 7 gives "7".
         */
        public String getRecipientName() {
            if(!hasNonDefaultRecipient()) {
                return getInteger(R.integer.default_trainer_id)+"";
            }
            return recipientView.getLabel();
        }

        public String getRecipientImageUrl() {
            if(!hasNonDefaultRecipient()) {
                return "";
            }
            return recipientView.getImageUrl();
        }

        /**
         * With no real choice, no recipient view is built, so the default id is returned instead
         * of reading a view that does not exist.
         */
        public String getRecipientValue() {
            if(!hasNonDefaultRecipient()) {
                return getInteger(R.integer.default_trainer_id)+"";
            }
            return recipientView.getValue();
        }

        /**
         * Valid only after the first rebuild has created the text views.
         */
        public String getSubject() {
            return subjectView.getValue();
        }

        public String getBody() {
            return bodyView.getValue();
        }

        /*
        Set the recipient on selection from SelectFragmentLegacy
         */
        public void setRecipientId(String id) {
            // Checks every entry, so with duplicate values the last match is applied. An id with
            // no match leaves the view unchanged.
            for(Map recipient : recipients) {
                if(recipient.get("value").equals(id)) {
                    recipientView.setData(recipient);
                }
            }
        }

        /**
         * Rows are the prebuilt views in views, so there are no item objects or ids.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void requestData() {
            requestRecipients();
        }

        /*
        Make a request for the recipients
         */
        private void requestRecipients() {
            final int requestType = REQUEST_RECIPIENTS;
            // A fetch already in flight makes repeated requestData calls no-ops.
            if(isLoading(requestType))
                return;

            // Marks the fetch as loading and clears earlier loaded and failed results, so the
            // flags only describe this attempt.
            setLoading(requestType);
            clearLoaded(requestType);
            clearFailed(requestType);

            final String identifier = "recipients";
            notifyDelegateRequestStarted(identifier);

            Recipient.index(null, Api.HTTPCachePolicy.PriorityFresh)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object response) {
                            clearLoading(requestType);
                            setLoaded(requestType);
                            Api.ApiResponse res = (Api.ApiResponse) response;
                            // The result is cast to a list of Recipient. Processing it rebuilds
                            // the views before the delegate is told the data changed.
                            processRecipientsResponse((List<Recipient>) res.getResult());
                            notifyDelegateDataUpdated(identifier);
                        }
                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object response) {
                            clearLoading(requestType);
                            setFailed(requestType);
                        }
                    })
                    .always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object resolve, Object reject) {
                            // Runs after either done or fail, so every started notification is
                            // paired with a resolved one.
                            notifyDelegateRequestResolved(identifier);
                        }
                    });
        }

        /*
        Transform list of recipients into HashMap data array
         */
        private void processRecipientsResponse(List<Recipient> recipients) {
            // Replaces the list rather than adding to it, so a refetch never duplicates entries.
            this.recipients = new ArrayList<>();
            for(Recipient recipient : recipients) {
                HashMap<String, String> recipientData = new HashMap<>();
                recipientData.put("label", recipient.getName());
                recipientData.put("value", recipient.getRecipientId());
                recipientData.put("prompt", "Select recipient");
                this.recipients.add(recipientData);
            }
            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {

            // Builds nothing until at least one recipient has loaded.
            if(!canShowData()) {
                return;
            }

            // recipient field displays a default recipient if it's the only
            // option to choose from
            Map<String, Object> recipient = new HashMap<>();
            recipient.put("description", "To:");
            recipient.put("label", recipientName);
            recipient.put("value", recipientValue);
            recipient.put("imageUrl", recipientImageUrl);
            recipient.put("prompt", getString(R.string.conversation_select_recipient));
            if(recipients != null && recipients.size() == 1) {
                recipient = recipients.get(0);
            }

            views = new ArrayList<View>();

            // only add recipient select if you have more than a default recipient to choose from
            if(hasNonDefaultRecipient()) {
                recipientView = new AskSelectView(getContext(),
                        getSelectionDelegate(), getMessageDelegate());
                recipientView.setData(recipient);
                views.add(recipientView);
            }

            // New views are built on every rebuild. Their content comes only from the fragment
            // fields, which the "changed" handler keeps current.
            subjectView = new AskTextView(getContext(), getSelectionDelegate(), getMessageDelegate());
            bodyView = new AskTextView(getContext(), getSelectionDelegate(), getMessageDelegate());
            startView = new AskStartView(getContext(), getSelectionDelegate(), getMessageDelegate());
            views.add(subjectView);
            views.add(bodyView);
            views.add(startView);

            Map<String, Object> subjectData = new HashMap<>();
            subjectData.put("value", subject);
            subjectData.put("description", getString(R.string.conversation_subject_hint));
            // The body field below gets twice this height value.
            subjectData.put("editTextViewHeight", 60);
            subjectView.setData(subjectData);

            Map<String, Object> bodyData = new HashMap<>();
            bodyData.put("value", body);
            if(User.currentUser().hasAssignedTrainer() || User.currentUser().getIsTrainer()) {
                bodyData.put("description", getString(R.string.conversation_body_hint_trainer));
            } else {
                bodyData.put("description", getString(R.string.conversation_body_hint_default));
            }
            bodyData.put("editTextViewHeight", 120);
            bodyView.setData(bodyData);

            // Tells the list to ask for the new count and views.
            notifyDataSetChanged();
        }

        @Override
        public Boolean canShowData() {
            // True once any recipient has loaded, even if that single recipient is the default
            // one.
            return recipients != null && recipients.size() > 0;
        }

        @Override
        public int getCount() {
            // Reports no rows until data can be shown, even if views still holds an earlier list.
            if (!canShowData())
                return 0;

            return views.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns null for positions past the end. convertView is never reused, because each
            // row is its own prebuilt view.
            if(position >= views.size()) {
                return null;
            }

            View view = views.get(position);

            return view;
        }

        /*
        Check if user is viewing default recipient(s) only
         */
        private Boolean hasNonDefaultRecipient() {
            // No recipients gives false, two or more give true, and one gives true only if its
            // value differs from the default trainer id. For example, with a default id of 5,
            // [{value:"5"}] gives false and [{value:"9"}] gives true.
            if(recipients.size() < 1) {
                return false;
            }
            if(recipients.size() > 1) {
                return true;
            }
            if(recipients.size() > 0 && !recipients.get(0).get("value").equals(getInteger(R.integer.default_trainer_id)+"")) {
                return true;
            }
            return false;
        }

        private int getInteger(int resId) {
            // Reads the resource through the application instance, so it does not depend on the
            // fragment's context.
            return Application.getInstance().getResources().getInteger(resId);
        }

    }
}
