/*
 * Dashboard header holding a month calendar that highlights the selected day, fades days from
 * neighbouring months and shows each day's event status. setupUI sets the calendar range and
 * Sunday week start. It also installs a day binder that builds one DashboardDateContainer per cell
 * and fills it from the events map. A scroll listener updates the month label. updateMainUi takes
 * new "events" from data, rebinds the cells, then posts selection of data's "selectedDate".
 * Selecting a day, scrolling to a month and tapping the month area each notify the delegate.
 */
package com.jallafen.android.common.fragments.dashboard.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.jallafen.android.common.R;
import com.jallafen.android.common.fragments.dashboard.DashboardDataSource;
import com.jallafen.android.common.fragments.dashboard.DashboardDay;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.utils.StaticPrefs;
import com.jallafen.android.common.views.ItemView;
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
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DashboardMonthHeaderView extends ItemView  {

    //statics
    private static final String TAG = DashboardMonthHeaderView.class.getSimpleName();

    //enums
    public enum Messages {
        calendarDidScrollToSegment,
        calendarDidSelectDate,
        showWeek
    }

    //uis
    @BindView(R.id.calendarView) protected CalendarView calendarView;
    @BindView(R.id.currentMonthLabelView) protected TextView currentMonthLabelView;

    //data
    private LocalDate selectedDate;
    private YearMonth firstMonth;
    private YearMonth lastMonth;
    /**
     * Starts empty so that bind can run before updateMainUi supplies data. Keys are epoch seconds
     * of a day's UTC midnight.
     */
    private Map<Long, DashboardDay> events = new HashMap<>();

    //constructors
    public DashboardMonthHeaderView(Context context, MessageDelegate messageDelegate) {
        super(context,messageDelegate);
    }

    //overrides
    @Override
    protected void setupUI(Context context){
        super.setupUI(context, R.layout.view_dashboard_month_header);

        //config
        InDateStyle inDateStyle = InDateStyle.ALL_MONTHS;
        // Only the in-date style changes; the view's current out-date style is kept. ALL_MONTHS
        // fills the leading cells of every month with days from the previous month, within at most
        // 6 rows, which is why bind checks each day's owner.
        OutDateStyle outDateStyle = this.calendarView.getOutDateStyle();
        this.calendarView.updateMonthConfiguration(inDateStyle, outDateStyle, 6, true);

        //configure calendar
        firstMonth = YearMonth.of(2010, 1);
        // The calendar runs from firstMonth through ten years past the current month.
        lastMonth = YearMonth.now().plusYears(10);
        calendarView.setup(firstMonth, lastMonth, DayOfWeek.SUNDAY);

        //binding
        calendarView.setDayBinder(new DayBinder<DashboardDateContainer>() {
            @Override
            public DashboardDateContainer create(View view) {
                // create runs once per cell view. Its click listener reads the container's date at
                // tap time, so it follows whichever day the cell was last bound to.
                DashboardDateContainer container = new DashboardDateContainer(view);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedDate(container.getDate());
                    }
                });

                return container;
            }

            @Override
            public void bind(DashboardDateContainer container, CalendarDay calendarDay) {
                //convert date to long
                Long dateLong = calendarDay.getDate().atStartOfDay().atZone(ZoneId.of("UTC")).toInstant().getEpochSecond();

                //look up events for this date
                DashboardDay eventsForDate = events.get(dateLong);

                // Each setter calls updateUI, but colors are applied only once both selected and
                // belongsToCurrentMonth are non-null.
                container.setDate(calendarDay.getDate());
                container.setSelected(calendarDay.getDate().equals(selectedDate));
                // Days owned by the previous or next month receive the faded style in updateUI.
                container.setBelongsToCurrentMonth(calendarDay.getOwner() == DayOwner.THIS_MONTH);
                container.setDayEvents(eventsForDate);

            }
        });

        // Scroll Listener
        Function1<CalendarMonth, Unit> monthScrollListener = new Function1<CalendarMonth, Unit>() {
            @Override
            public Unit invoke(CalendarMonth calendarMonth) {
                YearMonth yearMonth = calendarMonth.getYearMonth();

                // When the scroll lands on firstMonth, neither the label nor the delegate is
                // updated.
                if (!(yearMonth.equals(firstMonth))) {
                    updateCurrentMonthUi(calendarMonth);
                    notifyMessageDelegate(Messages.calendarDidScrollToSegment.name(), yearMonth);
                }

                return null;
            }
        };
        calendarView.setMonthScrollListener(monthScrollListener);

    }

    /**
     * The method scrolls to the date, rebinds every cell so the highlight moves, and tells the
     * delegate. Passing the same date object again does nothing.
     */
    public void setSelectedDate(LocalDate date) {
        if (selectedDate != date) {
            selectedDate = date;

            calendarView.scrollToDate(date);
            // A full rebind is needed because both the previously selected cell and the newly
            // selected cell change color.
            calendarView.getAdapter().notifyDataSetChanged();
            notifyMessageDelegate(Messages.calendarDidSelectDate.name(), date);
        }

    }

    @Override
    public void updateMainUi() {

        // The map is replaced wholesale, and cells pick up the new entries on the refresh below.
        events = (Map<Long, DashboardDay>) data.get("events");
        calendarView.getAdapter().notifyDataSetChanged();

        // Posting with zero delay defers the selection to a later message on this thread's looper,
        // so it runs after updateMainUi and the rebind call above have returned.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //scroll to selected date
                setSelectedDate((LocalDate) data.get("selectedDate"));
            }

        }, 0);

    }

    public void updateCurrentMonthUi(CalendarMonth calendarMonth) {
        // The label shows the full month name followed by the four-digit year.
        DateTimeFormatter dtFormat = DateTimeFormatter.ofPattern("MMMM yyyy");
        YearMonth selectedMonth = YearMonth.of(calendarMonth.getYear(), calendarMonth.getMonth());
        currentMonthLabelView.setText(selectedMonth.format(dtFormat));
    }

    //actions
    @OnClick(R.id.monthWrapperView)
    protected void handleActionButtonTap(){
        // Sends showWeek with no payload.
        notifyMessageDelegate(Messages.showWeek.name(), null);
    }

    //day status
    class DashboardDateContainer extends ViewContainer {

        private View backgroundView;
        private View topSelectedView;
        private TextView textView;
        private DashboardDateCellStatusView statusView;

        private Boolean selected;
        private Boolean belongsToCurrentMonth;
        private LocalDate date;

        public DashboardDateContainer(View view) {
            super(view);
            backgroundView = view.findViewById(R.id.backgroundView);
            topSelectedView = view.findViewById(R.id.topSelectedView);
            textView = view.findViewById(R.id.calendarDayText);
            statusView = (DashboardDateCellStatusView) view.findViewById(R.id.statusView);
        }

        public LocalDate getDate() {
            return date;
        }

        public void setDate(LocalDate date) {
            this.date = date;

            // Concatenating with the empty string turns the day number into text.
            textView.setText(date.getDayOfMonth() + "");
            this.updateUI();
        }

        public Boolean getSelected() {
            return selected;
        }

        public void setSelected(Boolean selected) {
            this.selected = selected;
            this.updateUI();
        }

        public Boolean getBelongsToCurrentMonth() {
            return belongsToCurrentMonth;
        }

        public void setBelongsToCurrentMonth(Boolean belongsToCurrentMonth) {
            this.belongsToCurrentMonth = belongsToCurrentMonth;
            this.updateUI();
        }

        public void setDayEvents(DashboardDay dayEvents) {
            statusView.setDayEvents(dayEvents);
            updateUI();
        }

        public void updateUI() {
            //both values must be set
            if (selected != null && belongsToCurrentMonth != null) {

                if (selected) {

                    backgroundView.setBackgroundColor(getResources().getColor(R.color.view_white_gray_background));
                    topSelectedView.setBackgroundColor(getResources().getColor(R.color.main_color));

                    textView.setTextColor(getResources().getColor(R.color.text_color_primary));

                } else {

                    // The initial 0 is always replaced by one of the two branches below.
                    int notSelectedBackgroundColor = 0;
                    // With no stored preference the perspective defaults to week, and only the
                    // month name selects the month background.
                    String calendarPerspective = StaticPrefs.getString("CalendarPerspective", DashboardDataSource.CalendarPerspective.week.name());
                    if (calendarPerspective.equals(DashboardDataSource.CalendarPerspective.month.name())) {
                        notSelectedBackgroundColor = getResources().getColor(R.color.calendar_month_not_selected_background);
                    } else {
                        notSelectedBackgroundColor = getResources().getColor(R.color.calendar_week_not_selected_background);
                    }
                    int notSelectedTextViewTextColor = getResources().getColor(R.color.calendar_not_selected_text_view_text);

                    //set colors
                    backgroundView.setBackgroundColor(notSelectedBackgroundColor);
                    // Color 0 is fully transparent, which hides the selection bar.
                    topSelectedView.setBackgroundColor(0);
                    textView.setTextColor(getResources().getColor(R.color.text_color_primary));

                    //check if this day belongs to the current month
                    if (belongsToCurrentMonth == false) {
                        // Days from other months get alpha 51 of 255, about 20% opacity, on both
                        // background and text. The text also switches from the primary color to
                        // the not-selected text color.
                        backgroundView.setBackgroundColor(ColorUtils.setAlphaComponent(notSelectedBackgroundColor, 51));
                        textView.setTextColor(ColorUtils.setAlphaComponent(notSelectedTextViewTextColor, 51));
                    }

                }

            }
        }

    }

}
