/*
 * Stand-in for CalendarView 1.x (com.kizitonwose.calendarview), which no package registry serves;
 * written from the app's DashboardMonthHeaderView and DashboardWeekHeaderView. A RecyclerView that
 * pages sideways through the calendar: each page (a CalendarMonth) is a grid of week rows, each
 * row seven day cells inflated from the layout named by the attribute app:cv_dayViewResource and
 * bound through the DayBinder. With boundaries, the pages are the months (split into pages of at
 * most maxRowCount weeks); without, the weeks run on across months, maxRowCount weeks a page.
 * The month scroll listener hears of each page that comes to rest on screen.
 */
package com.kizitonwose.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Unlike CalendarView 1.x, whose default is vertical, continuous scrolling with optional month
 * headers and footers, this stub always scrolls sideways one snapped page at a time and shows no
 * month header or footer.
 */
public class CalendarView extends RecyclerView {
    private static final int DAYS_PER_WEEK = 7;

    private int mDayViewResource;
    private InDateStyle mInDateStyle = InDateStyle.ALL_MONTHS;
    private OutDateStyle mOutDateStyle = OutDateStyle.END_OF_ROW;
    private int mMaxRowCount = 6;
    private boolean mHasBoundaries = true;
    private YearMonth mStartMonth;
    private YearMonth mEndMonth;
    private DayOfWeek mFirstDayOfWeek = DayOfWeek.SUNDAY;
    private DayBinder<ViewContainer> mDayBinder;
    private Function1<CalendarMonth, Unit> mMonthScrollListener;
    private final List<CalendarMonth> mMonths = new ArrayList<>();
    private CalendarMonth mVisibleMonth;
    private LinearLayoutManager mLayoutManager;

