/*
 * Shows the live event's details. getData registers with EventDataWrapper for configuration
 * updates and shows a progress dialog. Each notifyUpdate stores the event, applies its colour
 * scheme, fills the view and dismisses the dialog. addEventToCalendar uses the last stored event,
 * so it needs an update to have arrived first. getWhenTxt builds a compact time range text that
 * drops the parts the start and end share.
 */
package com.selnovo.presenters.impl;

import com.selnovo.managers.data.event.EventDataWrapper;
import com.selnovo.models.db.Event;
import com.selnovo.observers.IConfigurationEventObserver;
import com.selnovo.presenters.interfaces.IEventAboutPresenter;
import com.selnovo.utils.CommonUtils;
import com.selnovo.views.IEventAboutView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EventAboutPresenter implements IConfigurationEventObserver, IEventAboutPresenter {
    private IEventAboutView view;
    /**
     * Start and end strings must match this pattern, year-month-day with 24-hour time. If a string
     * fails to parse, its day, month, year and time parts stay empty.
     */
    private SimpleDateFormat dateFormat;
    private Event event;

    public EventAboutPresenter(IEventAboutView view) {
        this.view = view;
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public void getData() {
        // Register for live event configuration updates.
        EventDataWrapper.getInstance().addConfigurationEventObserver(this);

        // Show progress dialog so that user get notify that we are working on to get data.
        view.showProgressDialog();
    }

    @Override
    public void release() {
        // Remove registration of this presenter for live event configuration updates.
        EventDataWrapper.getInstance().removeConfigurationEventObserver(this);
    }

    @Override
    public void addEventToCalendar() {
        // event stays null until the first notifyUpdate stores it.
        CommonUtils.addEventToCalendar(view.getAppContext(), event);
    }

    /**
     * Accepts the event and returns a string that represents its
     * time interval, leaving out parts that start and end share.
     *
     * @param event The event that requires its time interval
     * @return The string value that represents event's time interval
     */
    public String getWhenTxt(Event event) {
        Date startFormatedDate;
        Date endFormatedDate;
        try {
            startFormatedDate = dateFormat.parse(event.getStartDateTimeUnix());
        } catch (Exception e) {
            startFormatedDate = null;
            e.printStackTrace();
        }

        try {
            endFormatedDate = dateFormat.parse(event.getEndDateTimeUnix());
        } catch (Exception e) {
            endFormatedDate = null;
            e.printStackTrace();
        }
        String startDate = "";
        String startMonth = "";
        String startYear = "";
        String startTime = "";
        if (startFormatedDate != null) {

            GregorianCalendar gcal = new GregorianCalendar();
            gcal.setTime(startFormatedDate);
            // Day and time are zero-padded, so 9:05 becomes "09:05". The month is the full month
            // name in the device's default locale.
            startDate = String.format("%02d", gcal.get(Calendar.DAY_OF_MONTH));
            startMonth = gcal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            startYear = Integer.toString(gcal.get(Calendar.YEAR));
            startTime = String.format("%02d", gcal.get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.format("%02d", gcal.get(Calendar.MINUTE));
        }

        String endDate = "";
        String endMonth = "";
        String endYear = "";
        String endTime = "";

        if (endFormatedDate != null) {
            GregorianCalendar gCal = new GregorianCalendar();
            gCal.setTime(endFormatedDate);
            endDate = String.format("%02d", gCal.get(Calendar.DAY_OF_MONTH));
            endMonth = gCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            endYear = Integer.toString(gCal.get(Calendar.YEAR));
            endTime = String.format("%02d", gCal.get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.format("%02d", gCal.get(Calendar.MINUTE));
        }

        String when = "";
        // The parts are compared from year down to time, and each shared part is printed once. For
        // a same-day event from 09:00 to 17:00 the text is "09:00 - 17:00", then the day, month
        // name and year.
        if (startYear.equalsIgnoreCase(endYear)) {
            if (startMonth.equalsIgnoreCase(endMonth)) {
                if (startDate.equalsIgnoreCase(endDate)) {
                    if (startTime.equalsIgnoreCase(endTime)) {
                        when += startTime;
                    } else {
                        when += startTime + " - " + endTime;
                    }
                    when += " " + startDate;
                } else {
                    // When the days differ within one month, no times are shown and the text
                    // starts with a space, as in " 05 - 07", then the month and year.
                    when += " " + startDate + " - " + endDate;
                }
                when += " " + startMonth;
            } else {
                // When the months differ within one year, both sides show time, day and month, and
                // the year is added once at the end.
                when = startTime + " " + startDate + " " + startMonth + " - " + endTime + " " + endDate + " " + endMonth;
            }
            when += " " + startYear;
        } else {
            // When the years differ, both sides are written in full.
            when = startTime + " " + startDate + " " + startMonth + " " + startYear + " - " + endTime + " " + endDate + " " + endMonth + " " + endYear;
        }
        return when;
    }

    @Override
    public void notifyUpdate(Event config) {
        // The stored event is the one addEventToCalendar later uses.
        event = config;
        view.applyColorScheme(event.getColourScheme());
        view.updateData(event);
        view.dismissProgressDialog();
    }
}
