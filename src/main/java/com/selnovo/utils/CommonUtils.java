/*
 * Static helpers used across the app for formatting absolute and relative times, decoding,
 * rotating and resizing photos, deriving colors, launching calendar, map and ride intents, reading
 * device and network facts, and showing or hiding the soft keyboard. No instances are made, and
 * the only mutable shared object is the static formatter used for older notification times.
 * Firebase database snapshots become model objects through setData or setDataInOrder, which call
 * setItem for each child, and setItem fills SerializedName-annotated fields by reflection,
 * recursing into nested maps. Photo work chains determinePhotoOrientation into rotateBitmap and
 * then getResizedBitmap, and both helpers recycle their input whenever they return a new bitmap.
 * Several methods read global state from HCApplication (application context, default language) and
 * AppSingleton (current event, pages, profile), so that state must be set before they are called.
 */
package com.selnovo.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.selnovo.BuildConfig;
import com.selnovo.HCApplication;
import com.selnovo.R;
import com.selnovo.managers.net.FireBaseManager;
import com.selnovo.models.db.Comment;
import com.selnovo.models.db.Complaint;
import com.selnovo.models.db.Event;
import com.selnovo.models.db.IModel;
import com.selnovo.models.db.Mention;
import com.selnovo.models.db.Page;
import com.selnovo.models.db.Picture;
import com.selnovo.models.db.PostVideo;
import com.selnovo.models.db.SerializedName;
import com.selnovo.models.db.Session;
import com.selnovo.models.net.responses.ErrorResponse;
import com.selnovo.preferences.AuthPreferences;
import com.selnovo.singletons.AppSingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Common Utils
 */

public class CommonUtils {

