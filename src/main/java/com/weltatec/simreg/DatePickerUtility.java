/*
 * Attaches a date picker to a date-of-birth text field. setDialog must be called once after
 * construction to install the click listener, and each click then opens a new DatePickerDialog.
 * When the user picks a date, the listener writes it into the field as "dd MMM yyyy" in the US
 * locale, so 1 January 1990 becomes "01 Jan 1990". One Calendar instance is reused for every pick.
 */
package com.weltatec.simreg;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerUtility {

	final private int initialYear = 1990;
	/**
	 * The picker opens at 1 January 1990 every time, not at the last chosen date.
	 */
	final private int initialMonth = Calendar.JANUARY;
	final private int initialDate = 1;
	private Calendar myCalendar;
	private Context mContext;
	private EditText dateOfBirthEditText = null;

	public DatePickerUtility(EditText dateOfBirthEditText, Context mContext) {
		this.dateOfBirthEditText = dateOfBirthEditText;
		this.mContext = mContext;
		myCalendar = Calendar.getInstance();
	}

	public void setDialog() {
		dateOfBirthEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DatePickerDialog(mContext, date, initialYear, initialMonth,
						initialDate).show();
			}
		});
	}

	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			// The picker gives a zero-based month, which is what Calendar.MONTH expects, so no
			// offset is applied.
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String myFormat = "dd MMM yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
			dateOfBirthEditText.setText(sdf.format(myCalendar.getTime()));
		}
	};

}
