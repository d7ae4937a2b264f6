/*
 * Shows a title header for the current workout above a list of alternate workouts, and starts
 * whichever one is selected. On first view creation the fragment reads user id, date, title and
 * workouts from its arguments and builds an inner data source. That source loads itself shortly
 * afterwards on the main loop and selects the first row. When the overlay button is tapped, the
 * selected row position is turned back into a list index and a LogWorkoutFragment is pushed with
 * the user id, date and that workout's plan workout id. Positions and indices stay one apart
 * because the header takes position 0.
 */
package com.jallafen.android.common.fragments.workouts;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.CollectionDataSource;
import com.jallafen.android.common.fragments.CollectionFragment;
import com.jallafen.android.common.fragments.workouts.views.AlternateWorkoutsItemCellView;
import com.jallafen.android.common.fragments.workouts.views.AlternateWorkoutsTitleHeaderView;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.interfaces.ScreenDataSourceDelegate;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.views.OverlayButtonView;

import java.time.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlternateWorkoutsFragment extends CollectionFragment {

    private static final String TAG = "AlternateWorkoutsFragme";

    private Long userId;
    private LocalDate date;
    private String workoutTitle;
    private List<PlanWorkout.AlternateWorkout> alternateWorkouts;
    @BindView(R.id.overlayButtonView)
    protected OverlayButtonView overlayButtonView;

    /**
     * Sets inherited fields before any lifecycle callback runs: the profile button is hidden and
     * this screen's layout is chosen.
     */
    public AlternateWorkoutsFragment() {
        showsProfileButton = false;
        fragmentLayout = R.layout.fragment_alternate_workouts;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        overlayButtonView.setButtonTitle("Start this Workout");
        // Button taps arrive in handleMessage below.
        overlayButtonView.setMessageDelegate(this);
        // canShowData always returns true here, so arguments are read only when no data source
        // exists yet; an existing one, as when the view is recreated for the same fragment, is
        // reused.
        if (getDataSource() == null || !getDataSource().canShowData()) {
            Bundle args = getArguments();
            // getArguments must not be null and should carry all four keys; getLong gives 0 when
            // userId is absent.
            userId = args.getLong("userId");
            date = (LocalDate) args.getSerializable("date");
            workoutTitle = args.getString("workoutTitle");
            alternateWorkouts = args.getParcelableArrayList("alternateWorkouts");
            initDataSource();
        } else {
            // The kept data source is pointed at the new RecyclerView, so rows reappear without
            // rereading arguments, and the fields keep their earlier values.
            getDataSource().setCollectionView(listView);
            updateMainUi();
        }
    }

    @Override
    public void updateMainUi() {
        super.updateMainUi();
        if (!getDataSource().canShowData()) return;
    }

    @Override
    public void handleMessage(@NonNull String message, @Nullable Object payload) {
        if (message.equals(OverlayButtonView.Messages.buttonTap.name())) {
            // Position 0 is the title header, so rows start at 1.
            int workoutIndex = getDataSource().getSelectedPosition() - 1;
            // Example: with the default selection at position 1, workoutIndex is 0 and the first
            // alternate workout is started.
            PlanWorkout.AlternateWorkout alternateWorkout = alternateWorkouts.get(workoutIndex);
            Bundle args = new Bundle();
            args.putLong("userId", userId);
            args.putSerializable("date", date);
            args.putLong("planWorkoutId", alternateWorkout.getPlanWorkoutId());
            // The next screen gets only the plan workout id, plus the same user id and date this
            // screen received.
            Fragment fragment = new LogWorkoutFragment();
            fragment.setArguments(args);
            getMainActivity().pushFragment(fragment, true);
            return;
        }
        // Any other message is left to the base class.
        super.handleMessage(message, payload);
    }

    protected void initDataSource() {
        // The fragment acts as both screen delegate and message delegate of the new source.
        setDataSource(new AlternateWorkoutsDataSource(listView, this, this,
                workoutTitle, alternateWorkouts));
    }

    @Override
    public AlternateWorkoutsDataSource getDataSource() {
        return (AlternateWorkoutsDataSource) super.getDataSource();
    }

    /**
     * Builds a one-section view model from the title and workout list it was given, holding its
     * own references to both.
     */
    public class AlternateWorkoutsDataSource extends CollectionDataSource implements MessageDelegate {

        private String workoutTitle;
        private List<PlanWorkout.AlternateWorkout> alternateWorkouts;

        public AlternateWorkoutsDataSource(@NonNull RecyclerView listView, @NonNull ScreenDataSourceDelegate dataSourceDelegate,
                @NonNull MessageDelegate messageDelegate, String workoutTitle,
                List<PlanWorkout.AlternateWorkout> alternateWorkouts) {
            super(listView, dataSourceDelegate, messageDelegate);
            this.workoutTitle = workoutTitle;
            this.alternateWorkouts = alternateWorkouts;
            // Load the data on the next pass of the main loop.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AlternateWorkoutsDataSource.this.requestData();
                }
            };
            Handler handler = new Handler();
            // The Handler uses the looper of the constructing thread, so requestData runs there
            // about 10 ms later, after this constructor and its caller have returned.
            handler.postDelayed(runnable, 10);
        }

        @Override
        protected void configureCollectionLayout() {
            Context context = collectionView.getContext();
            LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                    RecyclerView.VERTICAL, false);
            layoutManager.scrollToPosition(0);
            collectionView.setLayoutManager(layoutManager);
        }

        @Override
        public void requestData() {
            generateViewModel();
            adapter.notifyDataSetChanged();
            // Position 1 is the first workout row because the header is at 0; handleMessage
            // subtracts 1 to index the list.
            setSelectedPosition(1);
            notifyDelegateDataUpdated("");
        }

        @Override
        public Boolean canShowData() {
            return true;
        }

        @Override
        public void generateViewModel() {
            if (!canShowData()) return;
            // Sections are rebuilt on every call, so repeated requests do not duplicate rows.
            sections = new ArrayList<>();
            List<Map<String,Object>> rows = new ArrayList<>();
            for (int i = 0; i < alternateWorkouts.size(); ++i) {
                PlanWorkout.AlternateWorkout alternateWorkout = alternateWorkouts.get(i);
                // The payload is the row's position as a string: the third workout, i = 2, gets
                // "3".
                String payload = "" + (i + 1);
                // The local class captures this iteration's alternateWorkout and payload, so each
                // row map holds its own values.
                class AlternateWorkoutRow extends HashMap<String,Object> {
                    AlternateWorkoutRow() {
                        put("type", AlternateWorkoutsItemCellView.class);
                        put("alternateWorkout",  alternateWorkout);
                        put("message", "selectedItem");
                        put("payload", payload);
                    }
                }
                rows.add(new AlternateWorkoutRow());
            }
            class TitleHeader extends HashMap<String,Object> {
                TitleHeader() {
                    put("type", AlternateWorkoutsTitleHeaderView.class);
                    put("title", workoutTitle);
                }
            }
            // One section holds the header and all rows; an empty list yields the header alone.
            class AlternateWorkoutsSection extends HashMap<String, Object> {
                AlternateWorkoutsSection() {
                    put("header", new TitleHeader());
                    put("rows", rows);
                }
            }
            sections.add(new AlternateWorkoutsSection());
            super.generateViewModel();
        }
    }
}
