/*
 * Draws a time axis for a series of epoch-second timestamps, giving each point an evenly spaced
 * slot whose width comes from getStep. The constructor measures label widths in the axis font and
 * the series span in minutes, hours, days and years. render divides the area width by those spans
 * to pick a layout, calls drawMinutes2, draw, draw2 or drawYears, then drawSelected. Each helper
 * walks the visible points and draws a tick wherever a calendar field in the default time zone
 * changes, recording its x through addCoarseTickLocation or addFineTickLocation.
 */
package com.torlelor.mobile.ui.chart;

import com.torlelor.mobile.ui.Font;
import com.torlelor.mobile.ui.Rectangle;
import com.torlelor.mobile.ui.Renderer;
import com.torlelor.mobile.util.Timeseries;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeAxis extends Axis
{	
    /**
     * Spans in seconds; a year is counted as 365 days, so the yearly width in render ignores leap
     * days.
     */
    private static final int SECONDS_IN_FIFTEEN_MINUTES = 60 * 15;
    private static final int SECONDS_IN_AN_HOUR = SECONDS_IN_FIFTEEN_MINUTES * 4;
    private static final int SECONDS_IN_A_DAY = SECONDS_IN_AN_HOUR * 24;
    private static final int SECONDS_IN_A_MINUTE = 60;
    private static final int SECONDS_IN_A_YEAR = SECONDS_IN_A_DAY * 365;
	/* Date/Time formats used for labels */
    private final DateFormat hourTimeDateFormat = new SimpleDateFormat("HH");
    private final DateFormat timeDateFormat = new SimpleDateFormat("HH:mm");
    private final DateFormat dayDateFormat = new SimpleDateFormat("d");
    private final DateFormat dayMonthAndYearDateFormat = new SimpleDateFormat("dd MMM yyyy");
    private final DateFormat dayFullMonthAndYearDateFormat = new SimpleDateFormat("dd MMMM yyyy");
    private final DateFormat shortMonthDateFormat = new SuperSimpleDateFormat();
	private final DateFormat mediumMonthDateFormat = new SimpleDateFormat("MMM");
	private final DateFormat longMonthDateFormat = new SimpleDateFormat("MMMM");
    private final DateFormat longMonthAndYearDateFormat = new SimpleDateFormat("MMMM yyyy");
	private final DateFormat yearDateFormat = new SimpleDateFormat("yyyy");

	/**
	 * Timestamps in seconds since the epoch, one per plotted point; the constructor takes the span
	 * as last minus first entry.
	 */
	private final Timeseries times;

    /* Use these values to determine how to paint time axis.  Save calcs for each ui draw. */
    private final float hoursLabelWidth;
    private final float hoursAndMinutesLabelWidth;
    private final float minHourWidthForHoursAndMinutes;
    private final float minHourWidthForHours;
    private final float shortMonthLabelWidth;
    private final float mediumMonthLabelWidth;
    private final float longMonthLabelWidth;
    private final float minYearWidthForShortMonths;
    private final float minYearWidthForMediumMonths;
    private final float minYearWidthForLongMonths;
	private final float fontHeight;
    private final float halfFontHeight;
    private final float quarterFontHeight;
    private final double minutes;
    private final double hours;
	private final double days;
    private final double years;

	public DateTimeAxis(int orientation, Font font, Timeseries times)
	{
        super(orientation, font);

        this.times = times;

        this.hoursLabelWidth = font.getAdvance("00");
        this.hoursAndMinutesLabelWidth = font.getAdvance("00:00");
        // An hour must be 1.5 times the width of '00:00' before HH:mm fine labels are used.
        this.minHourWidthForHoursAndMinutes = hoursAndMinutesLabelWidth * 1.5f;
        this.minHourWidthForHours = hoursLabelWidth;
        this.shortMonthLabelWidth = font.getAdvance('M');
        this.mediumMonthLabelWidth = font.getAdvance("Dec");
        this.longMonthLabelWidth = font.getAdvance("December");
        // A year must fit twelve month labels of the given style with 50% spare; e.g. a 30 px wide
        // 'Dec' makes the medium-month threshold 30 × 12 × 1.5 = 540 px.
        this.minYearWidthForShortMonths = shortMonthLabelWidth * 12 * 1.5f;
        this.minYearWidthForMediumMonths = mediumMonthLabelWidth * 12 * 1.5f;
        this.minYearWidthForLongMonths = longMonthLabelWidth * 12 * 1.5f;
		this.fontHeight = font.getHeight();
        this.halfFontHeight = this.fontHeight/2;
        this.quarterFontHeight = this.halfFontHeight/2;

        // Reads the first and last timestamps, so the series needs at least one point.
        final int count = times.length();

		long t1 = (long)times.get(0);
        long t2 = (long)times.get(count - 1);

        double difference = t2 - t1;
        
        // Span counts per unit, e.g. 7200 s gives 120 minutes and 2 hours; a zero span makes them
        // all zero, so with a positive area width render's per-unit widths become infinite and the
        // minute layout is chosen.
        minutes = difference/SECONDS_IN_A_MINUTE;
        hours = difference/SECONDS_IN_AN_HOUR;
		days = difference/SECONDS_IN_A_DAY;
        years = difference/SECONDS_IN_A_YEAR;
	}

	public float getPreferredHeight()
	{
		// Leaves room for a fine label row near the top of the area and a coarse label row near
		// the bottom, each with quarter-height spacing.
		return 2.75f * getFont().getHeight();
	}

	public void render(Renderer r)
	{
        // The tick location lists are cleared before any draw helper adds this render's ticks.
        clearCoarseTicks();
        clearFineTicks();

		Rectangle view = getView();
		Rectangle area = getArea();

		r.setClippingRectangle(view);

		/* Background + outline */
		r.setColor(0xffffffff);

		drawAxis(view, r);

        // Pixels per unit of the whole span; e.g. a 300 px area over a 2-hour span gives 2.5 px
        // per minute and 150 px per hour.
        double minuteWidth  = area.getWidth()/minutes;
		double hourWidth  = area.getWidth()/hours;
		double dayWidth = area.getWidth()/days;
        double yearWidth = area.getWidth()/years;

        double widthForDays = super.getFont().getAdvance("11") * 1.5f;

        // Layouts are tried from finest to coarsest: minutes once a minute gets 5 px, then hours,
        // days, and finally years or months sized by the year width. In the example above 2.5 px
        // per minute fails, and 150 px per hour picks HH:mm labels if 150 is at least 1.5 times
        // the '00:00' width.
        if (minuteWidth >= 5.0)
        {
            drawMinutes2(view, r);
            drawSelected(r, timeDateFormat, view);
        }
		else if ((hourWidth > minHourWidthForHours) && (hourWidth < minHourWidthForHoursAndMinutes))
		{
            draw2(view, r, Calendar.DAY_OF_MONTH, dayMonthAndYearDateFormat, Calendar.HOUR_OF_DAY, hourTimeDateFormat, 60, true);
			drawSelected(r, timeDateFormat, view);
		}
        else if (hourWidth >= minHourWidthForHoursAndMinutes)
		{
            draw2(view, r, Calendar.DAY_OF_MONTH, dayMonthAndYearDateFormat, Calendar.HOUR_OF_DAY, timeDateFormat, 60, true);
			drawSelected(r, timeDateFormat, view);
		}
		else if (dayWidth >= widthForDays)
		{
            draw(view, r, Calendar.MONTH, longMonthAndYearDateFormat, Calendar.DAY_OF_MONTH, dayDateFormat, 1, false, dayFullMonthAndYearDateFormat);
			drawSelected(r, dayMonthAndYearDateFormat, view);
		}
        else if (yearWidth < minYearWidthForShortMonths)
        {
            drawYears(view, r);
            drawSelected(r, dayFullMonthAndYearDateFormat, view);
        }
        else if (yearWidth < minYearWidthForMediumMonths)
        {
            draw(view, r, Calendar.YEAR, yearDateFormat, Calendar.MONTH, shortMonthDateFormat, dayMonthAndYearDateFormat);
            drawSelected(r, dayFullMonthAndYearDateFormat, view);
		}
        else if (yearWidth < minYearWidthForLongMonths)
        {
            draw(view, r, Calendar.YEAR, yearDateFormat, Calendar.MONTH, mediumMonthDateFormat, dayMonthAndYearDateFormat);
            drawSelected(r, dayFullMonthAndYearDateFormat, view);
		}
        else
        {
            draw(view, r, Calendar.YEAR, yearDateFormat, Calendar.MONTH, longMonthDateFormat, dayMonthAndYearDateFormat);
            drawSelected(r, dayFullMonthAndYearDateFormat, view);
		}
	}

    private void drawSelected(Renderer r, DateFormat labelFormat, Rectangle view)
    {
        // Integer.MIN_VALUE marks no selection.
        int sel = getSelectedIndex();

        // The selection is drawn only when its index lies between these two visible-point bounds.
        int lastDisplayed = findFirstVisiblePointForView(view);
        int firstDisplayed = findLastVisiblePointForView(view, times.length());

		if (Integer.MIN_VALUE != sel)
		{
			if ((sel <= firstDisplayed) && (sel >= lastDisplayed))
			{
				Rectangle area = getArea();

				Font font = getFont();

                // x of the left edge of the selected point's slot.
                float centreX = sel * getStep();
				centreX += area.getLeft();

				// Draw rectangle around label with x co-ordinate 'centreX'

				TimeZone timeZone = TimeZone.getDefault();
				Calendar c = Calendar.getInstance(timeZone);

				Date d = new Date((long) times.get(sel) * 1000);
				c.setTime(d);

                String label = labelFormat.format(d);

                float rectHeight = font.getHeight();

				float rectSpace = font.getAdvance(' ');

                // The box is the label plus one space width on each side, centred on centreX and
                // then shifted into the view; if it is wider than the view, the right-edge clamp,
                // applied last, wins.
                float rectWidth = font.getAdvance(label) + (rectSpace * 2);
                float rectLeft = centreX - (rectWidth/2);
       
				if (rectLeft < view.getLeft())
				{
					rectLeft = view.getLeft();
				}

				if (rectLeft + rectWidth > view.getRight())
				{
					rectLeft = view.getRight() - rectWidth;
				}

                float rectTop = view.getTop();
				// Centres the box vertically in the view; the text starts one space in from the
				// box left with its baseline one ascent below the box top.
				rectTop += (view.getHeight() - rectHeight)/2;

				r.setColor(0xffffffff);
				r.drawRectangle(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight);

                rectLeft += rectSpace;

				rectTop += font.getAscent();

				r.setColor(0xff000000);
				r.drawString(label, rectLeft, rectTop);
			}
		}
    }

    /**
     * Minute layout: only timestamps on a 900-second boundary are examined, a day change draws a
     * full-height coarse tick, and quarter-hour points draw short fine ticks labelled HH:mm at
     * their slot centre.
     */
    private void drawMinutes2(Rectangle view, Renderer r)
    {
        int coarseGranularity = Calendar.DAY_OF_MONTH;
        int fineGranularity = Calendar.MINUTE;

        DateFormat coarseFormat = dayMonthAndYearDateFormat;
        DateFormat fineFormat = timeDateFormat;

        Rectangle area = getArea();

        int lastDisplayed = findFirstVisiblePointForView(view);
        int firstDisplayed = findLastVisiblePointForView(view, times.length());

        TimeZone timeZone = TimeZone.getDefault();
        Calendar c = Calendar.getInstance(timeZone);

        // The first visible point seeds the current day, so the loop starts at the next index and
        // no tick is drawn for that first point.
        Date d = new Date((long) times.get(lastDisplayed) * 1000);
        c.setTime(d);

        int lastCoarse = c.get(coarseGranularity);
        float lastCoarseStart = view.getLeft();

        int start = lastDisplayed + 1;
        int end = firstDisplayed;

        // Coarse labels sit one and a quarter font heights above the area bottom; fine labels a
        // quarter height below its top.
        float COARSE_LABEL_TOP = area.getBottom() - fontHeight - quarterFontHeight;
        float COARSE_TICK_TOP = area.getTop();
        float COARSE_TICK_BOTTOM = area.getBottom();

        float FINE_LABEL_TOP = area.getTop() + quarterFontHeight;
        float FINE_TICK_TOP = area.getTop();
        float FINE_TICK_BOTTOM = area.getTop() + halfFontHeight;

        for (int i = start; i <= end; ++i)
        {
            long secondsSinceEpoch = (long)times.get(i);
            // 900 s is 15 minutes, so these are quarter hours in UTC; the minute test below checks
            // the quarter hour again in the default time zone.
            if (secondsSinceEpoch%(SECONDS_IN_A_MINUTE * 15) == 0)
            {
                Date tempDate = new Date(secondsSinceEpoch * 1000);
                c.setTime(tempDate);

                int coarse = c.get(coarseGranularity);
                int fine   = c.get(fineGranularity);

                if (coarse != lastCoarse)
                {
                    float x = (i * getStep()) + area.getLeft();

                    r.drawLine(x, COARSE_TICK_TOP, x, COARSE_TICK_BOTTOM);

                    addCoarseTickLocation(x);

                    float temp = x;

                    float width = x - lastCoarseStart;

                    // d holds the first visible point or the time of the latest fine label,
                    // normally inside the day that just ended, so the label names that day and is
                    // centred between its two boundaries only if it fits.
                    String label = coarseFormat.format(d);

                    if (width > getFont().getAdvance(label))
                    {
                        x = lastCoarseStart + (width/2);
                        drawLabel(r, label, x, COARSE_LABEL_TOP);
                    }

                    lastCoarseStart = temp;

                    lastCoarse = coarse;
                }
                else if (fine == 0 || 15 == fine || 30 == fine || 45 == fine)
                {
                    // Adding 0.5 places the tick at the centre of the point's slot, whereas coarse
                    // ticks use the slot's left edge.
                    float x = (i + 0.5f) * getStep() + area.getLeft();

                    r.drawLine(x, FINE_TICK_TOP, x, FINE_TICK_BOTTOM);
                    
                    addFineTickLocation(x);

                    d = tempDate;

                    String label = fineFormat.format(d);
                    
                    drawLabel(r, label, x, FINE_LABEL_TOP);
                }
            }
        }

        // Labels the last day, from its start tick to the view's right edge, when the label fits.
        if (true)
        {
            float width = view.getRight() - lastCoarseStart;

            String label = coarseFormat.format(d);

            if (width > getFont().getAdvance(label))
            {
                float x = lastCoarseStart + (width/2);
                drawLabel(r, label, x, COARSE_LABEL_TOP);
            }
        }
    }


    /**
     * Shorthand that examines every point (granularity 1) and records fine ticks; labelFormat is
     * passed straight through.
     */
    private void draw(Rectangle view, Renderer r, int coarseGranularity, DateFormat coarseFormat, int fineGranularity, DateFormat fineFormat, DateFormat labelFormat)
    {
        draw(view, r, coarseGranularity, coarseFormat, fineGranularity, fineFormat, 1, true, labelFormat);
    }

    /**
     * Coarse and fine fields are checked independently, so a coarse boundary also gets a fine
     * tick. Both ticks sit at the slot's left edge, and each label is centred over the period that
     * just ended, drawn only when it fits. E.g. with coarse MONTH and fine DAY_OF_MONTH, reaching
     * the 1st draws a full-height tick labelled with the previous month and a fine tick labelled
     * with the previous day.
     */
    private void draw(Rectangle view, Renderer r, int coarseGranularity, DateFormat coarseFormat, int fineGranularity, DateFormat fineFormat, int tickGranularity, boolean addFineTicks, DateFormat labelFormat)
	{
		Rectangle area = getArea();

        int lastDisplayed = findFirstVisiblePointForView(view);
        int firstDisplayed = findLastVisiblePointForView(view, times.length());

		TimeZone timeZone = TimeZone.getDefault();
		Calendar c = Calendar.getInstance(timeZone);

        Date d = new Date((long)times.get(lastDisplayed) * 1000);
		c.setTime(d);

        int lastCoarse = c.get(coarseGranularity);
        int lastFine = c.get(fineGranularity);
        float lastCoarseStart = view.getLeft();
        float lastFineStart = view.getLeft();

		int start = lastDisplayed + 1;
        int end = firstDisplayed;

        float COARSE_LABEL_TOP = area.getBottom() - fontHeight - quarterFontHeight;
        float COARSE_TICK_TOP = area.getTop();
        float COARSE_TICK_BOTTOM = area.getBottom();

        float FINE_LABEL_TOP = area.getTop() + quarterFontHeight;
        float FINE_TICK_TOP = area.getTop();
        // Fine ticks here reach one and a half font heights below the top, longer than in the
        // minute and hour layouts.
        float FINE_TICK_BOTTOM = area.getTop() + fontHeight + halfFontHeight;

        getSelectedIndex();

		for (int i = start; i <= end; ++i)
		{
            long secondsSinceEpoch = (long)times.get(i);
            // Points whose timestamp is not a multiple of tickGranularity seconds are skipped;
            // with 1 every point is examined.
            if (secondsSinceEpoch%tickGranularity == 0)
            {
                Date tempDate = new Date(secondsSinceEpoch * 1000);
                c.setTime(tempDate);

                int coarse = c.get(coarseGranularity);
                int fine   = c.get(fineGranularity);
                if (coarse != lastCoarse)
                {
                    float x = (i * getStep()) + area.getLeft();

                    r.drawLine(x, COARSE_TICK_TOP, x, COARSE_TICK_BOTTOM);

                    addCoarseTickLocation(x);

                    float temp = x;

                    float width = x - lastCoarseStart;

                    // d is the start of the latest fine period, set before this point, so it still
                    // lies in the coarse period that just ended.
                    String label = coarseFormat.format(d);

                    if (width > getFont().getAdvance(label))
                    {
                        x = lastCoarseStart + (width/2);
                        drawLabel(r, label, x, COARSE_LABEL_TOP);
                    }

                    lastCoarseStart = temp;

                    lastCoarse = coarse;
                }

                if (fine != lastFine)
                {
                    float x = (i * getStep()) + area.getLeft();

                    float temp = x;

                    r.drawLine(x, FINE_TICK_TOP, x, FINE_TICK_BOTTOM);

                    if (addFineTicks)
                    {
                        addFineTickLocation(x);
                    }

                    float width = x - lastFineStart;

                    x = lastFineStart + (width/2);

                    // Formatting d before it is replaced labels the fine period that is ending,
                    // e.g. day 14 when the point for day 15 is reached.
                    String label = fineFormat.format(d);

                    if (width > getFont().getAdvance(label))
                    {
                        drawLabel(r, label, x, FINE_LABEL_TOP);
                    }

                    d = tempDate;

                    lastFine = fine;

                    lastFineStart = temp;
                }
            }
		}

        // This and the next block label the last coarse and fine periods, each running to the
        // view's right edge.
        if (true)
		{
            float width = view.getRight() - lastCoarseStart;

            String label = coarseFormat.format(d);

			if (width > getFont().getAdvance(label))
    		{
                float x = lastCoarseStart + (width/2);
				drawLabel(r, label, x, COARSE_LABEL_TOP);
			}
		}

        if (true)
		{
            float width = view.getRight() - lastFineStart;

            String label = fineFormat.format(d);

			if (width > getFont().getAdvance(label))
			{
                float x = lastFineStart + (width/2);

                drawLabel(r, label, x, FINE_LABEL_TOP);
			}
		}
    }

    /**
     * Hour layout: coarse ticks at day changes as in draw, but a coarse boundary resets lastFine
     * and draws no fine tick, and fine ticks go at slot centres labelled with the time of the
     * point itself rather than the period that ended.
     */
    private void draw2(Rectangle view, Renderer r, int coarseGranularity, DateFormat coarseFormat, int fineGranularity, DateFormat fineFormat, int tickGranularity, boolean addFineTicks)
    {
        Rectangle area = getArea();

        int lastDisplayed = findFirstVisiblePointForView(view);
        int firstDisplayed = findLastVisiblePointForView(view, times.length());

        TimeZone timeZone = TimeZone.getDefault();
        Calendar c = Calendar.getInstance(timeZone);

        Date d = new Date((long)times.get(lastDisplayed) * 1000);
        c.setTime(d);

        int lastCoarse = c.get(coarseGranularity);
        int lastFine = c.get(fineGranularity);
        float lastCoarseStart = view.getLeft();

        int start = lastDisplayed + 1;
        int end = firstDisplayed;

        float COARSE_LABEL_TOP = area.getBottom() - fontHeight - quarterFontHeight;
        float COARSE_TICK_TOP = area.getTop();
        float COARSE_TICK_BOTTOM = area.getBottom();

        float FINE_LABEL_TOP = area.getTop() + quarterFontHeight;
        float FINE_TICK_TOP = area.getTop();
        float FINE_TICK_BOTTOM = area.getTop() + halfFontHeight;

        for (int i = start; i <= end; ++i)
        {
            long secondsSinceEpoch = (long)times.get(i);
            // Called with 60, so only timestamps on whole minutes are examined.
            if (secondsSinceEpoch%tickGranularity == 0)
            {
                Date tempDate = new Date(secondsSinceEpoch * 1000);
                c.setTime(tempDate);

                int coarse = c.get(coarseGranularity);
                int fine   = c.get(fineGranularity);
                if (coarse != lastCoarse)
                {
                    float x = (i * getStep()) + area.getLeft();

                    r.drawLine(x, COARSE_TICK_TOP, x, COARSE_TICK_BOTTOM);

                    addCoarseTickLocation(x);

                    float temp = x;

                    float width = x - lastCoarseStart;

                    String label = coarseFormat.format(d);

                    if (width > getFont().getAdvance(label))
                    {
                        x = lastCoarseStart + (width/2);
                        drawLabel(r, label, x, COARSE_LABEL_TOP);
                    }

                    lastCoarseStart = temp;

                    lastCoarse = coarse;

                    lastFine = fine;
                }
                else if (fine != lastFine)
                {
                    float x = (i + 0.5f) * getStep() + area.getLeft();

                    r.drawLine(x, FINE_TICK_TOP, x, FINE_TICK_BOTTOM);
                    
                    if (addFineTicks)
                    {
                        addFineTickLocation(x);
                    }

                    d = tempDate;

                    lastFine = fine;

                    // Fine labels are drawn without checking that they fit; only coarse labels are
                    // width-checked.
                    String label = fineFormat.format(d);
                    
                    drawLabel(r, label, x, FINE_LABEL_TOP);
                }
            }
        }

        // Only the coarse period gets a trailing label; the last fine label was already drawn at
        // its tick.
        if (true)
        {
            float width = view.getRight() - lastCoarseStart;

            String label = coarseFormat.format(d);

            if (width > getFont().getAdvance(label))
            {
                float x = lastCoarseStart + (width/2);
                drawLabel(r, label, x, COARSE_LABEL_TOP);
            }
        }
    }

    /**
     * Year layout: every visible point is examined, a change of year draws a full-height tick, and
     * the ended year's label is centred between its boundaries when it fits.
     */
    private void drawYears(Rectangle view, Renderer r)
    {
        Rectangle area = getArea();

        int lastDisplayed = findFirstVisiblePointForView(view);
        int firstDisplayed = findLastVisiblePointForView(view, times.length());

        TimeZone timeZone = TimeZone.getDefault();
        Calendar c = Calendar.getInstance(timeZone);

        Date d = new Date((long)times.get(lastDisplayed) * 1000);
        c.setTime(d);

        int lastCoarse = c.get(Calendar.YEAR);
        float lastCoarseStart = view.getLeft();

        int start = lastDisplayed + 1;
        int end = firstDisplayed;

        // With no fine row, year labels are centred vertically in the area.
        float COARSE_LABEL_TOP = area.getTop() + (area.getHeight() - fontHeight)/2;
        float COARSE_TICK_TOP = area.getTop();
        float COARSE_TICK_BOTTOM = area.getBottom();

        for (int i = start; i <= end; ++i)
        {
            long secondsSinceEpoch = (long)times.get(i);
            {
                Date tempDate = new Date(secondsSinceEpoch * 1000);
                c.setTime(tempDate);

                int coarse = c.get(Calendar.YEAR);
                if (coarse != lastCoarse)
                {
                    float x = (i * getStep()) + area.getLeft();

                    r.drawLine(x, COARSE_TICK_TOP, x, COARSE_TICK_BOTTOM);

                    addCoarseTickLocation(x);

                    float temp = x;

                    float width = x - lastCoarseStart;

                    String label = yearDateFormat.format(d);

                    if (width > getFont().getAdvance(label))
                    {
                        x = lastCoarseStart + (width/2);
                        drawLabel(r, label, x, COARSE_LABEL_TOP);
                    }

                    lastCoarseStart = temp;

                    lastCoarse = coarse;

                    // d moves only at year changes, so it holds the first visible point of the
                    // year now running, which the next label names.
                    d = tempDate;
                }
            }
        }

        if (true)
        {
            float width = view.getRight() - lastCoarseStart;

            String label = yearDateFormat.format(d);

            if (width > getFont().getAdvance(label))
            {
                float x = lastCoarseStart + (width/2);
                drawLabel(r, label, x, COARSE_LABEL_TOP);
            }
        }
    }

	/**
	 * Centres the text horizontally on labelX; labelY is the label's top, and the baseline is
	 * placed a full font height below it.
	 */
	private void drawLabel(Renderer r, String what, float labelX, float labelY)
	{
		Font font = getFont();

        float widthDiv2 = font.getAdvance(what)/2;
		float labelInView = labelX - widthDiv2;

        float textX = labelInView;
        float textY = labelY + fontHeight;

		r.drawString(what, textX, textY);
	}

    @Override
	public double getMinimum()
    {
		return 0;
	}

    @Override
    public double getMaximum()
    {
		return 3;
	}

    @Override
    public double getRange()
    {
		return 4;
	}

    @Override
	protected double[] getTicks()
    {
		return null;
	}

    @Override
	protected String[] getLabels()
    {
		return null;
	}

    /**
     * Width of one point's slot: area width over the number of points, e.g. 320 px for 160 points
     * gives 2 px. Falls back to 1 while the area or series is null.
     */
    protected float getStep()
    {
        Rectangle area = getArea();

        if ((area != null) && (times != null))
        {
            return area.getWidth()/times.length();
        }

        return 1;
    }

    /**
     * Index of the point at the view's left edge, moved back one for slack and clamped to 0; e.g.
     * area left 0, view left 100 and step 2 give 49.
     */
    protected int findFirstVisiblePointForView(Rectangle view)
    {
        Rectangle area = getArea();
        float step = getStep();
        
        int result = (int)((view.getLeft() - area.getLeft())/step) - 1;
        if (result < 0)
        {
            result = 0;
        }
        return result;
    }

    /**
     * Index at the view's right edge plus one, clamped to length - 1; with the same step a view
     * right of 300 gives 151.
     */
    protected int findLastVisiblePointForView(Rectangle view, int length)
    {
        Rectangle area = getArea();
        float step = getStep();
        
        int result = (int)((view.getRight() - area.getLeft())/step) + 1;
        if (result > (length - 1))
        {
            result = length - 1;
        }
        return result;
    }
}
