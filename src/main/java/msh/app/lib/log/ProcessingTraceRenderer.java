/*
 * Renders a message processing trace as text, one line per entry in list order with number,
 * timestamp, type name and value, then the milliseconds between the first and the last entry's
 * dates.
 */
package msh.app.lib.log;

import java.util.Date;
import java.util.Objects;

import msh.app.lib.log.iface.EnumProcessingTraceType;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.helpers.DateHelper;

public final class ProcessingTraceRenderer {

	private ProcessingTraceRenderer() {
	}

	public static String render(IMessageProcessingTrace processingTrace) {
		// A null trace or a null entry list yields an empty string instead of an exception.
		if (Objects.isNull(processingTrace) || Objects.isNull(processingTrace.getEntries())) {
			return "";
		}

		var entries = processingTrace.getEntries();
		var result = new StringBuilder();
		Date startDate = null;
		Date endDate = null;

		for (int i = 0; i < entries.size(); i++) {
			var entry = entries.get(i);
			Date currentDate = entry.getDate();

			if (i == 0) {
				startDate = currentDate;
			}

			if (i == entries.size() - 1) {
				endDate = currentDate;
			}

			String traceType = typeName(entry.getType());
			String traceValue = entry.getValue();
			String traceDate = DateHelper.getDateFormat(currentDate, "MM/dd/yyyy HH:mm:ss.SSS");

			result.append(entry.getNumber()).append(". ").append(traceDate).append(" ").append(traceType)
					.append(": ").append(traceValue).append("\n");

		}
		// Example: a first entry at 10:00:00.000 and a last at 10:00:01.250 give "time: 1250 ms";
		// a single entry gives 0, and an empty list leaves the time line out.
		if (Objects.nonNull(startDate) && Objects.nonNull(endDate)) {
			long time = endDate.getTime() - startDate.getTime();
			result.append("time: ").append(time).append(" ms");
		}

		return result.toString();

	}

	private static String typeName(EnumProcessingTraceType type) {
		// A null type prints as info.
		return Objects.isNull(type) ? "info" : type.name();
	}

}