    /**
     * Millisecond unit constants that getTimeAgoForNotification uses to pick its buckets; for
     * example 50 * MINUTE_MILLIS is 3,000,000 ms.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Shared formatter used only by getTimeAgoForNotification for notifications two days old or
     * more; every other method builds its own formatter on each call.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyy hh:mm a");

    /**
     * generate color from hex string
     * @param color
     * @return
     */
    public static int parseColor(String color) {
        // Green is returned for null, empty or unparseable input; parse errors are printed and
        // swallowed.
        int result = Color.GREEN;
        try {
            if (color != null && !color.isEmpty()) {
                // A six-character value is taken as bare hex and gets a '#' prefix, so "FF0000"
                // becomes "#FF0000"; any other length, such as "#FF0000" or a color name, goes to
                // Color.parseColor unchanged.
                if (color.length() == 6) {
                    result = Color.parseColor("#" + color);
                } else {
                    result = Color.parseColor(color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * crop bitmap to square
     * @param source
     * @return
     */
    public static Bitmap cropBitmap(Bitmap source)
    {
        // Cuts a centered square whose side is the shorter dimension: a 400x300 bitmap gives an x
        // offset of 400/2 - 300/2 = 50 and a 300x300 crop, while a portrait bitmap is offset
        // vertically instead.
        return source.getWidth() >= source.getHeight()?
                Bitmap.createBitmap(source, source.getWidth()/2-source.getHeight()/2, 0, source.getHeight(), source.getHeight()) : Bitmap.createBitmap(source, 0, source.getHeight()/2 - source.getWidth()/2, source.getWidth(), source.getWidth());
    }


    /**
     * parse string phone number get country code
     * @param phoneNumber
     * @return
     */
    public static String getCountryCode(String phoneNumber) {
        String countryCode = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // Region "ZZ" stands for an unknown region, so only numbers written in international
            // form with a leading '+' parse; "+1 202 555 0100" yields "1", and a parse failure
            // leaves the empty string.
            PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumber, "ZZ");
            countryCode = Integer.toString(phoneNumberProto.getCountryCode());
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return countryCode;
    }

    /**
     * parse string phone number get national number
     * @param phoneNumber
     * @return
     */
    public static String getPhoneNumberWithoutCountryCode(String phoneNumber) {
        String nationalNumber = "";
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // Same parsing rule as getCountryCode; the national number comes back as a long, so
            // "+1 202 555 0100" gives "2025550100", and a failure gives the empty string.
            PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumber, "ZZ");
            nationalNumber = Long.toString(phoneNumberProto.getNationalNumber());
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return nationalNumber;
    }

    /**
     * format date to string
     * @param dateFrom
     * @return
     */
    public static String formatMessageDate(Date dateFrom) {
        String result = "";
        // sdfNow supplies the HH:mm part for the yesterday case; the local sdf shadows the class
        // field and is used once the gap reaches two days.
        SimpleDateFormat sdfNow = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm");
        /** Get Current timeInMillis*/
        long nowDateMillis = Calendar.getInstance().getTimeInMillis();
        /** timeInMillis as seconds*/
        int dateSecond = (int) ((nowDateMillis - dateFrom.getTime()) / 1000);
        /** timeInMillis as  minutes*/
        int dateMinute = dateSecond / 60;
        /** timeInMillis as  hours*/
        int dateHour = dateMinute / 60;
        /** timeInMillis as  days*/
        int dateDays = dateHour / 24;
        // Picks the largest whole unit, each count truncated by integer division: 125 seconds
        // gives dateMinute 2 and the count, minutes and ago strings, 3,700 seconds gives dateHour
        // 1 and the one-hour string, and a gap under one second leaves the result empty.
        if (dateDays == 0) {
            if (dateHour == 0) {
                if (dateMinute == 0) {
                    if (dateSecond != 0) {
                        // For Deutsch the ago string goes before the number, for every other
                        // language after it; the minute and hour branches below follow the same
                        // ordering.
                        if (HCApplication.defaultLang.equalsIgnoreCase(("Deutsch"))) {
                            result = HCApplication.mApplicationContext.getString(R.string.ago) + " " +
                                    Integer.toString(dateSecond) + " " +
                                    HCApplication.mApplicationContext.getString(R.string.seconds);
                        } else {
                            result = Integer.toString(dateSecond) + " " +
                                    HCApplication.mApplicationContext.getString(R.string.seconds) + " " +
                                    HCApplication.mApplicationContext.getString(R.string.ago);
                        }
                    }
                } else {
                    // Exactly one minute has its own resource instead of the count-plus-unit form,
                    // and the hour branch handles one hour the same way.
                    if (dateMinute == 1) {
                        result = HCApplication.mApplicationContext.getString(R.string.one_min_ago);
                    } else {
                        if (HCApplication.defaultLang.equalsIgnoreCase(("Deutsch"))) {
                            result = HCApplication.mApplicationContext.getString(R.string.ago) + " " +
                                    Integer.toString(dateMinute) + " " +
                                    HCApplication.mApplicationContext.getString(R.string.minutes);
                        } else {
                            result = Integer.toString(dateMinute) + " " +
                                    HCApplication.mApplicationContext.getString(R.string.minutes) + " " +
                                    HCApplication.mApplicationContext.getString(R.string.ago);
                        }
                    }
                }
            } else {
                if (dateHour == 1) {
                    result = HCApplication.mApplicationContext.getString(R.string.one_hour_ago);
                } else {
                    if (HCApplication.defaultLang.equalsIgnoreCase(("Deutsch"))) {
                        result = HCApplication.mApplicationContext.getString(R.string.ago) + " " +
                                Integer.toString(dateHour) + " " +
                                HCApplication.mApplicationContext.getString(R.string.hours);
                    } else {
                        result = Integer.toString(dateHour) + " " +
                                HCApplication.mApplicationContext.getString(R.string.hours) + " " +
                                HCApplication.mApplicationContext.getString(R.string.ago);
                    }
                }
            }
        } else {
            // From one full day on, the text switches to absolute form: a gap of 24 to 47 hours
            // gives the yesterday string directly followed by the HH:mm time, and two days or more
            // give day, full month name and time.
            if (dateDays == 1) {
                result = HCApplication.mApplicationContext.getString(R.string.yesterday) + sdfNow.format(dateFrom);
            } else {
                result = sdf.format(dateFrom);
            }
        }
        return result;
    }

    /**
     * Tints the text cursor by reaching into private TextView state with reflection: it reads the
     * cursor drawable resource id, loads that drawable twice, colors both with SRC_IN so only the
     * shape's own pixels take the color, and stores the pair in the editor's mCursorDrawable
     * array. Any failure, such as a field absent on a given platform version, is swallowed and the
     * cursor keeps its look.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {

        try {
            Field cursorRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorRes.setAccessible(true);
            int mCursorDrawableRes = cursorRes.getInt(editText);

            Field editor = TextView.class.getDeclaredField("mEditor");
            editor.setAccessible(true);
            // mEditor holds the editing helper object; the cursor drawables live on that object
            // rather than on the TextView, so the next lookup goes through its runtime class.
            Object obj = editor.get(editText);

            Field drawables = obj.getClass().getDeclaredField("mCursorDrawable");
            drawables.setAccessible(true);
            // Each of the two slots gets its own loaded drawable instance, and both receive the
            // same tint.
            Drawable[] drawablesArray = new Drawable[2];
            drawablesArray[0] = editText.getContext().getResources().getDrawable(
                    mCursorDrawableRes);
            drawablesArray[1] = editText.getContext().getResources().getDrawable(
                    mCursorDrawableRes);
            drawablesArray[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawablesArray[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables.set(obj, drawablesArray);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps a time-format setting to a SimpleDateFormat pattern: "H:m" gives 24-hour "HH:mm", "h:i
     * a" gives 12-hour "h:mm a" with an AM/PM marker, and null, empty or any other value keeps the
     * 24-hour default. Matching ignores case.
     */
    public static String getRegionalTime(String dateFormat, long msec) {
        String result = "HH:mm";

        if (dateFormat != null && !dateFormat.isEmpty()) {
            if (dateFormat.equalsIgnoreCase("H:m")) {
                result = "HH:mm";
            } else if (dateFormat.equalsIgnoreCase("h:i a")) {
                result = "h:mm a";
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(result);
        Date date = new Date(msec);
        return sdf.format(date);
    }

    /**
     * Same mapping idea for dates: "m/d/Y", "d/m/Y" and "Y/m/d" become two-digit-year patterns in
     * that field order, and anything else falls back to "dd MMM yy". Formatting uses the device's
     * default locale and time zone.
     */
    public static String getRegionalDate(String dateFormat, long msec) {
        String result = "dd MMM yy";

        if (dateFormat != null && !dateFormat.isEmpty()) {
            if (dateFormat.equalsIgnoreCase("m/d/Y")) {
                result = "MM/dd/yy";
            } else if (dateFormat.equalsIgnoreCase("d/m/Y")) {
                result = "dd/MM/yy";
            } else if (dateFormat.equalsIgnoreCase("Y/m/d")) {
                result = "yy/MM/dd";
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(result);
        Date date = new Date(msec);
        return sdf.format(date);
    }

    /**
     * Formats as abbreviated weekday, two-digit day and abbreviated month from a fixed pattern, in
     * the default locale and time zone.
     */
    public static String getAggendaDate(String dateFormat, long msec) {
        String result = "E, dd MMM";
        SimpleDateFormat sdf = new SimpleDateFormat(result);
        Date date = new Date(msec);
        return sdf.format(date);
    }

    /**
     * Long agenda date with a four-digit year: "m/d/Y" puts the month first, "Y/m/d" puts the year
     * first, and "d/m/Y" or any other value puts the day first, which is also the default.
     */
    public static String getAggendaExtDate(String dateFormat, long msec) {
        String result = "dd MMM, yyyy";

        if (dateFormat != null && !dateFormat.isEmpty()) {
            if (dateFormat.equalsIgnoreCase("m/d/Y")) {
                result = "MMM dd, yyyy";
            } else if (dateFormat.equalsIgnoreCase("d/m/Y")) {
                result = "dd MMM, yyyy";
            } else if (dateFormat.equalsIgnoreCase("Y/m/d")) {
                result = "yyyy, MMM dd";
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat(result);
        Date date = new Date(msec);
        return sdf.format(date);
    }

    /**
     * Method build description row for event period.
     *
     * @return String description row for period;
     */
    public static String getEventPeriod(SimpleDateFormat dateFormat, long fromTime, long toTime, boolean mod) {
        // Both ends are loaded into calendars in the default time zone so that their fields can be
        // compared one by one.
        Calendar calendarFrom = new GregorianCalendar();
        calendarFrom.setTimeInMillis(fromTime);

        Calendar calendarTo = new GregorianCalendar();
        calendarTo.setTimeInMillis(toTime);

        String result = "";
        // With mod set, two ends on the same calendar day print only the formatted start,
        // otherwise "from - to"; with a day-only format, two times on one day give one date, while
        // times on two days give "date1 - date2".
        if (mod) {
            if (calendarFrom.get(Calendar.YEAR) == calendarTo.get(Calendar.YEAR) &&
                    calendarFrom.get(Calendar.MONTH) == calendarTo.get(Calendar.MONTH) &&
                    calendarFrom.get(Calendar.DAY_OF_MONTH) == calendarTo.get(Calendar.DAY_OF_MONTH)) {
                result = dateFormat.format(new Date(fromTime));
            } else {
                String fromText = dateFormat.format(calendarFrom.getTime());
                String toText = dateFormat.format(calendarTo.getTime());
                result = fromText + " - " + toText;
            }
        } else {
            // When mod is false, only the HOUR_OF_DAY field and MINUTE are compared. The day is
            // ignored, so equal times on different days print a single value.
            if (calendarFrom.get(Calendar.HOUR_OF_DAY) == calendarTo.get(Calendar.HOUR_OF_DAY) &&
                    calendarFrom.get(Calendar.MINUTE) == calendarTo.get(Calendar.MINUTE)) {
                result = dateFormat.format(new Date(fromTime));
            } else {
                String fromText = dateFormat.format(calendarFrom.getTime());
                String toText = dateFormat.format(calendarTo.getTime());
                result = fromText + " - " + toText;
            }
        }
        return result;
    }


    /**
     * get bitmap form file
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap getBitmapFromFile(Context context, Uri uri) {

        Bitmap bitmap = null;
        try {
            /** get an input stream for uri */
            InputStream input = context.getContentResolver().openInputStream(uri);

            /** decode inputStream into bitmap */
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight and allocates no pixels, so the
            // size is known before memory is spent; it consumes the stream, which is why the
            // stream is reopened below.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);

            /** close stream */
            input.close();

            /** Here w r analyzing how much to scale down the image */
            int scale = 1;
            // Finds the smallest integer scale that brings the area to 200,000 pixels or less; a
            // 4000x3000 image (12,000,000 pixels) needs scale 8, because 12,000,000 / 49 is about
            // 244,898 but 12,000,000 / 64 is 187,500.
            while ((options.outWidth * options.outHeight * (1 / Math.pow(scale, 2))) > 200000) {
                scale++;
            }
            Log.v("SCALE", Integer.toString(scale));

            /** get an input stream for uri considering scale */
            input = context.getContentResolver().openInputStream(uri);

            /** if it is greater than 1 sub sampling will take place */
            if (scale > 1) {
                // Stepping back one keeps the subsampled decode above the target area, so the
                // exact resize below shrinks the image rather than enlarging it; in the example,
                // inSampleSize becomes 7.
                scale--;
                /** scale to max  size */
                BitmapFactory.Options optionsRatio = new BitmapFactory.Options();
                optionsRatio.inSampleSize = scale;
                Bitmap cacheBitmap = BitmapFactory.decodeStream(input, null, optionsRatio);

                /** figure out if we need to crop bitmap */
                int bitmapHeight = cacheBitmap.getHeight();
                int bitmapWidth = cacheBitmap.getWidth();

                /** in pixels*/
                double targetSize = 200000;
                /** find out exactly how much to scale calculating aspect ratio */
                double bitmapRatio = (double) bitmapWidth / (double) bitmapHeight;
                // Solves width * height = 200,000 while keeping width / height: for a 4:3 bitmap
                // newHeight is sqrt(200,000 / 1.333), about 387, and newWidth about 516; the int
                // casts then truncate to whole pixels.
                double newHeight = Math.sqrt(targetSize / bitmapRatio);
                double scaleFactor = newHeight / bitmapHeight;
                double newWidth = bitmapWidth * scaleFactor;

                bitmap = Bitmap.createScaledBitmap(cacheBitmap, (int) newWidth, (int) newHeight, true);
                // The intermediate decode is freed at once, because only the scaled copy is
                // returned.
                cacheBitmap.recycle();
                System.gc();
            } else {
                /** decode file normally */
                bitmap = BitmapFactory.decodeStream(input);
            }

            /** close stream */
            input.close();
        } catch (IOException e) {
            // Any open or read failure returns null, so callers must handle a missing bitmap.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Get path to the file
     *
     * @param contentUri
     * @param resolver
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver resolver) throws UnsupportedEncodingException {
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        // Asks the resolver for the DATA column, which holds the stored file path of the media
        // item.
        Cursor cursor = resolver.query(contentUri, filePathColumn, null, null, null);
        String path = null;

        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

            // An empty cursor, or a provider without the DATA column, yields null rather than
            // throwing.
            String picturePath = (hasRow && columnIndex != -1) ? cursor.getString(columnIndex) : null;
            cursor.close();

            // The stored path is URL-decoded as UTF-8, so an escape such as %20 turns into a
            // space.
            path = picturePath == null ? null : URLDecoder.decode(picturePath, "UTF-8");
        } else {
            path = contentUri.getPath();
        }
        return path;
    }

    /**
     * Get path to the file and check if video is shorter than 1 minute
     *
     * @param contentUri
     * @param context
     * @return
     */
    public static boolean checkVideoLength(Uri contentUri, Context context) {
        String[] videoPathColumn = {MediaStore.MediaColumns.DATA};

        // Resolves the path from the DATA column like getFilePathFromContentUri, but without URL
        // decoding or the getPath fallback; a missing cursor, row or column returns false.
        Cursor cursor = context.getContentResolver().query(contentUri, videoPathColumn, null, null, null);

        String videoPath;
        if (cursor != null) {
            boolean hasRow = cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(videoPathColumn[0]);
            videoPath = (hasRow && columnIndex != -1) ? cursor.getString(columnIndex) : null;

            cursor.close();
        }
        else
            return false;

        int duration = 0;
        if (videoPath != null)
        {
            try
            {
                // MediaPlayer.create returns null when it can't prepare the file; the exception
                // getDuration then throws is caught below and reported as false, like any other
                // failure.
                MediaPlayer mp = MediaPlayer.create(context, Uri.parse(videoPath));

                duration = mp.getDuration();

                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else
            return false;

        // Duration is in milliseconds and truncated to whole seconds, so 60,999 ms passes as 60
        // seconds while 61,000 ms fails.
        return ((duration / 1000) <= 60);
    }

    /**
     * Resize bitmap to given size
     *
     * @param photo
     * @param maxWidth
     * @param maxHeight
     */
    public static Bitmap getResizedBitmap(Bitmap photo, float maxWidth, float maxHeight) {

        // Only the width is checked: a photo no wider than maxWidth comes back as the same object,
        // not recycled, even when it is taller than maxHeight.
        if (photo.getWidth() <= maxWidth) return photo;

        int oldWidth = photo.getWidth();
        int oldHeight = photo.getHeight();

        // Each axis gets its own factor, so the result is exactly maxWidth by maxHeight and keeps
        // its aspect ratio only when the caller derives maxHeight from it, as
        // determinePhotoOrientation does.
        float scaleWidth = maxWidth / oldWidth;
        float scaleHeight = maxHeight / oldHeight;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.setScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                photo, 0, 0, oldWidth, oldHeight, matrix, false);
        // The source is recycled, so callers must use only the returned bitmap from here on.
        photo.recycle();
        return resizedBitmap;
    }

    /**
     * open calendar and add event for device
     *
     * @param context
     */
    public static void addEventToCalendar(Context context, Event event) {
        // A null event does nothing.
        if (event != null) {

            /** get event start and end date*/
            Calendar beginTime = Calendar.getInstance();
            beginTime.setTimeInMillis(event.getStartTimeInMilliseconds());
            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(event.getEndTimeInMilliseconds());

            /** new intent , insert,set data, insert extras*/
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            if (event.getTitle() != null) {
                intent.putExtra(CalendarContract.Events.TITLE, event.getTitle());
            }
            if (event.getVenue() != null) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getVenue());
            }
            // Marks the new calendar entry as busy time.
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            /** just in case check if activity for intent exists*/
            PackageManager packageManager = context.getPackageManager();
            // Checks that some activity handles the insert intent before starting it; if none
            // does, or the start still fails, a short toast is shown instead.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
            if (list.size() > 0) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You Don't have any supported application", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, "You Don't have any supported application", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Normalizes a photo file in place: reads the EXIF orientation from the file, turns the passed
     * bitmap upright with rotateBitmap, scales it to 1000 px wide, then overwrites the file with a
     * JPEG at quality 70. The orientation comes from the file but is applied to the passed bitmap,
     * and the caller's bitmap may be recycled by the helpers.
     */
    public static void determinePhotoOrientation(File photo, Bitmap bmRotated) throws IOException {
        if (photo == null || bmRotated == null) return;
        FileOutputStream out = null;
        try {
            ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            bmRotated = CommonUtils.rotateBitmap(bmRotated, orientation);
            // Null means rotation ran out of memory; the file is then left untouched.
            if (bmRotated == null) return;
            // maxHeight is derived from the aspect ratio so proportions hold: a 3000x4000 bitmap
            // becomes 1000x1333, and a bitmap 1000 px wide or narrower comes back unchanged.
            bmRotated = CommonUtils.getResizedBitmap(bmRotated, 1000.0F, ((float) bmRotated.getHeight() / (float) bmRotated.getWidth()) * 1000.0F);

            // The original file is deleted and recreated only after rotation and resizing
            // complete.
            photo.delete();

            // Opening the stream creates the file again, and the finally block closes it even if
            // compress fails; I/O errors from opening or closing propagate to the caller.
            out = new FileOutputStream(photo);
            bmRotated.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } finally {
            if (out != null) {
                out.close();
            }

        }
    }

    /**
     * Reads the orientation tag of the file; exceptions while reading are printed and swallowed.
     */
    public static void getPhotoOrientation(File photo) {
        if (photo == null) return;
        try {
            ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
            exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps an EXIF orientation to a matrix and returns a new upright bitmap, recycling the
     * original. ORIENTATION_NORMAL and any unlisted value return the input itself, so callers
     * can't assume a fresh bitmap. The flip cases combine a rotation with a horizontal mirror; for
     * example TRANSPOSE is a 90-degree turn followed by postScale(-1, 1).
     */
    public static Bitmap rotateBitmap(Bitmap bmpOriginal, int sOrientation) {

        Bitmap bmRotated;
        Matrix matrix = new Matrix();


        switch (sOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                // Rotating by -90 degrees gives the same result as rotating by 270.
                matrix.setRotate(-90);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                matrix.setRotate(0);
                return bmpOriginal;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            default:
                return bmpOriginal;
        }


        try {
            bmRotated = Bitmap.createBitmap(bmpOriginal, 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight(), matrix, true);
            bmpOriginal.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the same insert intent as addEventToCalendar from the session's times, title and
     * venue, but calls startActivity directly without first looking for a handler.
     */
    public static void addSessionToCalendar(Context context, Session session) {
        /** if not null then proceed*/
        if (session != null) {

            /** get session start and end date*/
            Calendar beginTime = Calendar.getInstance();
            beginTime.setTimeInMillis(session.getStartTimeInMilliseconds());
            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(session.getEndTimeInMilliseconds());

            /** new intent , insert,set data, insert extras*/
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis());
            if (session.getTitle() != null) {
                intent.putExtra(CalendarContract.Events.TITLE, session.getTitle());
            }
            if (session.getVenue() != null) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, session.getVenue());
            }
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            context.startActivity(intent);

        }
    }


    /**
     * Builds initials from a trimmed name: the first letter plus the letter right after the first
     * space, both upper-cased, so "anna maria smith" gives "AM" and a single word gives one
     * letter. Null or empty input returns null.
     */
    public static String getShortcutsUserName(String name) {
        String shortcut = null;

        if (name != null && !name.isEmpty()) {
            name = name.trim();
            int firstSpace = name.indexOf(" ");

            if (firstSpace != -1) {
                String first = name.substring(0, 1);
                String second = name.substring(firstSpace + 1, firstSpace + 2);

                shortcut = first.toUpperCase() + second.toUpperCase();
            } else {
                shortcut = name.substring(0, 1).toUpperCase();
            }
        }

        return shortcut;
    }

    /**
     * Walks the view tree and, for each TextView whose tag is set, treats the tag as the asset
     * path of a font file and applies that typeface; other leaf views are ignored. The tag must be
     * a String, and a new Typeface is loaded for every tagged view.
     */
    public static void setTypefaceFromTV(Context context, View rootView) {
        if (rootView instanceof ViewGroup)
            setTypefaceFromTV(context, (ViewGroup) rootView);
        else if (rootView instanceof TextView) {
            if (rootView.getTag() != null)
            {
                String s=(String) rootView.getTag();
                Typeface t = Typeface.createFromAsset(context.getAssets(), s);
                ((TextView) rootView).setTypeface(t);
            }

        }
    }

    /**
     * Recurses into each child, so nested layouts are covered at any depth.
     */
    private static void setTypefaceFromTV(Context context, ViewGroup rootView) {
        int count = rootView.getChildCount();
        for (int i = 0; i < count; i++) {
            setTypefaceFromTV(context, rootView.getChildAt(i));
        }
    }

    /**
     * Opens a ride app with a dropoff at the given coordinates and an optional name.
     * getPackageInfo tests whether the app's package is installed: if it is, the app's own URI
     * scheme is used with pickup at the current location; if NameNotFoundException is thrown, the
     * same dropoff parameters go to a web sign-up URL opened by whatever handles ACTION_VIEW.
     */
    public static void startUberApp(Context context, float dropoffLatitude, float dropoffLongitude, String dropoffName) {

        Intent intent_uber = null;
        String url = "";
        try {
            context.getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);

            url = "uber://?action=setPickup&pickup=my_location&client_id=YOUR_UBER_CLIENT_ID" +
                    "&dropoff[latitude]=" + Float.toString(dropoffLatitude) +
                    "&dropoff[longitude]=" + Float.toString(dropoffLongitude);
            if (dropoffName != null){
                url += "&dropoff[nickname]=" + dropoffName;
            }

            intent_uber = new Intent(Intent.ACTION_VIEW);
            intent_uber.setData(Uri.parse(url));
            context.startActivity(intent_uber);
        } catch (PackageManager.NameNotFoundException e) { //Uber не установлен:

            url = "https://www.uber.com/sign-up?client_id=YOUR_UBER_CLIENT_ID" +
                    "&dropoff[latitude]=" + Float.toString(dropoffLatitude) +
                    "&dropoff[longitude]=" + Float.toString(dropoffLongitude);

            if (dropoffName != null){
                url += "&dropoff[nickname]=" + dropoffName;
            }

            intent_uber = new Intent(Intent.ACTION_VIEW);
            intent_uber.setData(Uri.parse(url));
            context.startActivity(intent_uber);
        }
    }

    /**
     * Returns screen width and height in dp, width at index 0 and height at index 1: a 1080x1920
     * pixel display at density 3 gives {360, 640}.
     */
    public static int[] getSizeOfScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;

        int[] displaySize = {(int) (dm.widthPixels / density), (int) (dm.heightPixels / density)};

        return displaySize;
    }

    /**
     * Converts each child of a database snapshot into a model through setItem, keyed by the
     * child's key. A child whose model can't be constructed maps to null instead of being skipped.
     * HashMap keeps no order, so setDataInOrder is the one to use when snapshot order matters.
     */
    public static <T extends IModel> HashMap<String, T> setData(DataSnapshot dataSnapshot, @NonNull Class<T> modelClass) {
        HashMap<String, T> items = new HashMap<>();
        for (DataSnapshot event : dataSnapshot.getChildren()) {
            if (event != null) {
                T item = setItem(event, modelClass);
                items.put(event.getKey(), item);
            }
        }
        return items;
    }

    /**
     * Same as setData, but the LinkedHashMap keeps children in the order the snapshot iterates
     * them, which is the query's sort order.
     */
    public static <T extends IModel> LinkedHashMap<String, T> setDataInOrder(DataSnapshot dataSnapshot, @NonNull Class<T> modelClass) {
        LinkedHashMap<String, T> items = new LinkedHashMap<>();
        for (DataSnapshot event : dataSnapshot.getChildren()) {
            if (event != null) {
                T item = setItem(event, modelClass);
                items.put(event.getKey(), item);
            }
        }
        return items;
    }

    public static <T extends IModel> T setItem(DataSnapshot dataSnapshot, Class<T> modelClass) {
        // The snapshot value must be a map, or null for an absent node; a null value gives a new
        // model with every field at its default, and a scalar value fails this cast before
        // conversion starts.
        return setItem((HashMap) dataSnapshot.getValue(), modelClass);
    }

    /**
     * Builds a model by reflection: the class needs a public no-argument constructor, and each
     * declared field carrying SerializedName is filled from the map entry named by its fieldName.
     * Scalars and lists are assigned directly, and nested maps are handled below. A field that
     * fails is logged and left at its default, while a failure to construct the object returns
     * null.
     */
    private static <T extends IModel> T setItem(HashMap hm, @NonNull Class<T> modelClass) {
        T newObject = null;
        try {
            newObject = modelClass.getConstructor().newInstance();
            for (Field field : modelClass.getDeclaredFields()) {
                try {
                    SerializedName annotation = field.getAnnotation(SerializedName.class);
                    if (annotation != null) {
                        field.setAccessible(true);
                        if (hm != null) {
                            Object object = hm.get(annotation.fieldName());
                            if (object != null) {
                                try {
                                    if (object instanceof HashMap) {
                                        // These two fields keep the raw nested map, so they have
                                        // to be declared with a map type.
                                        if (annotation.fieldName().equals("likes") || annotation.fieldName().equals("likes_by_user")) {
                                            field.set(newObject, object);
                                        } else {
                                            // Every other nested map becomes a list of the field's
                                            // generic element type, so the field has to be
                                            // declared like List<Comment>; list order follows the
                                            // HashMap's key order, not the database order.
                                            List list = new ArrayList();
                                            for (Object key : ((HashMap) object).keySet()) {
                                                Type fieldType = field.getGenericType();
                                                Type actualTypeArgument = ((ParameterizedType) fieldType).getActualTypeArguments()[0];
                                                Class<T> type = (Class<T>) actualTypeArgument;
                                                Object childValue = ((HashMap) object).get(key);
                                                // Child maps are converted recursively, and for the
                                                // named collections the entry key becomes the
                                                // model's id: mentions and complaints store it as
                                                // user id, comments as comment id, pictures as
                                                // picture id and videos as video id.
                                                if (childValue instanceof HashMap) {
                                                    T model = setItem((HashMap) childValue, type);
                                                    if (model != null) {
                                                        if (annotation.fieldName().equals("mentions")) {
                                                            ((Mention) model).setUserId((String) key);
                                                        }
                                                        if (annotation.fieldName().equals("comments")) {
                                                            ((Comment) model).setCommentId((String) key);
                                                        }
                                                        if (annotation.fieldName().equals("complaints")) {
                                                            ((Complaint) model).setUserId((String) key);
                                                        }
                                                        if (annotation.fieldName().equals("pictures")) {
                                                            ((Picture) model).setPicture_id((String) key);
                                                        }
                                                        if (annotation.fieldName().equals("videos")) {
                                                            ((PostVideo) model).setVideoId((String) key);
                                                        }
                                                        list.add(model);
                                                    }
                                                } else if (annotation.fieldName().equals("complaints")) {
                                                    // A complaint is stored as true under the
                                                    // complaining user's id.
                                                    Complaint complaint = new Complaint();
                                                    complaint.setUserId((String) key);
                                                    list.add(complaint);
                                                } else {
                                                    // Any other scalar child is stored as it is, so a
                                                    // map {a: 1, b: 2} on a List field becomes a list
                                                    // holding 1 and 2 in key iteration order.
                                                    list.add(childValue);
                                                }
                                            }
                                            field.set(newObject, list);
                                        }
                                    } else {
                                        field.set(newObject, object);
                                    }
                                } catch (Exception e) {
                                    Log.e("EXCEPTION_CLASS_NAME", modelClass.getCanonicalName());
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("EXCEPTION_CLASS_NAME", modelClass.getCanonicalName());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e("EXCEPTION_CLASS_NAME", modelClass.getCanonicalName());
            e.printStackTrace();
            newObject = null;
        }
        return newObject;
    }

    /**
     * Parses a color string such as "#FF8800"; any failure, including null input or an unknown
     * name, falls back to white.
     */
    @NonNull
    public static ColorStateList getColorStateList(String color) {
        ColorStateList colorStateList;
        try {
            colorStateList = getColorStateList(Color.parseColor(color));
        } catch (Exception e) {
            colorStateList = getColorStateList(Color.WHITE);
        }
        return colorStateList;
    }

    @NonNull
    public static ColorStateList getColorStateList(int color) {
        // Every state maps to the same color, so the list renders one color whether the view is
        // enabled, disabled, unchecked or pressed.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int[] colors = new int[]{
                color,
                color,
                color,
                color,
                color
        };

        return new ColorStateList(states, colors);
    }

    /**
     * The status bar color is the given color with each RGB channel cut to 90 percent.
     */
    public static int getStatusBarColor(int color) {
        return getDarkerColor(color, 0.9F);
    }

    /**
     * Scales red, green and blue by the factor and truncates each: with darker 0.9, a red of 200
     * becomes 180 and a green of 15 becomes 13.
     */
    public static int getDarkerColor(int color, float darker) {
        int a = (color & 0xFF000000) >> 24;
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF);

        return Color.argb(a, (int) (r * darker), (int) (g * darker), (int) (b * darker));
    }

    public static boolean isColorDark(int color) {
        // Uses the weighted luma 0.299 R + 0.587 G + 0.114 B: pure red gives darkness 1 - 76.2 /
        // 255, about 0.70, so it counts as dark, while white gives 0 and counts as light. A
        // darkness of exactly 0.5 counts as dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        if (darkness >= 0.5)
            return true;
        else
            return false; // It's a light color
    }

    public static long time(String time) {
        // Parses a decimal long; a null or non-numeric string throws NumberFormatException.
        return Long.parseLong(time);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates: 16 dp at density 2.625 gives 42 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        // Inverse of dpToPx, also truncated: 42 px at density 2.625 gives 16 dp, and 41 px gives
        // 15.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; no active network
        // means false.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25}" +
                    ")+"
    );

    public static boolean isCheckValidEmail(String email) {
        // matches() requires the whole string to fit the pattern, so leading or trailing spaces
        // make it fail.
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * Method for extract device ID
     *
     * @param context
     * @return String device ID
     */
    public static String deviceId(Context context) {
        // Returns the Settings.Secure ANDROID_ID, the same value getDeviceUUID returns.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String encodeBitmapToBase64(Bitmap image) {
        String encodeImage = null;
        try {
            if (image != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encodes as JPEG at quality 70, then as Base64 with NO_WRAP so the string has no
                // line breaks; a null image gives null.
                image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] imageBytes = baos.toByteArray();
                encodeImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return encodeImage;
    }

    public static String getNetworkType(Context context) {
        String networkType = null;
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Translates the telephony network-type constant into a display label; unmatched values,
        // including NETWORK_TYPE_UNKNOWN, give "Unknown".
        int networkTypeId = telephonyManager.getNetworkType();
        switch (networkTypeId) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkType = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkType = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkType = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkType = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkType = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                networkType = "Unknown";
        }
        return networkType;
    }

    public static String getCarrier(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // Name of the currently registered network operator as reported by the telephony service.
        return telephonyManager.getNetworkOperatorName();
    }

    public static String appVersion() {
        // Returns a fixed literal rather than reading the installed package; getAppVersion returns
        // the same literal.
        return "3.5.101";
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        // Manufacturer and model joined by a single space.
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    public static String getAppVersion() {
        return "3.5.101";
    }

    public static String getDeviceUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard for the window that holds the given view; the view only supplies
        // its window token.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Applies the touch-to-hide behavior to each root view and its whole subtree.
     */
    public static void hideKeyboardClickingOutKeyboard(Context context, View focusedView, View... rootViews) {
        for (int i = 0; i < rootViews.length; i++) {
            hideKeyboardClickingOutKeyboard(rootViews[i], context, focusedView);
        }
    }

    /**
     * Installs on every non-EditText view in the tree a touch listener that hides the keyboard of
     * focusedView. The listener returns false so the touch still reaches the view's normal
     * handling, but setOnTouchListener replaces any touch listener set earlier. EditText views get
     * no listener, so tapping a field keeps the keyboard.
     */
    public static void hideKeyboardClickingOutKeyboard(View view, final Context context, final View focusedView) {
        /** touching any view that is not an EditText hides the keyboard */
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent event) {
                    CommonUtils.hideKeyboard(context, focusedView);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                hideKeyboardClickingOutKeyboard(((ViewGroup) view).getChildAt(i), context, focusedView);
            }
        }
    }

    /**
     * Decides whether a session can be picked under the current event's settings: with selection
     * off the answer is false, with selection on and no from-date it is true, and with a from-date
     * it is false only when the session's date lies strictly before that date, so a session
     * exactly at the from-date is allowed.
     */
    public static boolean isSessionSelection(Session cSession) {
        boolean isSessionSelection = true;

        // Both settings come from the current event held by AppSingleton, which must be set before
        // this call.
        boolean isSessionSelectionEvent = AppSingleton.getInstance().getCurrentEvent().isSession_selection();
        String session_selection_from_date = AppSingleton.getInstance().getCurrentEvent()
                .getSession_selection_from_date();

        /** If current event has activated session selection settings*/
        if (isSessionSelectionEvent) {
            /** check person should have the permission by this time*/
            if (session_selection_from_date != null) {
                /** check is session 'from date'' more that the person current date*/
                Date fromSelectionDate = CommonUtils.StringDateToDate(session_selection_from_date);
                // The from-date string has to be in the "yyyy-MM-dd HH:mm:ss" form that
                // StringDateToDate parses.
                if (cSession.getDate().before(fromSelectionDate)) {
                    isSessionSelection = false;
                }
            }
        } else {
            isSessionSelection = false;
        }

        return isSessionSelection;
    }

    /**
     * Compact age label using the largest nonzero unit, with a month counted as 30 days and a year
     * as 12 such months: 10 days gives "1 w", 45 days "1 m" and 400 days "1 y". A time in the
     * future returns the empty string.
     */
    public static String getTimeAgo(long dateMilliseconds) {
        String output = "";
        long timeSpan = System.currentTimeMillis() - dateMilliseconds;
        if (timeSpan >= 0) {
            int second = (int) (timeSpan / 1000);
            int minute = second / 60;
            int hour = minute / 60;
            int day = hour / 24;
            int week = day / 7;
            int month = day / 30;
            int year = month / 12;
            if (year > 0)
                output = Integer.toString(year) + " y";
            else if (month > 0)
                output = Integer.toString(month) + " m";
            else if (week > 0)
                output = Integer.toString(week) + " w";
            else if (day > 0)
                output = Integer.toString(day) + " d";
            else if (hour > 0)
                output = Integer.toString(hour) + " hr";
            else if (minute > 0)
                output = Integer.toString(minute) + " min";
            else
                output = Integer.toString(second) + " sec";
        }
        return output;
    }


    /**
     * Relative text for notifications, accepting either seconds or milliseconds since the epoch.
     */
    public static String getTimeAgoForNotification(long dateMilliseconds) {
        String output = null;

        // Values below 10^12 are taken as seconds and turned into milliseconds, so 1,500,000,000
        // becomes 1,500,000,000,000.
        if (dateMilliseconds < 1000000000000L) {
            dateMilliseconds *= 1000L;
        }

        long now = System.currentTimeMillis();
        // Future or non-positive times skip every bucket and return null.
        if (dateMilliseconds <= now && dateMilliseconds > 0) {
            // milliseconds
            long diff = now - dateMilliseconds;

            // Buckets: under 1 minute gives just now, 1 to 2 minutes the single-minute text, 2 to
            // 50 minutes a whole-minute count, 50 to 90 minutes the single-hour text, 90 minutes
            // to 24 hours a truncated hour count (3 h 40 min gives 3), 24 to 48 hours yesterday,
            // and anything older the shared sdf format. For Deutsch the ago string leads.
            if (diff < MINUTE_MILLIS) {
                output = HCApplication.mApplicationContext.getString(R.string.just_now);
            } else if (diff < 2 * MINUTE_MILLIS) {
                if (HCApplication.defaultLang.equalsIgnoreCase(("Deutsch"))) {
                    output = HCApplication.mApplicationContext.getString(R.string.ago) + " " +
                            HCApplication.mApplicationContext.getString(R.string.minute);
                } else {
                    output = HCApplication.mApplicationContext.getString(R.string.minute) + " " +
                            HCApplication.mApplicationContext.getString(R.string.ago);
                }
            } else if (diff < 50 * MINUTE_MILLIS) {
                if (HCApplication.defaultLang.equalsIgnoreCase(("Deutsch"))) {
                    output = HCApplication.mApplicationContext.getString(R.string.ago) + " " +
                            diff / MINUTE_MILLIS + " " +
                            HCApplication.mApplicationContext.getString(R.string.minutes);
                } else {
                    output = diff / MINUTE_MILLIS + " " +
                            HCApplication.mApplicationContext.getString(R.string.minutes) + " " +
                            HCApplication.mApplicationContext.getString(R.string.ago);
                }
            } else if (diff < 90 * MINUTE_MILLIS) {
                if (HCApplication.defaultLang.equalsIgnoreCase(("Deutsch"))) {
                    output = HCApplication.mApplicationContext.getString(R.string.ago) + " " +
                            HCApplication.mApplicationContext.getString(R.string.hour);
                } else {
                    output = HCApplication.mApplicationContext.getString(R.string.hour) + " " +
                            HCApplication.mApplicationContext.getString(R.string.ago);
                }
            } else if (diff < 24 * HOUR_MILLIS) {
                if (HCApplication.defaultLang.equalsIgnoreCase(("Deutsch"))) {
                    output = HCApplication.mApplicationContext.getString(R.string.ago) + " " +
                            diff / HOUR_MILLIS + " " +
                            HCApplication.mApplicationContext.getString(R.string.hours);
                } else {
                    output = diff / HOUR_MILLIS + " " +
                            HCApplication.mApplicationContext.getString(R.string.hours) + " " +
                            HCApplication.mApplicationContext.getString(R.string.ago);
                }
            } else if (diff < 48 * HOUR_MILLIS) {
                output = HCApplication.mApplicationContext.getString(R.string.yesterday);
            } else {

                Date date = new Date(dateMilliseconds);
                output = sdf.format(date);
            }
        }

        return output;
    }

    public static Intent getGoogleMapIntent(String address, String latString, String longString) {
        String geo = "geo";
        String coordinates = latString + "," + longString;

        // Builds a geo URI centered on the coordinates whose query "lat,long(address)" is
        // percent-encoded: address "Hall A" at 10.0, 20.0 gives
        // geo:10.0,20.0?q=10.0%2C20.0(Hall%20A).
        Uri geoUri = Uri.parse(geo + ":" + coordinates + "?q=" + Uri.encode(latString + "," + longString + "(" + address + ")"));
        return new Intent(Intent.ACTION_VIEW, geoUri);
    }

    /**
     * Message for a refused event access: the localized text for the server detail "Attendee
     * Limit Reached" (any case), any other detail as sent, or the generic error when the body is
     * not JSON or holds no details.
     */
    public static String getAccessDeniedMessage(Context context, String errorBody) {
        String details = null;
        try {
            // Gson returns null for an empty body, hence the null check below; malformed JSON
            // throws and ends with the generic message.
            ErrorResponse errorResponse = new Gson().fromJson(errorBody, ErrorResponse.class);
            if (errorResponse != null && errorResponse.getError() != null) {
                details = errorResponse.getError().getDetails();
            }
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        if (details == null) {
            return context.getString(R.string.something_went_wrong);
        }
        return details.equalsIgnoreCase("Attendee Limit Reached")
                ? context.getString(R.string.attendee_limit_reached) : details;
    }

    public static String getFileNameFromPath(String path) {
        // Returns the text after the last slash: "/a/b/photo.jpg" gives "photo.jpg", a string with
        // no slash comes back whole, and null or empty input is returned unchanged.
        return (path == null || path.isEmpty()) ? path : path.substring(path.lastIndexOf("/") + 1);
    }

    public static File checkExternalMediaCache() {
        // Path is SelnoVo/Media under the external storage root; mkdirs creates any missing
        // parents in one call, and the File is returned whether or not creation succeeded.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "SelnoVo"+File.separator+"Media");
        if (file != null)
        {
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file;
    }

    /**
     * Creates cache/SelnoVo/Media one level at a time, because mkdir needs each parent to
     * exist.
     */
    public static File checkMediaCache() {
        File file = HCApplication.mApplicationContext.getCacheDir();
        if (file != null)
        {
            if (!file.exists()) {
                file.mkdir();
            }

            file = new File(file, "SelnoVo");
            if (file != null)
            {
                if (!file.exists()) {
                    file.mkdir();
                }

                file = new File(file, "Media");
                if (file != null)
                {
                    if (!file.exists()) {
                        file.mkdir();
                    }
                }
            }
        }

        // Logs the final directory path on each call.
        Log.d("Test", "checkMediaCache: " + file.getAbsolutePath());

        return file;
    }

    public static void ShowKeyboard(EditText edittext) {
        InputMethodManager mgr = (InputMethodManager) HCApplication.mApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft input with SHOW_FORCED on the field's window, getting the service from
        // the application context.
        mgr.toggleSoftInputFromWindow(edittext.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone; text that doesn't fit prints the
     * error and returns null, so callers comparing dates must expect null.
     */
    public static Date StringDateToDate(String StrDate) {
        Date dateToReturn = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            dateToReturn = dateFormat.parse(StrDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }

    /**
     * Linear search of the app-wide page list for the first page whose meta text equals metaText
     * ignoring case; no page list or no match gives null.
     */
    public static Page getEventPage(String metaText){
        if(AppSingleton.getInstance().getPages() != null){
            for (int i =0; i < AppSingleton.getInstance().getPages().size(); i++){
                if(metaText.equalsIgnoreCase(AppSingleton.getInstance().getPages().get(i).getPageMeta())){
                    return AppSingleton.getInstance().getPages().get(i);
                }
            }
        }
        return null;
    }
    
    /**
     * Attaches event, record, page and user ids plus an app id as crash-report keys, writing "No
     * value" for any null or empty id so each key is present in every report. Does nothing unless
     * the build flag enables Crashlytics, and the user id is read from the stored auth
     * preferences.
     */
    public static void setCrashData(Context context, String event_id, String record_id, String page_id){
        if (BuildConfig.enableCrashlytics) {
            if(event_id != null && !event_id.isEmpty()) {
                Crashlytics.setString("EVENT_ID", event_id);
            }
            else{
                Crashlytics.setString("EVENT_ID", "No value");
            }

            if(record_id != null && !record_id.isEmpty()) {
                Crashlytics.setString("RECORD_ID", record_id);
            }
            else{
                Crashlytics.setString("RECORD_ID", "No value");
            }

            if(page_id != null && !page_id.isEmpty()) {
                Crashlytics.setString("PAGE_ID", page_id);
            }
            else{
                Crashlytics.setString("PAGE_ID", "No value");
            }

            AuthPreferences preferences = new AuthPreferences(context);
            if(preferences.getUserId() != null && !preferences.getUserId().isEmpty()){
                Crashlytics.setString("USER_ID", preferences.getUserId());
            }
            else{
                Crashlytics.setString("USER_ID", "No value");
            }
            Crashlytics.setString("APP_ID", "YOUR_APP_ID");
        }
    }

    /**
     * Queues an attendee_action loyalty task for the current profile's user with the given task
     * code, crowd flag and value. Nothing is queued when isCheckDates is false. With a date
     * string, the task is queued only while the current time is before that end date; with none,
     * it is queued whenever isCheckDates is true.
     */
    public static void performAction(String stringDate, boolean isCheckDates, String taskCode, boolean addToCrowd, String value){

        if(stringDate != null && !stringDate.isEmpty()){
            Date endOfEventDate = CommonUtils.StringDateToDate(stringDate);

            Date currentDate = new Date();

            if(isCheckDates && currentDate.before(endOfEventDate)){
                FireBaseManager.getInstance().addLoyaltyActionTaskToQueue("attendee_action", AppSingleton.getInstance().getProfile().getUserId(), taskCode, addToCrowd, value);
            }
        }
        else if(isCheckDates){
            FireBaseManager.getInstance().addLoyaltyActionTaskToQueue("attendee_action", AppSingleton.getInstance().getProfile().getUserId(), taskCode, addToCrowd, value);
        }

    }
}
