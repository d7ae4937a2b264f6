/*
 * Lets the user pick a day of the year, a 12-hour clock time and AM or PM, and keeps the choice in
 * the Calendar mCurrentDate. Three NumberPickers share one change listener that turns each step
 * into a delta applied to a copy of mCurrentDate, treating a jump between a picker's two ends as a
 * one-step wrap, then writes the result back with setDate and reports it to the listener given to
 * init. The switch sets AM_PM directly. setupUI must call setCurrentLocale first, because that
 * creates both calendars and the month names the day labels are built from.
 */
package com.jallafen.android.common.views.dialogviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.jallafen.android.common.R;
import com.lorretor.android.powerinflater.view.PIView;
import com.lorretor.android.powerinflater.view.PowerInflater;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WorkoutTimePicker extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

	@PIView
	private NumberPicker dateMonthPicker;

	@PIView
	private NumberPicker hourPicker;

	@PIView
	private NumberPicker minutePicker;

    @PIView
	private Switch amPmSwitch;

	/**
	 * Holds the selected value; mTempDate is scratch space for the listener's arithmetic.
	 */
	private Calendar mCurrentDate;
	private Calendar mTempDate;
	private Locale mCurrentLocale;
	private int mNumberOfMonths;
	/**
	 * Day picker labels, built once by getDayInYearMax; mShortMonths holds one short month name or
	 * number per month.
	 */
	private String[] mShortDayMonths;
	private String[] mShortMonths;

	/**
	 * One static formatter is shared by every picker of every instance, so they all reuse its
	 * single builder.
	 */
	private static TwoDigitFormatter sTwoDigitFormatter = new TwoDigitFormatter();

	private OnDateTimeChangedListener onDateTimeChangedListener;

	public interface OnDateTimeChangedListener {
		public void onDateTimeChanged(WorkoutTimePicker WorkoutTimePicker, int dayOfYear, int hourOfDay,
				int minuteOfHour);
	}

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	public WorkoutTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context, attrs);
	}

	public WorkoutTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupUI(context, attrs);
	}

	protected void setupUI(Context context, AttributeSet attrs) {
		PowerInflater.inflate(this, context, R.layout.view_workout_time_picker);

		setCurrentLocale(Locale.getDefault());
		final NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Working on a copy means mCurrentDate changes only through setDate below.
				mTempDate.setTimeInMillis(mCurrentDate.getTimeInMillis());

				if (picker == dateMonthPicker) {
					int maxValue = mTempDate.getActualMaximum(Calendar.DAY_OF_YEAR);
					// With a 365-day range, a step from 365 to 1 adds one day instead of
					// subtracting 364, and 1 to 365 subtracts one; any other step adds newVal
					// minus oldVal.
					if (oldVal == maxValue && newVal == 1) {
						mTempDate.add(Calendar.DAY_OF_YEAR, 1);
					} else if (oldVal == 1 && newVal == maxValue) {
						mTempDate.add(Calendar.DAY_OF_YEAR, -1);
					} else {
						mTempDate.add(Calendar.DAY_OF_YEAR, newVal - oldVal);
					}
				} else if (picker == hourPicker) {
					// The hour picker runs 1 to 12, so a jump between 12 and 1 is a wrap of
					// one step.
					if (oldVal == 12 && newVal == 1) {
						mTempDate.add(Calendar.HOUR, 1);
					} else if (oldVal == 1 && newVal == 12) {
						mTempDate.add(Calendar.HOUR, -1);
					} else {
						mTempDate.add(Calendar.HOUR, newVal - oldVal);
					}
				} else if (picker == minutePicker) {
					// Minutes wrap the same way; Calendar.add carries into the hour, so 59 to 0 at
					// 3:59 gives 4:00 in mTempDate.
					if (oldVal == 59 && newVal == 0) {
						mTempDate.add(Calendar.MINUTE, 1);
					} else if (oldVal == 0 && newVal == 59) {
						mTempDate.add(Calendar.MINUTE, -1);
					} else {
						mTempDate.add(Calendar.MINUTE, newVal - oldVal);
					}
				}

				// Copies day of year, the 0-11 hour, minute and AM/PM back into mCurrentDate
				// before notifying.
				setDate(mTempDate.get(Calendar.DAY_OF_YEAR),
						mTempDate.get(Calendar.HOUR), mTempDate.get(Calendar.MINUTE),
						mTempDate.get(Calendar.AM_PM));
				notifyDateTimeChanged();
			}
		};

		// Range and labels rely on setCurrentLocale having run; the displayed array needs at least
		// max minus min plus one entries, and its length equals max here.
		dateMonthPicker.setMinValue(1);
		dateMonthPicker.setMaxValue(getDayInYearMax());
		dateMonthPicker.setDisplayedValues(mShortDayMonths);
		setupPicker(dateMonthPicker, onChangeListener);

		hourPicker.setMinValue(1);
		hourPicker.setMaxValue(12);
		setupPicker(hourPicker, onChangeListener);

		minutePicker.setMaxValue(59);
		minutePicker.setMinValue(0);
		setupPicker(minutePicker, onChangeListener);

		mCurrentDate.setTimeInMillis(System.currentTimeMillis());
		// The null listener means no callbacks fire until a caller calls init with its own
		// listener.
		init(mCurrentDate.get(Calendar.DAY_OF_YEAR), mCurrentDate.get(Calendar.HOUR),
				mCurrentDate.get(Calendar.MINUTE), mCurrentDate.get(Calendar.AM_PM), null);

        amPmSwitch.setChecked(mCurrentDate.get(Calendar.AM_PM) == Calendar.PM);
        amPmSwitch.setOnCheckedChangeListener(this);

		setCurrentDate();

	}

	/**
	 * Returns 366 when mCurrentDate's year is a leap year, else 365. The label cache is filled on
	 * the first call only, from a calendar for the current year, so with English month names day
	 * 32 becomes "Feb 1".
	 */
	private int getDayInYearMax() {
		int max = 365;
		if (((GregorianCalendar) GregorianCalendar.getInstance()).isLeapYear(mCurrentDate.get(Calendar.YEAR))) {
			max = 366;
		}
		// Do we have the dates hashed yet?
		if (mShortDayMonths == null) {
			mShortDayMonths = new String[max];
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < max; i++) {
				int dayOfYear = i + 1;
				calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
				mShortDayMonths[i] = mShortMonths[calendar.get(Calendar.MONTH)] + " " +
						calendar.get(Calendar.DAY_OF_MONTH);
			}
		}

		return max;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked means PM: AM_PM becomes 1 (PM) or 0 (AM) on mCurrentDate, then the listener is
		// told.
		if (isChecked) {
			mCurrentDate.set(Calendar.AM_PM, 1);
		} else {
			mCurrentDate.set(Calendar.AM_PM, 0);
		}
		notifyDateTimeChanged();
	}

	/**
	 * AM/PM is not among the callback arguments; listeners read it through getAMPM.
	 */
	private void notifyDateTimeChanged() {
		sendAccessibilityEvent(4);
		if (onDateTimeChangedListener != null) {
			onDateTimeChangedListener.onDateTimeChanged(this, getDayInYear(),
					getHour(), getMinute());
		}
	}

	private void setupPicker (NumberPicker picker, NumberPicker.OnValueChangeListener onChangeListener) {
		picker.setFormatter(sTwoDigitFormatter);
		picker.setOnValueChangedListener(onChangeListener);
		picker.setOnLongPressUpdateInterval(100);
	}

	/**
	 * Sets the date and the callback used to indicate the user changes the date.
	 *
	 * @param onDateTimeChangedListener The callback.
	 */
	public void init(int dayOfYear, int hourOfDay, int minuteOfHour, int amPm,
					 OnDateTimeChangedListener onDateTimeChangedListener) {
		// Sets the fields without notifying, then replaces any earlier listener, null included.
		setDate(dayOfYear, hourOfDay, minuteOfHour, amPm);
		this.onDateTimeChangedListener = onDateTimeChangedListener;
	}

	/**
	 * Only updates mCurrentDate; the pickers and switch are not moved to match and no listener is
	 * called.
	 */
	public void setDate(int dayOfYear, int hourOfDay, int minuteOfHour, int amPm) {
		mCurrentDate.set(Calendar.DAY_OF_YEAR, dayOfYear);
		mCurrentDate.set(Calendar.HOUR, hourOfDay);
		mCurrentDate.set(Calendar.MINUTE, minuteOfHour);
		mCurrentDate.set(Calendar.AM_PM, amPm);
	}

	public void setCurrentDate() {
		// Replaces mCurrentDate with a new calendar for the present moment in the default locale,
		// then shows it in the pickers; the switch gets its selected state here, not its checked
		// state.
		mCurrentDate = Calendar.getInstance();
		dateMonthPicker.setValue(mCurrentDate.get(Calendar.DAY_OF_YEAR));
		hourPicker.setValue(mCurrentDate.get(Calendar.HOUR));
		minutePicker.setValue(mCurrentDate.get(Calendar.MINUTE));
		amPmSwitch.setSelected(mCurrentDate.get(Calendar.AM_PM) == 1);
	}

	private Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
		// The new calendar keeps the old one's instant, so a locale change does not lose the
		// chosen time.
		if (oldCalendar == null) {
			return Calendar.getInstance(locale);
		} else {
			final long currentTimeMillis = oldCalendar.getTimeInMillis();
			final Calendar newCalendar = Calendar.getInstance(locale);
			newCalendar.setTimeInMillis(currentTimeMillis);
			return newCalendar;
		}
	}

	private void setCurrentLocale(Locale locale) {
		// mCurrentLocale starts null, so the first call always proceeds.
		if (locale.equals(mCurrentLocale)) {
			return;
		}

		mCurrentLocale = locale;
		mTempDate = getCalendarForLocale(mTempDate, locale);
		mCurrentDate = getCalendarForLocale(mCurrentDate, locale);

		mNumberOfMonths = mTempDate.getActualMaximum(Calendar.MONTH) + 1;
		mShortMonths = new DateFormatSymbols().getShortMonths();

		if (usingNumericMonths()) {
			// Month names are numeric in this locale, so use plain month numbers.
			mShortMonths = new String[mNumberOfMonths];
			for (int i = 0; i < mNumberOfMonths; i++) {
				mShortMonths[i] = String.format("%d", i + 1);
			}
		}
	}

	private boolean usingNumericMonths() {
		return Character.isDigit(mShortMonths[Calendar.JANUARY].charAt(0));
	}

	public int getDayInYear() {
		return mCurrentDate.get(Calendar.DAY_OF_YEAR);
	}

	public int getHour() {
		return mCurrentDate.get(Calendar.HOUR);
	}

	public int getAMPM() {
		return mCurrentDate.get(Calendar.AM_PM);
	}

	public int getMinute() {
		return mCurrentDate.get(Calendar.MINUTE);
	}

	public static TwoDigitFormatter getTwoDigitFormatter() {
		return sTwoDigitFormatter;
	}

	static class TwoDigitFormatter implements NumberPicker.Formatter {
		final StringBuilder mBuilder = new StringBuilder();
		Formatter mFmt;
		final Object[] mArgs = new Object[1];
		char mZeroDigit;

		TwoDigitFormatter() {
			init(Locale.getDefault());
		}

		private void init(Locale locale) {
			mFmt = createFormatter(locale);
			mZeroDigit = getZeroDigit(locale);
		}

		/**
		 * Clears the shared builder and writes the value with %02d, so 7 becomes "07" and 12 stays
		 * "12"; the Formatter's toString returns the builder's contents.
		 */
		public String format(int value) {
			final Locale currentLocale = Locale.getDefault();
			if (mZeroDigit != getZeroDigit(currentLocale)) {
				init(currentLocale);
			}
			mArgs[0] = value;
			mBuilder.delete(0, mBuilder.length());
			mFmt.format("%02d", mArgs);
			return mFmt.toString();
		}

		private Formatter createFormatter(Locale locale) {
			return new Formatter(mBuilder, locale);
		}

		/**
		 * Returns '0' for every locale, whatever is passed.
		 */
		private static char getZeroDigit(Locale locale) {
			return '0';
		}
	}
}
