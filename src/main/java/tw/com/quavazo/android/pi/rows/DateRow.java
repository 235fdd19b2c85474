/*
 * Wraps a mutable Date as a row, with helpers that move it in place to the first or last day of a
 * month and format it in the default locale. Each constructor copies the incoming time into a Date
 * of its own. getDate, however, returns that Date itself, so changes made through it and by the
 * month helpers are seen by every holder.
 */
package tw.com.quavazo.android.pi.rows;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.payment.AppUtil;

public class DateRow extends Row implements Cloneable {
	private static final long serialVersionUID = 1L;
	/**
	 * These run from 0 to 6 starting at Sunday, one less than Calendar's DAY_OF_WEEK values, so
	 * convert before comparing.
	 */
	public static final int Sunday = 0;
	public static final int Monday = 1;
	public static final int Tuesday = 2;
	public static final int Wednesday = 3;
	public static final int Thursday = 4;
	public static final int Friday = 5;
	public static final int Saturday = 6;
	/**
	 * These evaluate to 86,400,000 and 604,800,000, counted in milliseconds like Date.getTime; the
	 * int arithmetic stays below Integer.MAX_VALUE.
	 */
	public static final long numberOfSecondsInAday = (24 * 3600 * 1000);
	public static final long numberOfSecondsInAWeek = (7 * 24 * 3600 * 1000);
	public static final int numberOfDaysInAWeek = 7;

	private Date date;

	public DateRow() {
		super();
		date = new Date();
	}

	public DateRow(Long milliseconds) {
		super();
		this.date = new Date(milliseconds);
	}

	/**
	 * This expects slashes, "yyyy/MM/dd HH:mm:ss". On a parse failure the row falls back to the
	 * current time, as the no-argument constructor does.
	 */
	public DateRow(String dateFormatText) {
		super();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date d = df.parse(dateFormatText);
			this.date = new Date();
			this.date.setTime(d.getTime());

		} catch (ParseException ex) {
			AppUtil.reportException(ex);
			this.date = new Date();
		}
	}

	public DateRow(Date date) {
		super();
		this.date = new Date();
		this.date.setTime(date.getTime());
	}

	private DateRow(DateRow dateRow) {
		super();
		this.date = new Date();
		this.getDate().setTime(dateRow.getDate().getTime());
	}

	public Date getDate() {
		return this.date;
	}

	public long getTime() {
		return this.getDate().getTime();
	}

	public void setToFirstDayOfTheMonth() {
		this.setToFirstDayOfTheMonth(0);
	}

	public void setToFirstDayOfTheMonth(int monthDelta) {
		Calendar c = Calendar.getInstance();
		c.setTime(this.getDate());
		c.add(Calendar.MONTH, monthDelta);
		c.set(Calendar.DAY_OF_MONTH, 1);
		this.getDate().setTime(c.getTimeInMillis());
	}

	public void setToLastDayOfTheMonth() {
		this.setToLastDayOfTheMonth(0);
	}

	/**
	 * Shifts by the delta, goes to day 1, adds a month and steps back one day, keeping the time of
	 * day. From the 31st with delta 0 this gives day 1, then day 1 of the next month, then the
	 * 31st again. Going to day 1 first keeps Calendar from clamping the date into a shorter month.
	 */
	public void setToLastDayOfTheMonth(int monthDelta) {
		Calendar c = Calendar.getInstance();
		c.setTime(this.getDate());
		c.add(Calendar.MONTH, monthDelta);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		this.getDate().setTime(c.getTimeInMillis());
	}

	@Override
	public DateRow clone() {
		return new DateRow(this);
	}

	/**
	 * Two rows holding the same instant share this id.
	 */
	@Override
	public String getId() {
		return String.valueOf(this.getTime());
	}

	@Override
	public String getTitle() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		return dateFormat.format(date);
	}

	public String getDateWithWeekday() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd, E", Locale.getDefault());
		return dateFormat.format(date);
	}

	public String getMonthText() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("M", Locale.getDefault());
		return dateFormat.format(date);
	}

}
