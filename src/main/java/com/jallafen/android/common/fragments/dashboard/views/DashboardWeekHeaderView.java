/*
 * Shows a one-week strip of a scrollable calendar, with a month label and a workout stats view,
 * and reports scrolls, date taps and month-label taps to a message delegate as named messages.
 * `setupUI` configures the calendar once and installs a day binder and a scroll listener.
 * `updateMainUi` pulls the per-day events map and the selected date from `data`. Each visible cell
 * is a `DashboardDateContainer`, re-bound from the shared `events` map and `selectedDate` whenever
 * the adapter is refreshed. A tapped cell and the deferred selection in `updateMainUi` both go
 * through `setSelectedDate`, which scrolls, refreshes and notifies.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.dashboard.DashboardDataSource;
import com.jallafen.android.common.fragments.dashboard.DashboardDay;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.ItemView;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.kizitonwose.calendarview.CalendarView;
import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.CalendarMonth;
import com.kizitonwose.calendarview.model.DayOwner;
import com.kizitonwose.calendarview.model.InDateStyle;
import com.kizitonwose.calendarview.model.OutDateStyle;
import com.kizitonwose.calendarview.ui.DayBinder;
import com.kizitonwose.calendarview.ui.ViewContainer;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DashboardWeekHeaderView extends ItemView {

    /**
     * Message names are sent to the delegate as `name()` strings: a scroll carries the new
     * `YearMonth`, a selection carries the `LocalDate`, and `showMonth` carries null.
     */
    public enum Messages {
        calendarDidScrollToSegment, calendarDidSelectDate, showMonth
    }

    private static final String TAG = "DashboardWeekHeaderView";

    @BindView(R.id.calendarView)
    protected CalendarView calendarView;

    @BindView(R.id.currentMonthLabelView)
    protected TextView currentMonthLabelView;

    @BindView(R.id.statsView)
    protected UserWorkoutStatsView statsView;

    private YearMonth firstMonth, lastMonth;
    private LocalDate selectedDate;

    /**
     * Per-day events keyed by the UTC midnight of the day in epoch seconds; `updateMainUi`
     * replaces the whole map, and `bind` reads it for each cell.
     */
    private Map<Long, DashboardDay> events = new HashMap<>();

    public DashboardWeekHeaderView(Context context, MessageDelegate messageDelegate) {
        super(context, messageDelegate);
    }

    @Override
    protected void setupUI(Context context) {

        super.setupUI(context, R.layout.view_dashboard_week_header);

        // Setup calendar view

        InDateStyle inDateStyle = InDateStyle.FIRST_MONTH;
        OutDateStyle outDateStyle = calendarView.getOutDateStyle();
        // A maximum row count of 1 makes each calendar page a single week row, and in-dates are
        // kept only for the first month.
        calendarView.updateMonthConfiguration(inDateStyle, outDateStyle, 1, false);

        firstMonth = YearMonth.of(2010, 1);
        lastMonth = YearMonth.now().plusYears(10);
        // The scroll range runs from a fixed first month to ten years past the current month, with
        // weeks starting on Sunday.
        calendarView.setup(firstMonth, lastMonth, DayOfWeek.SUNDAY);

        calendarView.setDayBinder(new DayBinder<DashboardDateContainer>() {

            @Override
            public DashboardDateContainer create(View view) {
                DashboardDateContainer container = new DashboardDateContainer(view);
                // The click handler reads the container's date at tap time, so a recycled
                // container reports whatever date it was last bound to.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedDate(container.getDate());
                    }
                });
                return container;
            }

            @Override
            public void bind(DashboardDateContainer container, CalendarDay calendarDay) {

                // Events are keyed by the day's UTC start in epoch seconds
                Long startTime = calendarDay.getDate().atStartOfDay().atZone(ZoneId.of("UTC")).toInstant().getEpochSecond();
                // For example, the day after the epoch maps to key 86400, and a day with no entry
                // gives null, which is passed on to the status view.
                DashboardDay dayEvents = events.get(startTime);

                container.setDate(calendarDay.getDate());
                // Selection is recomputed on every bind, which is why `setSelectedDate` refreshes
                // the whole adapter rather than one cell.
                container.setSelected(calendarDay.getDate().equals(selectedDate));
                container.setBelongsToCurrentMonth(calendarDay.getOwner() == DayOwner.THIS_MONTH);
                container.setDayEvents(dayEvents);

            }
        });

        calendarView.setMonthScrollListener(new Function1<CalendarMonth, Unit>() {

            @Override
            public Unit invoke(CalendarMonth calendarMonth) {

                // The shown month is taken from the first cell of the first week row of the page.
                YearMonth currentMonth = YearMonth.from(calendarMonth.getWeekDays().get(0).get(0).getDate());
                // A page whose first cell falls in the first month of the range updates neither
                // the label nor the delegate.
                if (currentMonth.equals(firstMonth)) {
                    return null;
                }

                updateCurrentMonthUi(calendarMonth);
                notifyMessageDelegate(DashboardWeekHeaderView.Messages.calendarDidScrollToSegment.name(), currentMonth);

                return null;
            }

        });

    }

    public UserWorkoutStatsView getStatsView() {
        return statsView;
    }

    public void setSelectedDate(LocalDate date) {

        // Passing the same object as the current selection does nothing, so there is no scroll and
        // no repeated delegate message.
        if (date == selectedDate) { return; }

        selectedDate = date;

        calendarView.scrollToDate(date);
        // This refresh makes `bind` run again for visible cells, so the old selection is cleared
        // and the new one is drawn.
        calendarView.getAdapter().notifyDataSetChanged();

        notifyMessageDelegate(DashboardWeekHeaderView.Messages.calendarDidSelectDate.name(), date);
    }

    @Override
    public void updateMainUi() {

        // The `events` entry replaces the map that `bind` reads, and the refresh below redraws the
        // cells with it.
        events = (Map<Long, DashboardDay>) data.get("events");
        calendarView.getAdapter().notifyDataSetChanged();

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The post with no delay runs this on a later pass of the message loop, after the
                // current call and the refresh requested above.
                setSelectedDate((LocalDate) data.get("selectedDate"));
            }
        }, 0);

    }

    class DashboardDateContainer extends ViewContainer {

        private View backgroundView;
        private View topSelectedView;
        private TextView textView;
        private DashboardDateCellStatusView statusView;
        private LocalDate date;
        /**
         * Boxed so that null means not yet set, and `updateUI` stays idle until both have been
         * given a value.
         */
        private Boolean selected, belongsToCurrentMonth;

        public DashboardDateContainer(@NonNull View view) {
            super(view);
            backgroundView = view.findViewById(R.id.backgroundView);
            topSelectedView = view.findViewById(R.id.topSelectedView);
            textView = (TextView) view.findViewById(R.id.calendarDayText);
            statusView = (DashboardDateCellStatusView) view.findViewById(R.id.statusView);
        }

        public LocalDate getDate() {
            return date;
        }

        public void setDate(LocalDate date) {
            this.date = date;
            textView.setText(date.getDayOfMonth() + "");
            // Every setter calls `updateUI`, and during `bind` the cell's final look comes from
            // the last setter once both flags are set.
            updateUI();
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
            updateUI();
        }

        public Boolean getBelongsToCurrentMonth() {
            return belongsToCurrentMonth;
        }

        public void setBelongsToCurrentMonth(Boolean belongsToCurrentMonth) {
            this.belongsToCurrentMonth = belongsToCurrentMonth;
            updateUI();
        }

        public void setDayEvents(DashboardDay dayEvents) {
            statusView.setDayEvents(dayEvents);
            updateUI();
        }

        public void updateUI() {

            // Guards the first bind of a new container, where `setDate` runs before either flag
            // has been set.
            if (selected == null || belongsToCurrentMonth == null) {
                return;
            }

            if (selected) {

                int backgroundColor = getResources().getColor(R.color.view_white_gray_background);
                int topSelectedColor = getResources().getColor(R.color.main_color);
                int textViewTextColor = getResources().getColor(R.color.text_color_primary);

                backgroundView.setBackgroundColor(backgroundColor);
                topSelectedView.setBackgroundColor(topSelectedColor);
                textView.setTextColor(textViewTextColor);

            } else {

                Integer backgroundColor;
                // The unselected background depends on the stored calendar perspective, where the
                // month value picks the month colour and any other value, including the default of
                // week, picks the week colour.
                String calendarPerspective = StaticPrefs.getString("CalendarPerspective", DashboardDataSource.CalendarPerspective.week.name());
                if (calendarPerspective.equals(DashboardDataSource.CalendarPerspective.month.name())) {
                    backgroundColor = getResources().getColor(R.color.calendar_month_not_selected_background);
                } else {
                    backgroundColor = getResources().getColor(R.color.calendar_week_not_selected_background);
                }

                int topSelectedColor = Color.TRANSPARENT;
                int textViewTextColor = getResources().getColor(R.color.calendar_not_selected_text_view_text);

                backgroundView.setBackgroundColor(backgroundColor);
                topSelectedView.setBackgroundColor(topSelectedColor);
                textView.setTextColor(getResources().getColor(R.color.text_color_primary));

                // Days outside the current month are dimmed
                if (!belongsToCurrentMonth) {
                    // An alpha of 51 out of 255 leaves about 20% opacity. The text takes the
                    // not-selected text colour here, while in-month days keep the primary text
                    // colour set above.
                    backgroundView.setBackgroundColor(ColorUtils.setAlphaComponent(backgroundColor, 51));
                    textView.setTextColor(ColorUtils.setAlphaComponent(textViewTextColor, 51));
                }

            }

        }

    }

    public void updateCurrentMonthUi(CalendarMonth calendarMonth) {

        // The label shows the full month name followed by the four-digit year.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMMM yyyy");
        LocalDate date = calendarMonth.getWeekDays().get(0).get(0).getDate();
        // Only the year and month of the first cell's date are kept, so the label follows the
        // month of the week's first day.
        YearMonth yearMonth = YearMonth.of(date.getYear(), date.getMonth());
        currentMonthLabelView.setText(yearMonth.format(formatter));
    }

    @OnClick(R.id.monthWrapperView)
    protected void handleActionButtonTap() {
        // No payload is sent. The delegate decides how to show the month view.
        notifyMessageDelegate(Messages.showMonth.name(), null);
    }

}
