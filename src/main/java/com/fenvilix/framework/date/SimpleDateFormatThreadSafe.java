/*
 * Presents the SimpleDateFormat API but sends every overridden call to a SimpleDateFormat kept per
 * thread in a ThreadLocal, so concurrent threads never share one formatter's mutable calendar.
 * Each constructor installs an initial-value factory that builds a fresh formatter from the same
 * arguments the first time a thread touches it. Because that state lives per thread, setters such
 * as applyPattern, setTimeZone or setLenient change only the calling thread's formatter, and other
 * threads keep the constructor's settings. The overridden methods read only the per-thread
 * formatter, never the state set up by super(...).
 */
package com.fenvilix.framework.date;

import java.text.AttributedCharacterIterator;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>
 * Same as SimpleDateFormat but thread safe by wrapping all calls in a
 * SimpleDateFormat Thread Local.
 * </p>
 */

public class SimpleDateFormatThreadSafe extends SimpleDateFormat {

    private static final long serialVersionUID = 5448371898056188202L;

    /**
     * One formatter per thread, assigned once in each constructor and never replaced afterwards.
     */
    ThreadLocal<SimpleDateFormat> localSimpleDateFormat;

    public class PlainDateFormat extends SimpleDateFormat {

    }

    public SimpleDateFormatThreadSafe() {
        // The no-argument form gives each thread a formatter with the default pattern and locale,
        // as the no-argument SimpleDateFormat does.
        localSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return new SimpleDateFormat();
            }
        };

    }

    @Override
    public void applyLocalizedPattern(String pattern) {
        // Changes the pattern for the calling thread only; threads that have not called this still
        // build their formatter from the constructor arguments.
        localSimpleDateFormat.get().applyLocalizedPattern(pattern);
    }

    @Override
    public void applyPattern(String pattern) {
        localSimpleDateFormat.get().applyPattern(pattern);
    }

    @Override
    public Object clone() {
        // Returns a copy of the calling thread's plain SimpleDateFormat, not a
        // SimpleDateFormatThreadSafe, so the copy no longer keeps state per thread.
        return localSimpleDateFormat.get().clone();
    }

    @Override
    public boolean equals(Object obj) {
        return localSimpleDateFormat.get().equals(obj);
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo,
                               FieldPosition position) {
        // DateFormat.format(Date) ends up in this three-argument overload, so single-date
        // formatting also uses the per-thread formatter.
        return localSimpleDateFormat.get().format(date, toAppendTo, position);
    }

    @Override
    public AttributedCharacterIterator formatToCharacterIterator(Object object) {
        return localSimpleDateFormat.get().formatToCharacterIterator(object);
    }

    @Override
    public Date get2DigitYearStart() {
        return localSimpleDateFormat.get().get2DigitYearStart();
    }

    @Override
    public Calendar getCalendar() {
        return localSimpleDateFormat.get().getCalendar();
    }

    @Override
    public DateFormatSymbols getDateFormatSymbols() {
        return localSimpleDateFormat.get().getDateFormatSymbols();
    }

    @Override
    public NumberFormat getNumberFormat() {
        return localSimpleDateFormat.get().getNumberFormat();
    }

    @Override
    public TimeZone getTimeZone() {
        return localSimpleDateFormat.get().getTimeZone();
    }

    @Override
    public int hashCode() {
        return localSimpleDateFormat.get().hashCode();
    }

    @Override
    public boolean isLenient() {
        return localSimpleDateFormat.get().isLenient();
    }

    @Override
    public Date parse(String string) throws ParseException {
        // When the pattern expects milliseconds but the input has none,
        // append ".000" so the input still parses.
        String formattedString = string;
        // The padding is used only when the current thread's pattern is exactly this string; with
        // any other pattern the input passes through unchanged. An input with a '.' anywhere in it
        // is not padded, and a null input throws NullPointerException at contains.
        if (localSimpleDateFormat.get().toPattern().equals("yyyy-MM-dd HH:mm:ss.SSS")) {
            if (!formattedString.contains(".")) {
                formattedString = formattedString + ".000";
            }
        }

        // Only this one-argument parse pads the input; parseObject and parse(String,
        // ParsePosition) pass it through as given.
        return localSimpleDateFormat.get().parse(formattedString);
    }

    @Override
    public Object parseObject(String string) throws ParseException {
        return localSimpleDateFormat.get().parseObject(string);
    }

    @Override
    public void set2DigitYearStart(Date startDate) {
        localSimpleDateFormat.get().set2DigitYearStart(startDate);
    }

    @Override
    public void setCalendar(Calendar cal) {
        localSimpleDateFormat.get().setCalendar(cal);
    }

    @Override
    public void setDateFormatSymbols(DateFormatSymbols newFormatSymbols) {
        localSimpleDateFormat.get().setDateFormatSymbols(newFormatSymbols);
    }

    @Override
    public void setLenient(boolean lenient) {
        localSimpleDateFormat.get().setLenient(lenient);
    }

    @Override
    public void setNumberFormat(NumberFormat newNumberFormat) {
        localSimpleDateFormat.get().setNumberFormat(newNumberFormat);
    }

    @Override
    public void setTimeZone(TimeZone timezone) {
        localSimpleDateFormat.get().setTimeZone(timezone);
    }

    @Override
    public String toLocalizedPattern() {
        return localSimpleDateFormat.get().toLocalizedPattern();
    }

    @Override
    public String toPattern() {
        return localSimpleDateFormat.get().toPattern();
    }

    @Override
    public String toString() {
        return localSimpleDateFormat.get().toString();
    }

    @Override
    public Object parseObject(String string, ParsePosition position) {
        return localSimpleDateFormat.get().parseObject(string, position);
    }

    /**
     * super(pattern) keeps the inherited fields valid, while each thread's own formatter is built
     * lazily from the captured pattern.
     */
    public SimpleDateFormatThreadSafe(final String pattern) {
        super(pattern);
        localSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern);
            }
        };
    }

    public SimpleDateFormatThreadSafe(final String pattern,
                                      final DateFormatSymbols symbols) {
        // Symbols are captured by reference, so every thread's formatter is built from the same
        // DateFormatSymbols object passed in.
        super(pattern, symbols);
        localSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, symbols);
            }
        };
    }

    public SimpleDateFormatThreadSafe(final String pattern,
                                      final Locale locale) {
        super(pattern, locale);
        localSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
            @Override
            public SimpleDateFormat initialValue() {
                return new SimpleDateFormat(pattern, locale);
            }
        };
    }

    @Override
    public Date parse(String string, ParsePosition position) {
        // Following the ParsePosition contract of SimpleDateFormat, a failed parse returns null
        // and sets the error index instead of throwing.
        return localSimpleDateFormat.get().parse(string, position);
    }
}
