/*
 * Shows one plan, identified by planIdOrSlug, as a sticky-header list from PlanDataSource together
 * with a PlanStartView that starts or stops following the plan. List selections toggle
 * instructions or week sections inside the data source, or open a workout, an in-app page or an
 * external viewer for a URL. Start and stop come from PlanStartView as messages. Starting pushes
 * PlanStartFragmentLegacy once the login and premium checks pass. Stopping asks for confirmation,
 * deletes the user plan through UserPlan.delete, and then rebuilds the data source. The options
 * menu is emptied.
 */
package com.jallafen.android.common.fragments.plans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.LegacyContentFragment;
import com.jallafen.android.common.fragments.plans.views.PlanStartView;
import com.jallafen.android.common.models.Plan;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserPlan;
import com.jallafen.android.common.requests.AppRequest;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.NavigationMediator;
import com.jallafen.android.common.views.LoadingDialog;
import com.lorretor.android.powerinflater.bundle.PIArg;
import com.lorretor.android.powerinflater.view.PIView;

import java.time.LocalDate;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

//--------------------------------------------------------------------------------
//
// PlanFragmentLegacy Class
//
//--------------------------------------------------------------------------------

public class PlanFragmentLegacy extends LegacyContentFragment {
    private static final String TAG = "PlanFragment";

    /**
     * Either a numeric id or a slug from the arguments; it is passed unchanged to every
     * PlanDataSource built here.
     */
    @PIArg private Object planIdOrSlug;

    @PIView private StickyListHeadersListView listView;
    @PIView private PlanStartView planStartView;

    /**
     * Shown while a stop request is pending. It carries the "Stopping plan" and "Plan stopped"
     * texts and times out after AppRequest.LONG_TIMEOUT.
     */
    private LoadingDialog loadingDialog;

    //--------------------------------------------------------------------------------
    //  Fragment Lifecycle Methods
    //--------------------------------------------------------------------------------

