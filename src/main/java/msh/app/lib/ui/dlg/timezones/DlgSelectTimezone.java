/*
 * A time-zone picker built on DlgSelectEntry. The list is filled once from TimeZonesService, with
 * the zone id as the key and the id plus its offset as the label. The typed search matches that
 * label, so an offset text can be searched for too.
 */
package msh.app.lib.ui.dlg.timezones;

import javax.swing.JFrame;

import msh.app.lib.timezone.TimeZonesService;
import msh.app.lib.ui.dlg.usersproperties.DlgSelectEntry;
import msh.lib.base.iface.IContext;

/**
 * Dialog allowing to search and select a time zone.
 */
public class DlgSelectTimezone extends DlgSelectEntry<TimezoneRepresentation> {
	private static final long serialVersionUID = 1L;

	public DlgSelectTimezone(JFrame owner, IContext context) {
		super(owner, context, "Select Time Zone", "Time zones:",
				TimeZonesService.getAllTimeZones().stream().map(TimezoneRepresentation::from).toList(),
				TimezoneRepresentation::timeZoneId, TimezoneRepresentation::toString);
	}

	public void setSelectedTimeZone(TimezoneRepresentation timeZone) {
		// A null zone selects nothing and leaves the current selection as it is. An id is matched
		// case-insensitively against the rows that are shown.
		setSelectedEntry(timeZone == null ? null : timeZone.timeZoneId());
	}

	public TimezoneRepresentation getSelectedTimeZone() {
		return getSelectedEntry();
	}
}
