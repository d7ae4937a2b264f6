/*
 * Shows the current user's conversations in a sticky-header list and lets the user open one,
 * delete one or start a new one. On creation the fragment picks its title from the user's trainer
 * role, and if a conversationId arrived it pushes that conversation's screen half a second later.
 * The inner data source fetches conversations, gathers every participant id they reference,
 * fetches those users, then builds one section of rows, each pairing a conversation with the peer
 * to display. Per-request loading flags keep overlapping fetches from starting, and the delegate
 * hooks tell the fragment when each request starts, updates and resolves.
 */
package com.jallafen.android.common.fragments.conversations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.conversations.views.ConversationsConversationCellView;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.Message;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is passed to its own data source as both the data-source delegate and the selection
 * delegate.
 */
public class ConversationsFragmentLegacy extends LegacyContentFragment {
    private static final String TAG = "ConversationsFragment";

    /**
     * Optional conversation to open on start; when it is non-null, onCreate schedules that
     * conversation to be shown.
     */
    @PIArg
    protected Long conversationId;
    /**
     * Hosts the data source adapter, which is attached either in initDataSource or on reuse in
     * onViewCreated.
     */
    @PIView
    private StickyListHeadersListView listView;
    /**
     * Tapping this wrapper opens the ask screen, as the empty panel does.
     */
    @PIView
    private FrameLayout starConversationWrapperView;
    @PIView
    private ImageView emptyImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, and conversationId is read only after super returns.
        setLoadArgs(true);
        super.onCreate(savedInstanceState);
        // Trainers and users with an assigned trainer both get the trainer title; everyone else
        // gets the default one.
        if (User.currentUser().hasAssignedTrainer() || User.currentUser().getIsTrainer()) {
            mTitle = getString(R.string.menu_conversations_trainer);
        } else {
            mTitle = getString(R.string.menu_conversations_default);
        }
        mLayout = R.layout.fragment_conversations;
        if (conversationId != null) {
            // Delayed by 500 ms through a Handler on the current thread, so the push runs after
            // onCreate has returned rather than during it.
            showConversation(conversationId, 500);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no conversations the empty prompt shows, and tapping anywhere on that panel starts
        // a new conversation.
        emptyTextView.setText(R.string.ask_a_trainer_empty_prompt_default);
        emptyTextView.setTextColor(getResources().getColor(R.color.main_color));
        emptyPanelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartConversation();
            }
        });

        // Load list data.
        if (adapter == null || !adapter.canShowData()) {
            // A surviving adapter with rows is reattached and refreshed; otherwise a new one is
            // built, whose constructor schedules its own first request. For example, returning to
            // the screen with three loaded conversations reattaches and refetches, while zero
            // conversations makes canShowData false and builds a fresh adapter.
            initDataSource();
        } else {
            listView.setAdapter(adapter);
            getAdapter().requestData();
        }

        starConversationWrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartConversation();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after super removes every item, including any the base class just added, so
        // this screen shows no options entries.
        menu.clear();
    }

    @Override
    public void selected(String action, String type, String value) {
        super.selected(action, type, value);
    }

    @Override
    protected void updateMainUi() {
        super.updateMainUi();
        if (adapter == null || adapter.canShowData()) {
        }
    }

    //
    // Internal functionality.

    protected void initDataSource() {
        // The new adapter is attached to listView right away; its first fetch is posted for later,
        // so it never runs before this line.
        adapter = new ConversationsDataSourceLegacy(listView.getContext(), this, this);
        listView.setAdapter(adapter);
    }

    private ConversationsDataSourceLegacy getAdapter() {
        // The cast relies on adapter having been created by initDataSource.
        return (ConversationsDataSourceLegacy) adapter;
    }

    private void showStartConversation() {
        AskFragmentLegacy fragment = new AskFragmentLegacy();
        getMainActivity().pushFragment(fragment);
    }

    private void showConversation(final Long conversationId, Integer milliseconds) {
        Runnable runnable = new Runnable() {
            public void run() {
                Bundle args = new Bundle();
                // Uses the same "conversationId" argument key as the view branch of the data
                // source's selected method.
                args.putLong("conversationId", conversationId);
                Fragment f = new ConversationFragmentLegacy();
                f.setArguments(args);
                getMainActivity().pushFragment(f);
            }
        };
        // postDelayed takes the delay in milliseconds; the runnable captures conversationId, hence
        // the final parameter.
        new Handler().postDelayed(runnable, milliseconds);
    }

    //
    // Data source.

    private class ConversationsDataSourceLegacy extends LegacyScreenDataSourceAdapter implements StickyListHeadersAdapter, LegacyScreenDataSourceAdapter.SelectionDelegate {
        private static final int REQUEST_CONVERSATIONS = 1;
        private static final int REQUEST_USERS = 2;

        private List<Conversation> conversations = new ArrayList<>();
        /**
         * Keyed by user id so rows can look up senders and peers in constant time.
         */
        private Map<Long, User> users = new HashMap<>();

        public ConversationsDataSourceLegacy(Context context, ScreenDataSourceDelegate dataSourceDelegate, SelectionDelegate selectionDelegate) {
            super(context, dataSourceDelegate, selectionDelegate);
            Runnable runnable = new Runnable() {
                public void run() {
                    requestData();
                }
            };
            // The 10 ms post defers the first fetch until after construction, once initDataSource
            // has set this adapter on the list.
            new Handler().postDelayed(runnable, 10);
        }

        public List<Conversation> getConversations() {
            // Returns the live list, not a copy; a later fetch replaces the reference rather than
            // changing this list.
            return conversations;
        }

        @Override
        public void requestData() {
            requestConversations();
        }

        private void requestConversations() {
            // A call while a conversations fetch is in flight is dropped, not queued.
            if (isLoading(REQUEST_CONVERSATIONS)) {
                return;
            }
            setLoading(REQUEST_CONVERSATIONS);
            clearLoaded(REQUEST_CONVERSATIONS);
            clearFailed(REQUEST_CONVERSATIONS);
            notifyDelegateRequestStarted("conversations");
            Conversation.index(null, Api.HTTPCachePolicy.PriorityFresh)
                    .done(new DoneCallback() {
                        @Override
                        public void onDone(Object result) {
                            // Flags are cleared before processing, and the always callback runs
                            // after done or fail, so "resolved" is reported after the data has
                            // been handled.
                            clearLoading(REQUEST_CONVERSATIONS);
                            setLoaded(REQUEST_CONVERSATIONS);
                            Api.ApiResponse apiResponse = (Api.ApiResponse) result;
                            // The response list replaces conversations wholesale and then starts
                            // the user fetch.
                            processConversationsResponse((List) apiResponse.getResult());
                            notifyDelegateDataUpdated("conversations");
                        }

                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object rejection) {
                            clearLoading(REQUEST_CONVERSATIONS);
                            setFailed(REQUEST_CONVERSATIONS);
                        }

                    }).always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object o, Object o1) {
                            notifyDelegateRequestResolved("conversations");
                        }
                    });
        }

        private void requestUsers(Set<Long> userIds) {
            // If a users fetch is already in flight, the new ids are dropped and no rows are built
            // by this call.
            if (isLoading(REQUEST_USERS)) {
                return;
            }
            if (userIds.size() < 1) { // Nothing to request; skip.
                // Skips the network but still runs processUsersResponse, so the view model is
                // rebuilt with an empty users map.
                processUsersResponse(new ArrayList<User>());
                return;
            }

            setLoading(REQUEST_USERS);
            clearLoaded(REQUEST_USERS);
            clearFailed(REQUEST_USERS);
            notifyDelegateRequestStarted("users");
            // One id set yields MultipleResults, one result per requested user.
            User.show(userIds, null, Api.HTTPCachePolicy.XOR)
                    .done(new DoneCallback<MultipleResults>() {
                        @Override
                        public void onDone(MultipleResults multipleResults) {
                            clearLoading(REQUEST_USERS);
                            setLoaded(REQUEST_USERS);

                            // Combine `multipleResults` into single list.
                            List<User> result = new ArrayList<>();
                            // Result order does not matter here, because processUsersResponse
                            // indexes users by id.
                            for (OneResult oneResult : multipleResults) {
                                Api.ApiResponse apiResponse = (Api.ApiResponse) oneResult.getResult();
                                User user = (User) apiResponse.getResult();
                                result.add(user);
                            }

                            processUsersResponse(result);
                            notifyDelegateDataUpdated("users");
                        }

                    })
                    .fail(new FailCallback() {
                        @Override
                        public void onFail(Object rejection) {
                            clearLoading(REQUEST_USERS);
                            // On failure the users map keeps its previous contents and no rows are
                            // rebuilt.
                            setFailed(REQUEST_USERS);
                        }

                    }).always(new AlwaysCallback() {
                        @Override
                        public void onAlways(Promise.State state, Object o, Object o1) {
                            notifyDelegateRequestResolved("users");
                        }
                    });
        }

        private void processConversationsResponse(List<Conversation> result) {
            conversations = result;

            // The set removes duplicates: two conversations that both include user 7 lead to a
            // single request for user 7.
            Set<Long> relatedUserIds = new HashSet<>();
            for (Conversation conversation : conversations) {
                relatedUserIds.addAll(conversation.userIds());
            }
            requestUsers(relatedUserIds);
        }

        private void processUsersResponse(List<User> result) {
            // A fresh map replaces the old one, so users from an earlier fetch are not carried
            // over.
            users = new HashMap<>();
            for (User user : result) {
                users.put(user.getUserId(), user);
            }
            generateViewModel();
        }

        @Override
        protected void generateViewModelDebounced() {
            // Without conversations, sections keep whatever they held before.
            if (!canShowData()) {
                return;
            }

            // Section 0.
            List rows = new ArrayList();
            for (final Conversation conversation : conversations) {
                List<Message> messages = conversation.getMessages();
                // Default shown peer is the secondary peer; if that id is not in users, the
                // default is null.
                User sender = users.get(conversation.secondaryPeerId());
                for (Message message : messages) {
                    User messageSender = users.get(message.getSenderId());
                    // Picks the first message sent by the other role: a student when the current
                    // user is a trainer, a trainer otherwise. If every message came from the same
                    // role, the secondary peer is kept. A message whose sender id is missing from
                    // the users map is skipped.
                    if (messageSender == null) {
                        continue;
                    }
                    if (User.currentUser().getIsTrainer() && !messageSender.getIsTrainer()) { // Found student user; break.
                        sender = messageSender;
                        break;
                    } else if (!User.currentUser().getIsTrainer() && messageSender.getIsTrainer()) { // Found trainer user; break.
                        sender = messageSender;
                        break;
                    }
                }
                // A final copy is needed because the anonymous HashMap initializer captures it.
                final User finalSender = sender;
                // Each row map carries the cell view class under "type" together with the
                // conversation and the chosen sender.
                rows.add(new HashMap() {{
                    put("type", ConversationsConversationCellView.class);
                    put("conversation", conversation);
                    put("sender", finalSender);
                }});
            }

            // Everything goes into a single section holding all rows, with no header data.
            sections = new ArrayList() {{
                add(new HashMap() {{
                    put("rows", rows);
                }});
            }};

            notifyDataSetChanged();
        }

        @Override
        public Boolean canShowData() {
            // True only with at least one conversation and a non-null users map; an empty users
            // map still counts.
            return conversations != null && conversations.size() > 0 && users != null;
        }

        @Override
        public void selected(String action, String type, final String value) {
            // Delete asks the server first and changes the local list only after success.
            if (action.equals("delete") && type.equals("conversation")) {
                Conversation.delete(new Long(value))
                        .done(new DoneCallback() {
                            @Override
                            public void onDone(Object o) {
                                for (int i = 0; i < conversations.size(); i++) {
                                    Conversation conversation = conversations.get(i);
                                    // Compares as strings: value "42" matches a conversation id of
                                    // 42 through "" + 42. Only the first match is removed, then
                                    // the loop stops.
                                    if (value.equals("" + conversation.getConversationId())) {
                                        conversations.remove(i);
                                        notifyDelegateDataUpdated("conversations");
                                        generateViewModel();
                                        break;
                                    }
                                }
                            }

                        })
                        .fail(new FailCallback() {
                            @Override
                            public void onFail(Object rejection) {
                                // On failure the list is left unchanged and a fixed message is
                                // shown in an alert.
                                showErrorAlert("Failed to delete conversation.");
                            }

                        });
            } else if (action.equals("view") && type.equals("conversation")) {
                // A non-numeric value makes the Long constructor throw NumberFormatException.
                Long conversationId = new Long(value);
                Bundle args = new Bundle();
                args.putLong("conversationId", conversationId);
                Fragment f = new ConversationFragmentLegacy();
                f.setArguments(args);
                getMainActivity().pushFragment(f);
            } else {
                // Any other action and type pair is passed on to the selection delegate.
                super.notifySelectionDelegate(action, type, value);
            }
        }

        private void showErrorAlert(String message) {
            String alertTitle = getString(R.string.alert_error);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage(message)
                    .setCancelable(true)
                    .setTitle(alertTitle)
                    .setPositiveButton(getString(R.string.alert_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancelling only closes the dialog; nothing is retried.
                                    dialog.cancel();
                                }
                            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