    public void onCreate(Bundle savedInstanceState) {
        this.setLoadArgs(true);
        super.onCreate(savedInstanceState);
        //Set navbar title
        mTitle = Settings.getInstance().getI18n().format("%{workout plan.one}");
        //Assign XML resource file with PowerInflater
        mLayout = R.layout.fragment_plan;
        loadingDialog = new LoadingDialog(this.getMainActivity())
                .setMessage("Stopping plan")
                .setFinalMessage("Plan stopped")
                .setTimeOut(AppRequest.LONG_TIMEOUT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Customize Empty Text View
        emptyTextView.setText(Settings.getInstance().getI18n().format("%{plan.one} Not Found"));
        //Initialize data source
        if (adapter == null || !adapter.canShowData()) {
            this.initDataSource();
        } else {
            listView.setAdapter(adapter);
        }
        // The UI is synced in both branches, so the start view reflects the state of a new data
        // source as well as a reused one.
        this.updateMainUi();
        listView.setAreHeadersSticky(false);
        // Routes PlanStartView's start and stop messages to handleMessage in this fragment.
        planStartView.setMessageDelegate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //--------------------------------------------------------------------------------
    //  Options Menu Methods
    //--------------------------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Whatever the base class adds is cleared right afterwards, leaving this screen with no
        // options menu.
        super.onCreateOptionsMenu(menu, inflater);
        //Disable options menu
        menu.clear();
    }

    //--------------------------------------------------------------------------------
    //  Main UI Sync Methods
    //--------------------------------------------------------------------------------

    protected void updateMainUi() {
        super.updateMainUi();
        //Handle empty views
        if (adapter == null || !adapter.canShowData()) return;
        //Sync UI
        this.updatePlanStartView();
    }

    protected void updatePlanStartView() {
        // With a user plan present, the view is put in its stop state (isStart false); without
        // one, in its start state.
        if (((PlanDataSource)adapter).getUserPlan() != null) {
            planStartView.setIsStart(false);
        } else {
            planStartView.setIsStart(true);
        }
    }

    //--------------------------------------------------------------------------------
    //  AppDelegate Methods
    //--------------------------------------------------------------------------------

    public void selected(String action, String type, final String value) {
        // The instruction toggle, week toggle and workout branches return early. An "open url"
        // selection and any unmatched action fall through to notifySelectionDelegate.
        if (action.equals("toggle") && type.equals("instructions")) {
            ((PlanDataSource)adapter).toggleInstructions(listView, value);
            return;
        } else if (action.equals("toggle") && type.equals("week")) {
            // value must be numeric text: "3" toggles week 3, and anything else throws
            // NumberFormatException.
            Integer week = Integer.parseInt(value.toString());
            ((PlanDataSource)adapter).toggleSectionVisibility(week);
            return;
        } else if (action.equals("view") && type.equals("workout")) {
            //Start Plan Workout Fragment
            Long planWorkoutId = new Long(value);
            // The workout fragment gets today's date, the workout id parsed from value, and a flag
            // telling it to show its options.
            Bundle bundle = new Bundle();
            bundle.putSerializable("date", LocalDate.now());
            bundle.putLong("planWorkoutId", planWorkoutId);
            bundle.putBoolean("shouldShowOptions", true);
            Fragment fragment = new PlanWorkoutFragmentLegacy();
            fragment.setArguments(bundle);
            getMainActivity().pushFragment(fragment);
            return;
        } else if (action.equals("open") && type.equals("url")) {
            //Determine fragment to be started for selected URL
            Fragment fragment = NavigationMediator.fragmentForUrl(value, true);
            // With no in-app fragment for the URL, it is handed to the system as an ACTION_VIEW
            // intent instead.
            if (fragment == null) {
                //Start Intent to open URL in web browser
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
                getActivity().startActivity(intent);
            } else {
                //Start Fragment
                this.getMainActivity().pushFragment(fragment);
            }
        }
        super.notifySelectionDelegate(action, type, value);
    }

    @Override
    public void handleMessage(String messageName, Object messageObject) {
        // Start and stop are handled here; any other message goes to the base class.
        if (messageName.equals(PlanStartView.Messages.startPlan.name())) {
            this.startPlan();
        } else if (messageName.equals(PlanStartView.Messages.stopPlan.name())) {
            this.stopPlan();
        } else super.handleMessage(messageName, messageObject);
    }

    //--------------------------------------------------------------------------------
    //  Helper Fragment Methods
    //--------------------------------------------------------------------------------

    private void startPlan() {
        // Does nothing until the data source can show data.
        if (!adapter.canShowData()) return;
        //Determine if plan can be started by the current user
        Plan plan = this.getAdapter().getPlan();
        Boolean isLoggedIn = User.currentUser() != null;
        // && binds tighter than ||, so the plan can start when it is free and
        // canPerformActionWithLoggedIn passes, or when a user is logged in and
        // canPerformActionWithAuthenticationAndNetwork passes. For a premium plan,
        // short-circuiting skips canPerformActionWithLoggedIn in the first clause. If that user is
        // logged out, the else branch then calls it.
        if (((!plan.getIsPremium() && this.canPerformActionWithLoggedIn())) || isLoggedIn && this.canPerformActionWithAuthenticationAndNetwork()) {
            Bundle bundle = new Bundle();
            // The start fragment receives the numeric plan id under "planIdOrSlug", even when this
            // screen was opened by slug.
            bundle.putLong("planIdOrSlug", plan.getPlanId());
            Fragment fragment = new PlanStartFragmentLegacy();
            fragment.setArguments(bundle);
            getMainActivity().pushFragment(fragment);
        } else if (!isLoggedIn) canPerformActionWithLoggedIn();
    }

    private void stopPlan() {
        // Does nothing until the data source can show data.
        if (!adapter.canShowData()) return;
        //Determine if plan can be stopped by the current user
        Boolean canBeStopped = !this.getAdapter().getPlan().getIsPremium() || this.canPerformActionWithAuthenticationAndNetwork();
        if (!canBeStopped) return;
        //Display stop plan dialog
        String message = Settings.getInstance().getI18n().format("Are you sure you want to stop following this %{plan.one}?");
        // The dialog is cancelable, so the back button dismisses it just as the cancel button
        // does, without any request.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(getString(R.string.stop_plan_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //Make request to stop plan
                        loadingDialog.show();
                        // The user plan id comes from the data source, which passed canShowData
                        // before this dialog was shown.
                        UserPlan.delete(getAdapter().getUserPlan().getUserPlanId())
                                .done(new DoneCallback() {
                                    @Override
                                    public void onDone(Object object) {
                                        // The callbacks may arrive after the fragment has left its
                                        // activity; each one returns early in that case.
                                        if (getMainActivity() == null) return;
                                        //Show success message
                                        String message = Settings.getInstance().getI18n().format("%{workout plan.one} was successfully stopped");
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        //Reload data source
                                        adapter = new PlanDataSource(listView.getContext(), PlanFragmentLegacy.this, PlanFragmentLegacy.this, planIdOrSlug);
                                        listView.setAdapter(adapter);
                                    }
                                }).fail(new FailCallback() {
                                    @Override
                                    public void onFail(Object object) {
                                        if (getMainActivity() == null) return;
                                        //Display error message
                                        String errorMessage = Settings.getInstance().getI18n().format("There was a problem stopping this %{workout plan.one}.");
                                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }).always(new AlwaysCallback() {
                                    @Override
                                    public void onAlways(Promise.State state, Object object, Object object2) {
                                        // Runs after either done or fail, so the loading dialog is
                                        // hidden on both outcomes.
                                        if (getMainActivity() == null) return;
                                        //Hide loading dialog
                                        loadingDialog.hide();
                                    }
                                });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create();
        dialog.show();
    }

    //--------------------------------------------------------------------------------
    //  Data Source Initialization Methods
    //--------------------------------------------------------------------------------

    protected void initDataSource() {
        // Kept in the base class's adapter field and read back as a PlanDataSource through
        // getAdapter and the casts in selected and updatePlanStartView.
        adapter = new PlanDataSource(listView.getContext(), this, this, planIdOrSlug);
        listView.setAdapter(adapter);
    }

    private PlanDataSource getAdapter() {
        return (PlanDataSource)adapter;
    }
}