    public CalendarView(Context context) {
        super(context);
        init(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Only cv_dayViewResource is read from the layout. The library also reads attributes such
        // as cv_orientation, cv_scrollMode, cv_inDateStyle, cv_outDateStyle, cv_maxRowCount and
        // cv_hasBoundaries, which this stub ignores, so here those settings come only through
        // updateMonthConfiguration.
        int attr = context.getResources().getIdentifier("cv_dayViewResource", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attr});
            mDayViewResource = values.getResourceId(0, 0);
            values.recycle();
        }
        mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(mLayoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(new MonthAdapter());
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    reportVisibleMonth();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // scrollToPosition and the first layout report here with no scroll state change
                if (getScrollState() == SCROLL_STATE_IDLE) {
                    reportVisibleMonth();
                }
            }
        });
    }

    public OutDateStyle getOutDateStyle() {
        return mOutDateStyle;
    }

    public void updateMonthConfiguration(InDateStyle inDateStyle, OutDateStyle outDateStyle, int maxRowCount, boolean hasBoundaries) {
        mInDateStyle = inDateStyle;
        mOutDateStyle = outDateStyle;
        mMaxRowCount = Math.max(1, maxRowCount);
        mHasBoundaries = hasBoundaries;
        generateMonths();
    }

    /** Shows the months from startMonth to endMonth, each week starting on firstDayOfWeek. */
    public void setup(YearMonth startMonth, YearMonth endMonth, DayOfWeek firstDayOfWeek) {
        mStartMonth = startMonth;
        mEndMonth = endMonth;
        mFirstDayOfWeek = firstDayOfWeek;
        generateMonths();
    }

    @SuppressWarnings("unchecked")
    public void setDayBinder(DayBinder<?> dayBinder) {
        mDayBinder = (DayBinder<ViewContainer>) dayBinder;
        getAdapter().notifyDataSetChanged();
    }

    public void setMonthScrollListener(Function1<CalendarMonth, Unit> monthScrollListener) {
        mMonthScrollListener = monthScrollListener;
    }

    /** Scrolls to the page that shows the date in its own month (or else shows it at all). */
    public void scrollToDate(LocalDate date) {
        if (date == null) {
            return;
        }
        int found = NO_POSITION;
        for (int i = 0; i < mMonths.size(); i++) {
            for (List<CalendarDay> week : mMonths.get(i).getWeekDays()) {
                for (CalendarDay day : week) {
                    if (day.getDate().equals(date)) {
                        if (day.getOwner() == DayOwner.THIS_MONTH) {
                            scrollToPosition(i);
                            return;
                        }
                        if (found == NO_POSITION) {
                            found = i;
                        }
                    }
                }
            }
        }
        if (found != NO_POSITION) {
            scrollToPosition(found);
        }
    }

    private void reportVisibleMonth() {
        int position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION) {
            position = mLayoutManager.findFirstVisibleItemPosition();
        }
        if (position == NO_POSITION || position >= mMonths.size()) {
            return;
        }
        CalendarMonth month = mMonths.get(position);
        if (month != mVisibleMonth) {
            mVisibleMonth = month;
            if (mMonthScrollListener != null) {
                mMonthScrollListener.invoke(month);
            }
        }
    }

    private void generateMonths() {
        mMonths.clear();
        mVisibleMonth = null;
        if (mStartMonth != null && mEndMonth != null) {
            if (mHasBoundaries) {
                for (YearMonth month = mStartMonth; !month.isAfter(mEndMonth); month = month.plusMonths(1)) {
                    boolean inDates = mInDateStyle == InDateStyle.ALL_MONTHS
                            || (mInDateStyle == InDateStyle.FIRST_MONTH && month.equals(mStartMonth));
                    addPages(weeks(month.atDay(1), month.atEndOfMonth(), inDates));
                }
            } else {
                addPages(weeks(mStartMonth.atDay(1), mEndMonth.atEndOfMonth(), mInDateStyle != InDateStyle.NONE));
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /** The days from first to last in week rows, with in- and out-dates as configured. */
    private List<List<CalendarDay>> weeks(LocalDate first, LocalDate last, boolean inDates) {
        List<CalendarDay> days = new ArrayList<>();
        if (inDates) {
            for (LocalDate date = first.minusDays(column(first)); date.isBefore(first); date = date.plusDays(1)) {
                days.add(new CalendarDay(date, DayOwner.PREVIOUS_MONTH));
            }
        }
        for (LocalDate date = first; !date.isAfter(last); date = date.plusDays(1)) {
            days.add(new CalendarDay(date, DayOwner.THIS_MONTH));
        }
        LocalDate next = last.plusDays(1);
        if (mOutDateStyle != OutDateStyle.NONE) {
            for (; column(next) != 0; next = next.plusDays(1)) {
                days.add(new CalendarDay(next, DayOwner.NEXT_MONTH));
            }
        }
        List<List<CalendarDay>> weeks = new ArrayList<>();
        List<CalendarDay> week = null;
        for (CalendarDay day : days) {
            if (week == null || column(day.getDate()) == 0) {
                week = new ArrayList<>();
                weeks.add(week);
            }
            week.add(day);
        }
        if (mOutDateStyle == OutDateStyle.END_OF_GRID) {
            while (weeks.size() % mMaxRowCount != 0) {
                week = new ArrayList<>();
                for (int i = 0; i < DAYS_PER_WEEK; i++, next = next.plusDays(1)) {
                    week.add(new CalendarDay(next, DayOwner.NEXT_MONTH));
                }
                weeks.add(week);
            }
        }
        return weeks;
    }

    /** Splits the weeks into pages of at most maxRowCount weeks, each named by its first day of its own month. */
    private void addPages(List<List<CalendarDay>> weeks) {
        for (int start = 0; start < weeks.size(); start += mMaxRowCount) {
            List<List<CalendarDay>> page = new ArrayList<>(weeks.subList(start, Math.min(start + mMaxRowCount, weeks.size())));
            LocalDate named = page.get(0).get(0).getDate();
            search:
            for (List<CalendarDay> week : page) {
                for (CalendarDay day : week) {
                    if (day.getOwner() == DayOwner.THIS_MONTH) {
                        named = day.getDate();
                        break search;
                    }
                }
            }
            mMonths.add(new CalendarMonth(YearMonth.from(named), page));
        }
    }

    /** The cell column of a date: 0 for firstDayOfWeek. */
    private int column(LocalDate date) {
        return (date.getDayOfWeek().getValue() - mFirstDayOfWeek.getValue() + DAYS_PER_WEEK) % DAYS_PER_WEEK;
    }

    private final class MonthAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public int getItemCount() {
            return mMonths.size();
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LinearLayout page = new LinearLayout(parent.getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new PageHolder(page);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            holder.bind(mMonths.get(position));
        }
    }

    private final class PageHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mPage;
        private final List<View[]> mCells = new ArrayList<>();
        private final List<ViewContainer[]> mContainers = new ArrayList<>();
        private DayBinder<ViewContainer> mContainersBinder;

        PageHolder(LinearLayout page) {
            super(page);
            mPage = page;
        }

        void bind(CalendarMonth month) {
            List<List<CalendarDay>> weeks = month.getWeekDays();
            while (mCells.size() < weeks.size()) {
                addRow();
            }
            if (mContainersBinder != mDayBinder) {
                // containers are made by the binder that binds them
                for (ViewContainer[] row : mContainers) {
                    Arrays.fill(row, null);
                }
                mContainersBinder = mDayBinder;
            }
            for (int r = 0; r < mCells.size(); r++) {
                View row = mPage.getChildAt(r);
                if (r >= weeks.size()) {
                    row.setVisibility(GONE);
                    continue;
                }
                row.setVisibility(VISIBLE);
                CalendarDay[] slots = new CalendarDay[DAYS_PER_WEEK];
                for (CalendarDay day : weeks.get(r)) {
                    slots[column(day.getDate())] = day;
                }
                for (int c = 0; c < DAYS_PER_WEEK; c++) {
                    View cell = mCells.get(r)[c];
                    if (slots[c] == null) {
                        cell.setVisibility(INVISIBLE);
                        continue;
                    }
                    cell.setVisibility(VISIBLE);
                    if (mDayBinder != null) {
                        ViewContainer container = mContainers.get(r)[c];
                        if (container == null) {
                            container = mDayBinder.create(cell);
                            mContainers.get(r)[c] = container;
                        }
                        mDayBinder.bind(container, slots[c]);
                    }
                }
            }
        }

        private void addRow() {
            if (mDayViewResource == 0) {
                throw new IllegalStateException("CalendarView needs a day cell layout: app:cv_dayViewResource");
            }
            LinearLayout row = new LinearLayout(mPage.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            View[] cells = new View[DAYS_PER_WEEK];
            LayoutInflater inflater = LayoutInflater.from(mPage.getContext());
            for (int c = 0; c < DAYS_PER_WEEK; c++) {
                View cell = inflater.inflate(mDayViewResource, row, false);
                ViewGroup.LayoutParams params = cell.getLayoutParams();
                int height = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
                // Each cell gets an equal share of the row's width and the height its own layout
                // asks for. The library, with no day size set, makes cells a seventh of the
                // calendar's width and as tall as they are wide.
                row.addView(cell, new LinearLayout.LayoutParams(0, height, 1f));
                cells[c] = cell;
            }
            mPage.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mCells.add(cells);
            mContainers.add(new ViewContainer[DAYS_PER_WEEK]);
        }
    }
}
