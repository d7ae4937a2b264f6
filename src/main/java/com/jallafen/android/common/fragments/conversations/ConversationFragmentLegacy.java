/*
 * Shows one conversation as a list of messages grouped under day headers, with a text box for
 * replying and a menu item for deleting the conversation. The inner data source loads the
 * conversation first, groups its messages by calendar day, then loads the users involved, and only
 * then builds the list sections. Once both are loaded, updateMainUi fills the navbar view (which
 * this fragment adds to the activity toolbar) with the other user and marks the conversation read.
 * Sending a reply replaces the adapter with a fresh data source, so the whole conversation is
 * fetched again and the new message comes from the server.
 */
package com.jallafen.android.common.fragments.conversations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.LegacyScreenDataSourceAdapter;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.conversations.views.ConversationDateHeaderView;
import com.jallafen.android.common.fragments.conversations.views.ConversationMessageCellView;
import com.jallafen.android.common.fragments.conversations.views.ConversationTimeCellView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Conversation;
import com.jallafen.android.common.models.Message;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.views.LoadingDialog;
import com.jallafen.android.common.views.NavbarConversationView;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.menuitem.PIMenuMethod;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.time.LocalDate;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.multiple.MultipleResults;
import org.jdeferred.multiple.OneResult;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ConversationFragmentLegacy extends LegacyContentFragment {

	private static final String TAG = "ConversationFragment";

	// region Arguments

	@PIArg
	protected Long conversationId;

	// endregion

	// region UI

	@PIView
	private StickyListHeadersListView listView;

	@PIView
	private EditText commentTextView;

	@PIView
	private FrameLayout commentWrapperView;

	/**
	 * Added to the activity toolbar in onViewCreated and removed in onDestroyView, because the
	 * toolbar belongs to the activity and outlives this fragment's view.
	 */
	private NavbarConversationView navbarConversationView;

	// endregion

	// region Other Variables

	private Handler scrollDebouncer = new Handler();

	/**
	 * Built in onCreate with texts that depend on the user's trainer status; shown when sending
	 * starts and dismissed when the send resolves.
	 */
	private LoadingDialog mDialog;
	/**
	 * Prevents overlapping markRead requests while updateMainUi runs repeatedly; it is cleared in
	 * the always callback whether the request succeeds or fails.
	 */
	private boolean isMarkReadLoading = false;

	// endregion

	// region Life Cycle

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setLoadArgs(true);

		super.onCreate(savedInstanceState);

		// Users with neither an assigned trainer nor trainer status get the default title and
		// dialog texts; all other users get the trainer variants.
		if (!User.currentUser().hasAssignedTrainer()
				&& !User.currentUser().getIsTrainer()) {
			mTitle = getString(R.string.menu_conversations_default);
			mDialog = new LoadingDialog(getMainActivity())
					.setMessage(getString(R.string.conversations_alert_sending_default))
					.setFinalMessage(getString(R.string.conversations_alert_sent_default))
					.setTimeOut(AppRequest.LONG_TIMEOUT);
		} else {
			mTitle = getString(R.string.menu_conversations_trainer);
			mDialog = new LoadingDialog(getMainActivity())
					.setMessage(getString(R.string.conversations_alert_sending_trainer))
					.setFinalMessage(getString(R.string.conversations_alert_sent_trainer))
					.setTimeOut(AppRequest.LONG_TIMEOUT);
		}

		mLayout = R.layout.fragment_conversation;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		commentTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus scrolls; losing focus does nothing.
				if (!hasFocus) return;

				scrollToBottom();
			}
		});

		// Tapping the wrapper around the text field sends the comment.
		commentWrapperView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});

		hideToolBarViews();

		// The navbar view goes in at index 0 of the toolbar, centred.
		Toolbar toolbar = getMainActivity().findViewById(R.id.main_toolbar);
		toolbar.addView(navbarConversationView = new NavbarConversationView(getContext()), 0, new Toolbar.LayoutParams(Gravity.CENTER));

		// An adapter kept from an earlier view whose data is complete is reattached and the UI
		// refreshed. Otherwise a new data source is created, and it starts its own requests.
		listView.setAreHeadersSticky(false);
		if (adapter != null && adapter.canShowData()) {
			listView.setAdapter(adapter);
			updateMainUi();
		} else {
			initDataSource();
		}
	}

	@Override
	public void onDestroyView() {
		((ViewGroup)navbarConversationView.getParent()).removeView(navbarConversationView);
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing the menu leaves delete as the only item, and no item at all while the drawer is
		// open.
		menu.clear();

		if (!getMainActivity().isDrawerOpen()) {
			menu.add(0, R.id.delete, 0, getString(R.string.delete)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			// Links clicks on these items to this fragment's @PIMenuMethod handlers, such as
			// onMenuItemClickDelete.
			PowerInflater.setNativeOnMenuItemClicks(this, getActivity(), menu);
		}
	}

	@Override
	public void handleMessage(String who, Object extras) {
		// A URL that maps to an app screen is pushed as a fragment. Otherwise it opens in an
		// external app, but only if some activity resolves the ACTION_VIEW intent; if none does,
		// nothing happens.
		if (who.equals("openUrl")) {
			String url = (String) extras;
			Fragment fragment = NavigationMediator.fragmentForUrl(url, true);
			if (fragment != null) {
				getMainActivity().pushFragment(fragment);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
					getActivity().startActivity(intent);
				}
			}
		} else {
			super.handleMessage(who, extras);
		}
	}

	// endregion

	// region Update UI

	@Override
	protected void updateMainUi() {
		super.updateMainUi();

		// Both steps need the conversation and its users, so they wait until canShowData is true.
		if (adapter != null && adapter.canShowData()) {
			updateNavbarUi();
			markConversationAsRead();
		}
	}

	private void updateNavbarUi() {
		// secondaryUser may return null when no loaded user matches the peer id.
		navbarConversationView.setUser(getAdapter().secondaryUser());
	}

	private void markConversationAsRead() {
		// The request is skipped when the conversation is already read or a request is already
		// running. A failed request leaves the unread flag set, so the next updateMainUi tries
		// again.
		if (!getAdapter().conversation.getIsUnread()) return;
		if (isMarkReadLoading) return;
		isMarkReadLoading = true;

		Conversation.markRead(getAdapter().conversation.getConversationId(),
				null,
				Api.HTTPCachePolicy.PriorityFresh
		).done(new DoneCallback<Object>() {
			@Override
			public void onDone(Object result) {
				getAdapter().conversation.setIsUnread(false);
			}
		}).fail(new FailCallback<Object>() {
			@Override
			public void onFail(Object rejection) {

			}
		}).always(new AlwaysCallback<Object, Object>() {
			@Override
			public void onAlways(Promise.State state, Object resolved, Object rejected) {
				isMarkReadLoading = false;
			}
		});
	}

	// endregion

	// region PIMenuMethods

	@PIMenuMethod
	private void onMenuItemClickDelete(MenuItem item) {

		// Deletion uses the conversationId argument. On success the fragment pops itself; on
		// failure an error alert is shown.
		AlertDialog alert = new AlertDialog.Builder(getActivity())
			.setCancelable(true)
			.setTitle("")
			.setMessage(getString(R.string.conversations_alert_delete))
			.setPositiveButton(getString(R.string.delete),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Conversation.delete(
							conversationId
					).done(new DoneCallback<Object>() {
						@Override
						public void onDone(Object result) {
							getMainActivity().popFragment();
						}
					}).fail(new FailCallback<Object>() {
						@Override
						public void onFail(Object rejection) {
							showErrorAlert("Failed to delete conversation.");
						}
					});
				}
			})
			.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.create();

		alert.show();
	}

