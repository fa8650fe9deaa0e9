/*
 * Turns loaded rows into timeline data and keeps the zoom state. onRowsLoaded groups dated rows by
 * category into one-key dictionaries and tracks the earliest start and latest end. refreshSections
 * then cuts that range into sections at the group granularity, each holding slot start times at
 * the slot granularity and the events that begin inside it, and asks the view to redraw.
 * onBeforeCreate reads the properties every later step relies on, and createBody must have made
 * the view before any refresh. zoomIn and zoomOut only change the two granularities, and the view
 * rebuilds afterwards.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

import android.view.View;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.AbstractListField;
import com.pelrizo.more.channel.javaandroid.fields.calendar.CalendarUtil;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.rules.Order;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;

public class TimelineField extends AbstractListField {

    /**
     * Patterns for formatLabel: full dates for day and week sections, an upper-cased short month
     * and year for month sections, and the year alone for year sections; hour, day or month
     * numbers for slots.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String MONTH_YEAR_FORMAT = "MMM yy";
    private static final String YEAR_FORMAT = "yyyy";
    private static final String HOUR_FORMAT = "HH";
    private static final String DAY_FORMAT = "dd";
    private static final String MONTH_FORMAT = "MM";

    /**
     * Row keys taken from the startDate and endDate properties. Rows missing either value are
     * skipped, and if either key is unset, onRowsLoaded builds nothing.
     */
    private String startDateField;
    private String endDateField;
    /**
     * Row key whose value names an event's category.
     */
    private String categoryField;
    private FieldControl categoryLookup;

    /**
     * Slot step and section step. TimelineView reads both too, so a change, such as one made by
     * zoomIn or zoomOut, only shows after refreshSections.
     */
    public TimelineGranularity granularity;
    public TimelineGroupGranularity groupGranularity;
    /**
     * Decides which weekday weekDays treats as the first; it is Monday unless the property is
     * exactly sunday.
     */
    private TimelineFirstWeekDay firstWeekDay;

    /**
     * Set by createBody; refreshSections redraws through it.
     */
    private TimelineView view;

    /**
     * Each group is a Dictionary2 with one key, a category, mapped to a LinkedHashSet of its
     * events. sections is replaced by refreshSections.
     */
    public Sequence groups;
    public Sequence sections;
    /**
     * minDate comes from the first dated row's start and maxDate from the latest end.
     */
    private DateTime minDate;
    /**
     * Both stay null while no row has both dates, which keeps onRowsLoaded from refreshing.
     */
    private DateTime maxDate;

    public TimelineField() {
    }

    /**
     * Start of the step after slot. With group true, it adds whole days, weeks, months or years to
     * a section start. Otherwise it rebuilds the time at the next hour, day, week or month step
     * and drops the smaller units: an hour slot at 10:30 steps to 11:00, and a month slot on the
     * 17th steps to the 1st of the next month. Only hour, day, week and month have a slot step;
     * any other slot granularity leaves ret null.
     */
    private DateTime nextSlot(DateTime slot, boolean group) {
        DateTime ret = null;
        if (group) {
            if (groupGranularity == TimelineGroupGranularity.timelineGroupGranularityDay) {
                ret = slot.addDays(1);
            } else if (groupGranularity == TimelineGroupGranularity.timelineGroupGranularityWeek) {
                ret = slot.addDays(7);
            } else if (groupGranularity == TimelineGroupGranularity.timelineGroupGranularityMonth) {
                ret = slot.addMonths(1);
            } else if (groupGranularity == TimelineGroupGranularity.timelineGroupGranularityYear) {
                ret = slot.addYears(1);
            }
        } else {
            if (granularity == TimelineGranularity.timelineGranularityHour) {
                ret = new DateTime(slot.year(), slot.month(), slot.day(), slot.hour() + 1, 0, 0);
            } else if (granularity == TimelineGranularity.timelineGranularityDay) {
                ret = new DateTime(slot.year(), slot.month(), slot.day() + 1);
            } else if (granularity == TimelineGranularity.timelineGranularityWeek) {
                ret = new DateTime(slot.year(), slot.month(), slot.day() + 7);
            } else if (granularity == TimelineGranularity.timelineGranularityMonth) {
                ret = new DateTime(slot.year(), slot.month() + 1, 1);
            }
        }
        return ret;
    }

    /**
     * Walks from firstStart to lastEnd one group step at a time and makes a section per step, with
     * slots running from its start up to endOfPeriod. It then files every event of every group
     * under the section that contains its start, testing both ends inclusively. An event is listed
     * only where it starts, even if it runs past that section's end.
     */
    private Sequence buildSections() {
        // Empties the previous list. The local below shadows the field, and refreshSections stores
        // the result back into it.
        if(sections!=null) {
            sections.clear();
        }
        Sequence sections = new ArrayList();
        DateTime start1 = firstStart();
        DateTime end1 = lastEnd();
        // Example with month groups: a minDate on the 17th gives a first start on the 1st, and
        // each pass adds one month until the start passes the end of maxDate's month.
        for (DateTime start2 = start1; start2.compareTo(end1) <= 0; start2 = nextSlot(start2, true)) {
            DateTime end2 = endOfPeriod(start2);
            TimelineSection section = new TimelineSection();
            section.start = start2;
            section.end = end2;
            // The last slot kept is the last start not after section.end, so day slots in a month
            // section give one slot for each day of that month.
            for (DateTime slot = start2; slot.compareTo(section.end) <= 0; slot = nextSlot(slot, false)) {
                section.slots.add(slot);
            }
            // Collect the events that start inside this section
            for (int i = 0; i < groups.count(); i++) {
                Dictionary2 group = (Dictionary2) groups.get(i);
                Enumeration it = group.keys();
                while (it.hasMoreElements()) {
                    Object key = it.nextElement();
                    LinkedHashSet<TimelineEvent> values = (LinkedHashSet<TimelineEvent>) group.get(key);
                    for (TimelineEvent event : values) {
                        if (event.start.compareTo(section.start) >= 0 && event.start.compareTo(section.end) <= 0) {

                            section.events.add(event);
                        }
                    }
                }
            }
            sections.add(section);
        }
        return sections;
    }

    /**
     * Snaps minDate down to the start of its group period to give the first section start. minDate
     * must already be set, as onRowsLoaded ensures before refreshing.
     */
    private DateTime firstStart() {
        DateTime start = null;
        if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityDay)) {
            start = startOfDay(minDate);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityWeek)) {
            start = startOfWeek(minDate);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityMonth)) {
            start = startOfMonth(minDate);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityYear)) {
            start = startOfYear(minDate);
        }
        return start;
    }

    /**
     * Snaps maxDate up to the end of its group period, which bounds the section loop in
     * buildSections.
     */
    private DateTime lastEnd() {
        DateTime end = null;
        if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityDay)) {
            end = endOfDay(maxDate);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityWeek)) {
            end = endOfWeek(maxDate);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityMonth)) {
            end = endOfMonth(maxDate);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityYear)) {
            end = endOfYear(maxDate);
        }
        return end;
    }

    /**
     * Last moment of the section that begins at start, chosen by group granularity, so a section
     * ends where the next group step begins; week slots run up to now.
     */
    private DateTime endOfPeriod(DateTime start) {
        DateTime end;
        if (granularity.equals(TimelineGranularity.timelineGranularityWeek)) {
            end = DateTime.now();
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityDay)) {
            end = endOfDay(start);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityWeek)) {
            end = endOfWeek(start);
        } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityMonth)) {
            end = endOfMonth(start);
        } else {
            end = endOfYear(start);
        }
        return end;
    }

    /**
     * The startOf helpers rebuild the date from its year, month and day parts, dropping the time
     * and, for month and year, the smaller date parts.
     */
    private DateTime startOfDay(DateTime date) {
        return new DateTime(date.year(), date.month(), date.day());
    }

    private DateTime startOfMonth(DateTime date) {
        return new DateTime(date.year(), date.month(), 1);
    }

    private DateTime startOfYear(DateTime date) {
        return new DateTime(date.year(), 1, 1);
    }

    /**
     * First entry of weekDays parsed back into a DateTime, so the week start follows firstWeekDay.
     */
    private DateTime startOfWeek(DateTime date) {
        String[] dates = weekDays(date);
        return ValueUtils.toDateTime(dates[0]);
    }

    /**
     * Seventh entry of weekDays, parsed the same way.
     */
    private DateTime endOfWeek(DateTime date) {
        String[] dates = weekDays(date);
        return ValueUtils.toDateTime(dates[dates.length - 1]);
    }

    // The seven formatted dates of the week containing the given date
    private String[] weekDays(DateTime date) {
        // Calendar months are zero-based while DateTime months start at 1, hence month minus one.
        Calendar calendar = Calendar.getInstance();
        calendar.set(date.year(), date.month() - 1, date.day());
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 to Saturday 7, the same as TimelineFirstWeekDay values. With a
        // Monday start, a Wednesday (4) gives 2 - 4 = -2, and a Sunday (1) gives +1, which the
        // check turns into -6, back to the previous Monday.
        int offset = -day_of_week + firstWeekDay.value;
        if (offset > 0) {
            offset -= 7;
        }
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        String[] weekDays = new String[7];
        // Formats the week start and the six days after it, one day per step.
        for (int i = 0; i < 7; i++) {
            weekDays[i] = CalendarUtil.DATE_FORMATTER.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return weekDays;
    }

    /**
     * Last whole second of the day. endOfMonth and endOfYear use the same 23:59:59, so inclusive
     * compareTo checks take in the whole final day.
     */
    private DateTime endOfDay(DateTime date) {
        return new DateTime(date.year(), date.month(), date.day(), 23, 59, 59);
    }

    private DateTime endOfMonth(DateTime date) {
        // The month is passed zero-based, as in weekDays.
        int days = CalendarUtil.daysInMonth(date.month() - 1, date.year());
        return new DateTime(date.year(), date.month(), days, 23, 59, 59);
    }

    private DateTime endOfYear(DateTime date) {
        return new DateTime(date.year(), 12, 31, 23, 59, 59);
    }

    @Override
    public String getLabel() {
        return "timeline";
    }

    @Override
    protected Object createBody() {
        // Hands the caller the view's root layout rather than the view itself. blockSize comes
        // from the blockSize property in dp, falling back to BLOCK_SIZE, and is converted to
        // pixels for this screen.
        view = new TimelineView(getContext(), this);
        view.blockSize = UiHelper.dpToPxInt(ValueUtils.toInt(getProperty("blockSize"), view.BLOCK_SIZE), getContext());
        return view.getRootLayout();
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();

        startDateField = getProperty("startDate");
        endDateField = getProperty("endDate");
        categoryField = getProperty("category");

        String fieldKey = getProperty("categoryField");
        // When categoryField names a field found among fields, that field's codeField property
        // becomes the row key for categories.
        categoryLookup = findFieldByKey(fieldKey, fields);
        if (categoryLookup != null) {
            categoryField = categoryLookup.getProperty("codeField");
        }

        // Missing or unknown values fall back to hour slots and day sections.
        granularity = parseGranularity(getProperty("granularity"));
        groupGranularity = parseGroupGranularity(getProperty("groupGranularity"));

        String firstWeekDay_value = getProperty("firstWeekDay");
        // Only the exact lowercase text sunday picks a Sunday start.
        if (StringUtils.isNullOrEmpty(firstWeekDay_value) || !firstWeekDay_value.equals("sunday")) {
            firstWeekDay = TimelineFirstWeekDay.timelineFirstWeekDayMonday;
        } else {
            firstWeekDay = TimelineFirstWeekDay.timelineFirstWeekDaySunday;
        }

        // Groups start empty here and are rebuilt in onRowsLoaded.
        groups = new ArrayList();
    }

    @Override
    public QueryRules getFilter() {
        QueryRules filter = super.getFilter();
        if (!StringUtils.isNullOrEmpty(startDateField)) {
            // Sorting by start date lets onRowsLoaded take minDate from the first dated row. With
            // no start field, the filter stays as the parent built it.
            filter.add(new Order(startDateField, 0));
        }
        return filter;
    }

    @Override
    protected View createContentView() {
        // An empty placeholder; the timeline draws through the root layout that createBody
        // returns.
        return new View(getContext());
    }

    /**
     * Needs createBody to have set view and onRowsLoaded to have set minDate and maxDate, since
     * buildSections starts from them.
     */
    public void refreshSections() {
        sections = buildSections();
        view.refresh();
    }

    /**
     * Steps along the ladder hour/day, day/week, day/month, month/year (slot/section). Hour slots
     * move to day slots in week sections, day slots in week sections widen to month sections, and
     * any other day pairing moves to month slots in year sections. Month and week slots stay as
     * they are.
     */
    public void zoomIn() {
        if (granularity.equals(TimelineGranularity.timelineGranularityHour)) {
            granularity = TimelineGranularity.timelineGranularityDay;
            groupGranularity = TimelineGroupGranularity.timelineGroupGranularityWeek;
        } else if (granularity.equals(TimelineGranularity.timelineGranularityDay)) {
            if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityWeek)) {
                groupGranularity = TimelineGroupGranularity.timelineGroupGranularityMonth;
            } else {
                granularity = TimelineGranularity.timelineGranularityMonth;
                groupGranularity = TimelineGroupGranularity.timelineGroupGranularityYear;
            }
        }
    }

    /**
     * Reverse of zoomIn. Month slots go to day slots in month sections, day slots in month
     * sections narrow to week sections, and other day pairings drop to hour slots in day sections.
     * Hour and week slots are left unchanged.
     */
    public void zoomOut() {
        if (granularity.equals(TimelineGranularity.timelineGranularityMonth)) {
            granularity = TimelineGranularity.timelineGranularityDay;
            groupGranularity = TimelineGroupGranularity.timelineGroupGranularityMonth;
        } else if (granularity.equals(TimelineGranularity.timelineGranularityDay)) {
            if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityMonth)) {
                groupGranularity = TimelineGroupGranularity.timelineGroupGranularityWeek;
            } else {
                granularity = TimelineGranularity.timelineGranularityHour;
                groupGranularity = TimelineGroupGranularity.timelineGroupGranularityDay;
            }
        }
    }

    /**
     * Section titles (group true) follow the section step and slot labels follow the slot step.
     * Week slots have no case here, so their label stays null.
     */
    public String formatLabel(DateTime date, boolean group) {
        String label = null;
        if (group) {
            if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityDay)) {
                label = date.toString(DATE_FORMAT);
            } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityWeek)) {
                label = date.toString(DATE_FORMAT);
            } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityMonth)) {
                label = date.toString(MONTH_YEAR_FORMAT).toUpperCase(Locale.getDefault());
            } else if (groupGranularity.equals(TimelineGroupGranularity.timelineGroupGranularityYear)) {
                label = date.toString(YEAR_FORMAT);
            }
        } else {
            if (granularity.equals(TimelineGranularity.timelineGranularityHour)) {
                label = date.toString(HOUR_FORMAT);
            } else if (granularity.equals(TimelineGranularity.timelineGranularityDay)) {
                label = date.toString(DAY_FORMAT);
            } else if (granularity.equals(TimelineGranularity.timelineGranularityMonth)) {
                label = date.toString(MONTH_FORMAT);
            }
        }
        return label;
    }

    public TimelineGranularity parseGranularity(String value) {
        // Unmatched text, including year, keeps the hour default.
        TimelineGranularity granularity = TimelineGranularity.timelineGranularityHour;
        if (!StringUtils.isNullOrEmpty(value)) {
            if (value.equals(TimelineGranularity.timelineGranularityDay.value)) {
                granularity = TimelineGranularity.timelineGranularityDay;
            } else if (value.equals(TimelineGranularity.timelineGranularityWeek.value)) {
                granularity = TimelineGranularity.timelineGranularityWeek;
            } else if (value.equals(TimelineGranularity.timelineGranularityMonth.value)) {
                granularity = TimelineGranularity.timelineGranularityMonth;
            }
        }
        return granularity;
    }

    public TimelineGroupGranularity parseGroupGranularity(String value) {
        // Unmatched text keeps the day default.
        TimelineGroupGranularity granularity = TimelineGroupGranularity.timelineGroupGranularityDay;
        if (!StringUtils.isNullOrEmpty(value)) {
            if (value.equals(TimelineGroupGranularity.timelineGroupGranularityWeek.value)) {
                granularity = TimelineGroupGranularity.timelineGroupGranularityWeek;
            } else if (value.equals(TimelineGroupGranularity.timelineGroupGranularityMonth.value)) {
                granularity = TimelineGroupGranularity.timelineGroupGranularityMonth;
            } else if (value.equals(TimelineGroupGranularity.timelineGroupGranularityYear.value)) {
                granularity = TimelineGroupGranularity.timelineGroupGranularityYear;
            }
        }
        return granularity;
    }

    /**
     * Adds each dated row to its category group, then rebuilds sections and the view. Returns
     * early without refreshing when a date field is unset or there are no dated rows.
     */
    @Override
    protected void onRowsLoaded(Sequence rows) {
        super.onRowsLoaded(rows);
        // rows holds every row loaded so far, so the groups and the start are built anew on each
        // load (a filter or refresh would otherwise keep the rows it dropped).
        groups = new ArrayList();
        minDate = null;
        maxDate = null;

        // groups is already empty at this point, but nothing is redrawn.
        if (StringUtils.isNullOrEmpty(startDateField) || StringUtils.isNullOrEmpty(endDateField)) {
            return;
        }
        if (rows == null || rows.count() == 0) {
            return;
        }

        for (int i = 0; i < rows.count(); i++) {
            Dictionary2 row = (Dictionary2) rows.get(i);
            String startDate = (String) row.get(startDateField);
            String endDate = (String) row.get(endDateField);
            // Rows lacking either date add no event and create no group.
            if (!StringUtils.isNullOrEmpty(startDate) && !StringUtils.isNullOrEmpty(endDate)) {
                // Rows that share a category share a group and so share a display row.
                String category = (String) row.get(categoryField);
                int index = 0;
                LinkedHashSet values = null;
                boolean found = false;
                // Find the group holding this category, or create it
                for (int j = 0; j < groups.count(); j++) {
                    Dictionary2 group = (Dictionary2) groups.get(j);
                    Enumeration it = group.keys();
                    while (it.hasMoreElements()) {
                        String key = (String) it.nextElement();
                        // Each group has one key, so a match ends both loops; index records which
                        // group it was and later becomes the event's row.
                        if (key.equals(category)) {
                            values = (LinkedHashSet) group.get(category);
                            index = j;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (!found) {
                    // A new category gets the next row index, so rows follow the order in which
                    // categories first appear in start order.
                    index = groups.count();
                    values = new LinkedHashSet();
                    // A single-entry Hashtable keeps the one-key group shape that buildSections
                    // and TimelineView iterate.
                    Dictionary2 group = new Hashtable();
                    group.put(category, values);
                    groups.add(group);
                }
                TimelineEvent event = new TimelineEvent();
                event.start = DateTime.parse(startDate);
                event.end = DateTime.parse(endDate);
                event.category = category;
                // code comes from the fixed row key code, not from a property.
                event.code = (String) row.get("code");
                event.row = index;
                // The set keeps insertion order, and TimelineEvent has no equals override, so
                // every new event is kept.
                values.add(event);

                // Rows come ordered by start, so minDate is the start of the first dated row.
                // maxDate is the latest end of all dated rows.
                if (minDate == null) {
                    minDate = event.start;
                }
                if (maxDate == null || event.end.compareTo(maxDate) > 0) {
                    maxDate = event.end;
                }
            }
        }
        // minDate stays null when no row had both dates, so sections are built only when at least
        // one event exists.
        if (minDate != null) {
            refreshSections();
        }
    }
}
