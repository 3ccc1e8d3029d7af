/*
 * Stores a time-range requirement as a "time-range" element with an active flag, start and end
 * dates in MM/dd/yyyy, an all-day flag, start and end times in HH:mm, and a pattern attribute. The
 * pattern is either "false", meaning no repeat pattern, or a comma-separated list of lower-case
 * weekday names for a daily pattern. parse rebuilds the description through TimeRangeReqDesc's
 * builder. createElement writes every attribute with the same formats parse expects.
 */
package msh.app.lib.xml.req;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;

import msh.app.lib.TimeRangePattern;
import msh.app.lib.WeekDays;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TimeRangeReqDescXml implements IReqDescXml {

	public static final String AUTO_TIMERANGE_NODE_NAME = "time-range";

	public static final String AUTO_TIMERANGE_ACTIVE_ATTR = "active";
	public static final String AUTO_TIMERANGE_FROM_ATTR = "from";
	public static final String AUTO_TIMERANGE_TO_ATTR = "to";
	public static final String AUTO_TIMERANGE_ALL_DAY_ATTR = "all-day";
	public static final String AUTO_TIMERANGE_HOUR_FROM_ATTR = "time-from";
	public static final String AUTO_TIMERANGE_HOUR_TO_ATTR = "time-to";
	public static final String AUTO_TIMERANGE_PATTERN_ATTR = "pattern";
	
	public static final String BOOL_TRUE = "true";
	public static final String BOOL_FALSE = "false";
	public static final String DATE_FORMAT = "MM/dd/yyyy";
	public static final String TIME_FORMAT = "HH:mm";
	
	/**
	 * Builds the day list in Sunday-to-Saturday order with a comma after every day, so {MONDAY,
	 * FRIDAY} gives "monday,friday,", and an empty set gives "". The caller removes the trailing
	 * comma.
	 */
	private static String getDaysAsStringWithSeparator(TimeRangeReqDesc desc) {
		StringBuilder days = new StringBuilder();
		EnumSet<WeekDays> weekDays = desc.getWeekDays();
		
		if (weekDays.contains(WeekDays.SUNDAY))
			days.append("sunday,");
		if (weekDays.contains(WeekDays.MONDAY))
			days.append("monday,");
		if (weekDays.contains(WeekDays.TUESDAY))
			days.append("tuesday,");
		if (weekDays.contains(WeekDays.WEDNESDAY))
			days.append("wednesday,");
		if (weekDays.contains(WeekDays.THURSDAY))
			days.append("thursday,");
		if (weekDays.contains(WeekDays.FRIDAY))
			days.append("friday,");
		if (weekDays.contains(WeekDays.SATURDAY))
			days.append("saturday,");
		
		return days.toString();
	}
	
	@Override
	public String getNodeName() {
		return AUTO_TIMERANGE_NODE_NAME;
	}

	@Override
	public IReqDesc parse(Element el) {
		// The comparison ignores case, so "TRUE" or "True" enables the range; any other value,
		// including a missing attribute, gives false.
		boolean timeRangeEnabled = StringHelper.equalsIgnoreCase(el.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_ACTIVE_ATTR), TimeRangeReqDescXml.BOOL_TRUE);
		
		DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(TimeRangeReqDescXml.DATE_FORMAT);
		// LocalDate.parse throws DateTimeParseException when the attribute is missing or does not
		// match MM/dd/yyyy, and the pattern requires two-digit month and day fields.
		LocalDate dateFrom = LocalDate.parse(el.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_FROM_ATTR), dateFormatter);
		LocalDate dateTo = LocalDate.parse(el.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_TO_ATTR), dateFormatter);
		
		DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern(TimeRangeReqDescXml.TIME_FORMAT);
		// HH:mm is a 24-hour clock with two-digit fields, so "09:30" parses while "9:30" throws
		// DateTimeParseException.
		LocalTime timeFrom = LocalTime.parse(el.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_HOUR_FROM_ATTR), timeFormatter);
		LocalTime timeTo = LocalTime.parse(el.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_HOUR_TO_ATTR), timeFormatter);
		
		boolean allDay = StringHelper.equalsIgnoreCase(el.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_ALL_DAY_ATTR), TimeRangeReqDescXml.BOOL_TRUE);

		String patternXml = el.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_PATTERN_ATTR);
		// Only the literal "false", in any case, means no pattern; any other value, including an
		// empty or missing attribute, is treated as DAILY.
		boolean noPattern = StringHelper.equalsIgnoreCase(patternXml, TimeRangeReqDescXml.BOOL_FALSE);
		
		TimeRangePattern pattern = noPattern ? TimeRangePattern.NO : TimeRangePattern.DAILY;

		EnumSet<WeekDays> weekDays = EnumSet.<WeekDays>noneOf(WeekDays.class);
		// Days are found by substring search, so order and separators do not matter:
		// "friday,monday" yields MONDAY and FRIDAY. Unknown words are ignored, and an empty
		// attribute yields DAILY with no days.
		if (!noPattern) {
			if (patternXml.contains("monday"))
				weekDays.add(WeekDays.MONDAY);
			if (patternXml.contains("tuesday"))
				weekDays.add(WeekDays.TUESDAY);
			if (patternXml.contains("wednesday"))
				weekDays.add(WeekDays.WEDNESDAY);
			if (patternXml.contains("thursday"))
				weekDays.add(WeekDays.THURSDAY);
			if (patternXml.contains("friday"))
				weekDays.add(WeekDays.FRIDAY);
			if (patternXml.contains("saturday"))
				weekDays.add(WeekDays.SATURDAY);
			if (patternXml.contains("sunday"))
				weekDays.add(WeekDays.SUNDAY);
		}

		return TimeRangeReqDesc
					.builder()
					.timeRangeEnabled(timeRangeEnabled)
					.dateFrom(dateFrom)
					.dateTo(dateTo)
					.allDay(allDay)
					.timeFrom(timeFrom)
					.timeTo(timeTo)
					.pattern(pattern)
					.weekDays(weekDays)
					.build()
				;
	}

	@Override
	public Element createElement(Document doc, IReqDesc reqDesc) {
		if (reqDesc instanceof TimeRangeReqDesc) {
			TimeRangeReqDesc desc = (TimeRangeReqDesc)reqDesc;
			
			Element elem = doc.createElement(TimeRangeReqDescXml.AUTO_TIMERANGE_NODE_NAME);
			
			elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_ACTIVE_ATTR, desc.isTimeRangeEnabled() ? TimeRangeReqDescXml.BOOL_TRUE : TimeRangeReqDescXml.BOOL_FALSE);
			// The same DATE_FORMAT and TIME_FORMAT patterns used by parse are applied here, so the
			// written dates and times read back to the same values.
			elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_FROM_ATTR, DateTimeFormatter.ofPattern(TimeRangeReqDescXml.DATE_FORMAT).format(desc.getDateFrom()));
			elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_TO_ATTR, DateTimeFormatter.ofPattern(TimeRangeReqDescXml.DATE_FORMAT).format(desc.getDateTo()));
			elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_ALL_DAY_ATTR, desc.isAllDay() ? TimeRangeReqDescXml.BOOL_TRUE : TimeRangeReqDescXml.BOOL_FALSE);
			elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_HOUR_FROM_ATTR, DateTimeFormatter.ofPattern(TimeRangeReqDescXml.TIME_FORMAT).format(desc.getTimeFrom()));
			elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_HOUR_TO_ATTR, DateTimeFormatter.ofPattern(TimeRangeReqDescXml.TIME_FORMAT).format(desc.getTimeTo()));
			
			// For DAILY, the day list is written after StringHelper.trimRight removes its trailing
			// comma. When no days are selected this writes an empty string, which parse reads as
			// DAILY with no days.
			switch (desc.getPattern()) {
				case DAILY: {
					String days = getDaysAsStringWithSeparator(desc);
					elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_PATTERN_ATTR, StringHelper.trimRight(days, ","));
					break;
				}
				// Every pattern other than DAILY is written as "false", which parse turns into
				// TimeRangePattern.NO.
				default: {
					// set to false
					elem.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_PATTERN_ATTR, TimeRangeReqDescXml.BOOL_FALSE);
					break;
				}
			}
			
			return elem;
		}
		
		// Null tells the caller that the description is not a TimeRangeReqDesc.
		return null;
	}

}