//endregion

	// region Button Handlers

	private void comment() {

		String comment = commentTextView.getText().toString();

		// Empty or whitespace-only text shows a toast and sends nothing.
		if (StringUtils.isBlank(comment)) {
			Toast.makeText(getMainActivity(),
					getString(R.string.alert_no_comment),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (!canPerformActionWithAuthenticationAndNetwork()) return;

		Message.createMessage(
				conversationId,
				comment,
				new Api.ApiCallback<Conversation, String>() {
					@Override
					public void onBegan() {
						mDialog.show();
					}

					@Override
					public void onResolved(String error, Conversation item) {
						mDialog.dismiss();
						// A null activity means the fragment was detached while sending, so the
						// views are left untouched; the dialog is still dismissed first.
						if (getMainActivity() == null) return;

						if (error == null) {
							commentTextView.setText("");
							// A new data source refetches the whole conversation, so the sent
							// message appears from the server's copy rather than being added
							// locally.
							adapter = new ConversationDataSourceLegacy(listView.getContext(), ConversationFragmentLegacy.this, ConversationFragmentLegacy.this);
							listView.setAdapter(adapter);
						} else {
							// An empty error string is replaced with a fallback text so the dialog
							// never shows a blank message.
							String errorMessage = error.length() < 1 ? "Unknown error" : error;
							getMainActivity().getDialogModule()
									.makeDialog(errorMessage, getString(R.string.alert_generic_error_title), null);
						}
					}

					@Override
					public void onCached(Conversation item) {}
				}
		);
	}

	// endregion

	// region Other Methods

	private void showErrorAlert(String message) {
		String title = getString(R.string.alert_error);
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(message)
				.setCancelable(true)
				.setTitle(title)
				.setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// endregion

	// region Helper Methods

	private void scrollToBottom() {
		Activity activity = getActivity();
		// The activity, list view and finishing state are logged as a breadcrumb before the
		// delayed scroll, so a later failure can be matched to this state.
		String isFinishing = activity == null ? "n/a" : activity.isFinishing() + "";
		FirebaseCrashlytics.getInstance().log("ConversationFragmentLegacy scrollToBottom " + activity + " " + listView + " " + isFinishing);
		// Debounce: any pending scroll is cancelled, so a burst of focus events produces one
		// scroll 500 ms after the last one.
		scrollDebouncer.removeCallbacksAndMessages(null);
		scrollDebouncer.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The view may be gone by the time the delayed runnable fires; that case is
				// recorded as a non-fatal error and the scroll is skipped.
				if (listView == null) {
					Activity activity = getActivity();
					String isFinishing = activity == null ? "n/a" : activity.isFinishing() + "";
					Error scrollBug = new Error("ConversationFragmentLegacy scrollToBottom " + activity + " " + listView + " " + isFinishing);
					FirebaseCrashlytics.getInstance().recordException(scrollBug);
					return;
				}
				listView.smoothScrollToPosition(adapter.getCount() - 1);
			}
		}, 500);
	}

	// endregion

	// region Data Source

	protected void initDataSource() {
		// The constructor only schedules the first request, so the adapter can be attached here
		// before any data arrives.
		adapter = new ConversationDataSourceLegacy(listView.getContext(), this, this);
		listView.setAdapter(adapter);
	}

	// endregion

	// region Override Getters

	private ConversationDataSourceLegacy getAdapter() {
		return (ConversationDataSourceLegacy) adapter;
	}

	// endregion

	// region Conversation

	private class ConversationDataSourceLegacy extends LegacyScreenDataSourceAdapter implements StickyListHeadersAdapter, LegacyScreenDataSourceAdapter.SelectionDelegate {

		/**
		 * Keys for the base adapter's loading, loaded and failed bookkeeping, one per request
		 * type.
		 */
		private static final int REQUEST_CONVERSATION = 1;
		private static final int REQUEST_USERS = 2;

		private Conversation conversation;
		/**
		 * Messages grouped by calendar day. A HashMap keeps no order, so the days are sorted when
		 * sections are built.
		 */
		private Map<LocalDate, List<Message>> days;
		/**
		 * Users keyed by user id. The field stays null until the users stage finishes, which keeps
		 * canShowData false until then.
		 */
		private Map<Long, User> users;

		public ConversationDataSourceLegacy(Context context, ScreenDataSourceDelegate delegate, MessageDelegate messageDelegate) {
			super(context, delegate, messageDelegate);
			// Posting requestData to the handler lets the constructor return first, so the caller
			// can store and attach the adapter before any request callback runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestData();
				}
			}, 10);
		}

		// region Data

		public Conversation getConversation() {
			return this.conversation;
		}

		public User secondaryUser() {
			// Linear search over the loaded users for the conversation's secondary peer id;
			// returns null when there is no match.
			Long peerId = conversation.secondaryPeerId();
			for (User user : users.values()) {
				if (user.getUserId().equals(peerId)) {
					return user;
				}
			}

			return null;
		}

		// endregion

		// region Requests

		@Override
		public void requestData() {
			requestConversation();
		}

		private void requestConversation() {
			// A request already in flight makes this call a no-op. Otherwise the loaded and failed
			// flags are reset before the new attempt.
			if (isLoading(REQUEST_CONVERSATION)) return;
			setLoading(REQUEST_CONVERSATION);
			clearLoaded(REQUEST_CONVERSATION);
			clearFailed(REQUEST_CONVERSATION);
			notifyDelegateRequestStarted("conversation");

			com.jallafen.android.common.models.Conversation.show(
					conversationId,
					null,
					Api.HTTPCachePolicy.PriorityFresh
			).done(new DoneCallback<Object>() {
				@Override
				public void onDone(Object result) {
					// On success, processConversationResponse stores the data and chains straight
					// into requestUsers, so the delegate hears about the conversation before the
					// users have arrived.
					clearLoading(REQUEST_CONVERSATION);
					setLoaded(REQUEST_CONVERSATION);

					Api.ApiResponse<com.jallafen.android.common.models.Conversation> response = (Api.ApiResponse<com.jallafen.android.common.models.Conversation>) result;

					processConversationResponse(response.getResult());
					notifyDelegateDataUpdated("conversation");
				}
			}).fail(new FailCallback<Object>() {
				@Override
				public void onFail(Object rejection) {
					clearLoading(REQUEST_CONVERSATION);
					setFailed(REQUEST_CONVERSATION);
				}
			}).always(new AlwaysCallback<Object, Object>() {
				@Override
				public void onAlways(Promise.State state, Object resolved, Object rejected) {
					notifyDelegateRequestResolved("conversation");
				}
			});
		}

		private void requestUsers(Set<Long> userIds) {
			if (isLoading(REQUEST_USERS)) return;
			// With no user ids, the network is skipped and an empty list is processed, so users
			// becomes non-null and the view model can still be built.
			if (userIds.size() < 1) {
				processUsersResponse(new ArrayList<User>());
				return;
			}
			setLoading(REQUEST_USERS);
			clearLoaded(REQUEST_USERS);
			clearFailed(REQUEST_USERS);
			notifyDelegateRequestStarted("users");

			User.show(userIds,
					null,
					Api.HTTPCachePolicy.XOR
			).done(new DoneCallback<MultipleResults>() {
				@Override
				public void onDone(MultipleResults results) {
					clearLoading(REQUEST_USERS);
					setLoaded(REQUEST_USERS);

					List<User> users = new ArrayList<>();

					// Each result is unwrapped from its ApiResponse, giving one User per result in
					// the order the results arrive.
					for (OneResult multipleResult : results) {
						Api.ApiResponse<User> response = (Api.ApiResponse<User>) multipleResult.getResult();
						users.add(response.getResult());
					}

					processUsersResponse(users);
					notifyDelegateDataUpdated("users");
				}
			}).fail(new FailCallback<Object>() {
				@Override
				public void onFail(Object rejection) {
					clearLoading(REQUEST_USERS);
					setFailed(REQUEST_USERS);
				}
			}).always(new AlwaysCallback<Object, Object>() {
				@Override
				public void onAlways(Promise.State state, Object resolved, Object rejected) {
					notifyDelegateRequestResolved("users");
				}
			});
		}

		// endregion

		// region Response Processors

		private void processConversationResponse(com.jallafen.android.common.models.Conversation item) {
			this.conversation = item;
			// days is rebuilt from scratch on every response. For example, two messages from one
			// day and one from the next give two keys, holding two messages and one message.
			this.days = new HashMap<>();
			for (Message message : conversation.getMessages()) {

				// Only the year, month and day of createdAt are used, so all messages from one
				// calendar day share a key whatever their time.
				LocalDate messageDay = LocalDate.of(
					message.getCreatedAt().getYear(), message.getCreatedAt().getMonthOfYear(),
					message.getCreatedAt().getDayOfMonth()
				);

				if (!days.containsKey(messageDay)) {
					days.put(messageDay, new ArrayList<Message>());
				}

				days.get(messageDay).add(message);
			}
			requestUsers(item.userIds());
		}

		private void processUsersResponse(List<User> items) {
			// The map is replaced, not merged, so users from an earlier load do not carry over.
			this.users = new HashMap<Long, User>();
			for (User user : items) {
				users.put(user.getUserId(), user);
			}
			generateViewModel();
		}

		// endregion

		// region View Model

		@Override
		protected void generateViewModelDebounced() {
			// Nothing is built until both conversation and users are loaded.
			if (!canShowData()) return;

			sections = new ArrayList<>();

			final Long primaryPeerId = conversation.primaryPeerId();

			// Sorting the keys puts the day sections in ascending order.
			final List<LocalDate> dayKeys = (days.keySet()).stream().sorted().collect(Collectors.toList());
			for (final LocalDate day : dayKeys) {
				final List<Message> messages = days.get(day);
				final List<Map<String, Object>> rows = new ArrayList<>();
				for (final Message message : messages) {

					// Each row is a map whose "type" names the cell view class, together with the
					// data that cell needs.
					class MessageRow extends HashMap<String, Object> {
						{
							put("type", ConversationMessageCellView.class);
							put("conversation", conversation);
							put("message", message);
							// Marks whether the sender is the primary peer, comparing sender id
							// with primaryPeerId by value.
							put("isPrimaryPeer", message.getSenderId().equals(primaryPeerId));
						}
					}
					rows.add(new MessageRow());

					final Message lastMessage = messages.get(messages.size() - 1);
					// Because day and lastDay come from the same dayKeys list, the == check
					// matches the final day. For days A and B, where B holds messages x then y,
					// only y gets a time row.
					final LocalDate lastDay = dayKeys.get(dayKeys.size() - 1);

					// The very last message of the conversation gets a time row below it
					if (day == lastDay
							&& message == lastMessage) {

						class TimeRow extends HashMap<String, Object> {
							{
								put("type", ConversationTimeCellView.class);
								put("message", message);
							}
						}
						rows.add(new TimeRow());
					}
				}

				// Each day becomes one section: a date header map plus the rows built above.
				class DateSection extends HashMap<String, Object> {
					{
						class DateHeader extends HashMap<String, Object> {
							{
								put("type", ConversationDateHeaderView.class);
								put("date", day);
							}
						}
						put("header", new DateHeader());
						put("rows", rows);
					}
				}
				sections.add(new DateSection());
			}

			// After refreshing, the list jumps without animation to its last position, so the
			// newest message is in view.
			notifyDataSetChanged();

			if (listView != null) {
				listView.setSelection(getCount() - 1);
			}
		}

		// endregion

		// region Overrides

		@Override
		public Boolean canShowData() {
			// The conversation is set before the users are requested, so this becomes true only
			// after the users stage has also finished.
			return (conversation != null && users != null);
		}

		// endregion

		@Override
		public void selected(String what, String identifier, final String data) {
			// Selections from cells are passed on unchanged to the selection delegate.
			super.notifySelectionDelegate(what, identifier, data);
		}
	}

	// endregion

}
