/*
 * Dialog panel for editing a time-range request: an optional date range, an hour range that is
 * switched off by "All day", and either no pattern or a daily pattern limited to chosen weekdays.
 * The constructor builds three sub-panels under nested GroupLayouts, loads the incoming
 * TimeRangeReqDesc into the widgets with setTimeRangeDesc, and ends by syncing which controls are
 * enabled. Every checkbox and radio that gates other controls calls updateControlsState through
 * its action listener, so the enabled state follows each click and the owner is notified through
 * fireUpdateControlsEvent. getDesc reads the widgets back into a new TimeRangeReqDesc through its
 * builder. Conversions between java.util.Date and LocalDate or LocalTime use the system default
 * time zone in both directions, so a value round-trips unchanged on the same machine.
 */
package msh.app.lib.ui.panel.req;

import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerDateModel;

import msh.app.lib.TimeRangePattern;
import msh.app.lib.WeekDays;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.ui.DescPanelEvent;
import msh.app.lib.ui.panel.AbstractDescPanel;
import msh.lib.base.iface.IContext;
import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class PanelReqTimeRangeEx extends AbstractDescPanel<IReqDesc> {

	private static final long serialVersionUID = -5572248103229023132L;
	/**
	 * Holds the "No pattern" and "Daily pattern" radios so that selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup;
	private JCheckBox wndCheckBoxTimeRange;
	private JDateChooser wndDateFrom;
	private JDateChooser wndDateTo;
	private JCheckBox wndCheckBoxAllDay;
	private JSpinner wndHourFrom;
	private JSpinner wndHourTo;
	private JRadioButton wndRadioNoPattern;
	private JRadioButton wndRadioDailyPattern;
	private JCheckBox wndCheckBoxSunday;
	private JCheckBox wndCheckBoxMonday;
	private JCheckBox wndCheckBoxTuesday;
	private JCheckBox wndCheckBoxWednesday;
	private JCheckBox wndCheckBoxThursday;
	private JCheckBox wndCheckBoxFriday;
	private JCheckBox wndCheckBoxSaturday;
	private IContext context;
	private final OnlineHelpUrl onlineHelpUrl;

	/**
	 * Create the panel.
	 */
	public PanelReqTimeRangeEx(IContext context, TimeRangeReqDesc desc, OnlineHelpUrl onlineHelpUrl) {
		this.buttonGroup = new ButtonGroup();
		this.context = context;
		this.onlineHelpUrl = onlineHelpUrl;

		setMinimumSize(new Dimension(250, 250));

		JPanel panelHours = new JPanel();

		JPanel panelDates = new JPanel();

		JPanel panelPatterns = new JPanel();
		// The dates panel (247 px) and the hours panel (156 px) sit side by side with an 18 px
		// gap, and the 421 px patterns panel sits below them.
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.LEADING).addGroup(
				groupLayout.createSequentialGroup().addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
								.addGroup(groupLayout.createSequentialGroup()
										.addComponent(panelDates, GroupLayout.PREFERRED_SIZE, 247,
												GroupLayout.PREFERRED_SIZE)
										.addGap(18)
										.addComponent(panelHours, GroupLayout.PREFERRED_SIZE, 156,
												GroupLayout.PREFERRED_SIZE))
								.addComponent(panelPatterns, GroupLayout.PREFERRED_SIZE, 421,
										GroupLayout.PREFERRED_SIZE))
						.addContainerGap(19, Short.MAX_VALUE)));
		// The parallel group is built with resizable set to false, and the hours panel is given
		// 0..MAX, so it stretches to the row height set by the 106 px dates panel.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup().addContainerGap()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
										.addComponent(panelHours, 0, 0, Short.MAX_VALUE)
										.addComponent(panelDates, GroupLayout.PREFERRED_SIZE, 106,
												GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(ComponentPlacement.UNRELATED)
								.addComponent(panelPatterns, GroupLayout.PREFERRED_SIZE, 132,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap(45, Short.MAX_VALUE)));

		wndRadioNoPattern = new JRadioButton("No pattern"); //$NON-NLS-1$
		// This is only the starting state; setTimeRangeDesc later overwrites it from the request.
		wndRadioNoPattern.setSelected(true);
		// Switching the pattern must enable or disable the weekday checkboxes at once, so both
		// radios call updateControlsState.
		wndRadioNoPattern.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateControlsState();
			}

		});
		buttonGroup.add(wndRadioNoPattern);

		wndRadioDailyPattern = new JRadioButton("Daily pattern"); //$NON-NLS-1$
		wndRadioDailyPattern.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateControlsState();
			}

		});
		buttonGroup.add(wndRadioDailyPattern);

		JPanel panelWeekDays = new JPanel();
		// The cast holds because a new JPanel starts with a FlowLayout, and left alignment makes
		// the weekday boxes wrap from the left edge.
		FlowLayout flowLayout = (FlowLayout) panelWeekDays.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		GroupLayout gl_panelPatterns = new GroupLayout(panelPatterns);
		// The weekday row is indented 32 px so it reads as belonging to the "Daily pattern" radio
		// above it.
		gl_panelPatterns.setHorizontalGroup(gl_panelPatterns.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_panelPatterns.createSequentialGroup()
						.addGroup(gl_panelPatterns.createParallelGroup(Alignment.LEADING)
								.addGroup(gl_panelPatterns.createSequentialGroup().addGap(32).addComponent(panelWeekDays,
										GroupLayout.PREFERRED_SIZE, 377, Short.MAX_VALUE))
								.addGroup(
										gl_panelPatterns
												.createSequentialGroup().addContainerGap().addGroup(gl_panelPatterns
														.createParallelGroup(Alignment.LEADING)
														.addComponent(wndRadioNoPattern).addComponent(
																wndRadioDailyPattern))))
						.addContainerGap()));
		gl_panelPatterns.setVerticalGroup(gl_panelPatterns.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_panelPatterns.createSequentialGroup().addContainerGap().addComponent(wndRadioNoPattern)
						.addPreferredGap(ComponentPlacement.RELATED).addComponent(wndRadioDailyPattern)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(panelWeekDays, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(80, Short.MAX_VALUE)));

		// The checkboxes are added Sunday first, so the row shows the week starting on Sunday,
		// whatever order the code checks them in elsewhere.
		wndCheckBoxSunday = new JCheckBox("Sunday"); //$NON-NLS-1$
		panelWeekDays.add(wndCheckBoxSunday);

		wndCheckBoxMonday = new JCheckBox("Monday"); //$NON-NLS-1$
		panelWeekDays.add(wndCheckBoxMonday);

		wndCheckBoxTuesday = new JCheckBox("Tuesday"); //$NON-NLS-1$
		panelWeekDays.add(wndCheckBoxTuesday);

		wndCheckBoxWednesday = new JCheckBox("Wednesday"); //$NON-NLS-1$
		panelWeekDays.add(wndCheckBoxWednesday);

		wndCheckBoxThursday = new JCheckBox("Thursday"); //$NON-NLS-1$
		panelWeekDays.add(wndCheckBoxThursday);

		wndCheckBoxFriday = new JCheckBox("Friday"); //$NON-NLS-1$
		panelWeekDays.add(wndCheckBoxFriday);

		wndCheckBoxSaturday = new JCheckBox("Saturday"); //$NON-NLS-1$
		panelWeekDays.add(wndCheckBoxSaturday);
		panelPatterns.setLayout(gl_panelPatterns);

		// This box gates both date choosers, and its listener makes that take effect immediately.
		wndCheckBoxTimeRange = new JCheckBox("Enable time range"); //$NON-NLS-1$
		wndCheckBoxTimeRange.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateControlsState();
			}

		});

		JLabel lblDateFrom = new JLabel("From:"); //$NON-NLS-1$

		wndDateFrom = new JDateChooser();

		JLabel lblTo = new JLabel("To:"); //$NON-NLS-1$

		wndDateTo = new JDateChooser();
		GroupLayout layoutDateFrame = new GroupLayout(panelDates);
		layoutDateFrame.setHorizontalGroup(layoutDateFrame.createParallelGroup(Alignment.LEADING)
				.addGroup(layoutDateFrame.createSequentialGroup().addContainerGap()
						.addGroup(layoutDateFrame.createParallelGroup(Alignment.LEADING)
								.addComponent(wndCheckBoxTimeRange).addGroup(
										layoutDateFrame.createSequentialGroup().addGap(21)
												.addGroup(layoutDateFrame.createParallelGroup(Alignment.TRAILING)
														.addComponent(lblDateFrom).addComponent(lblTo))
												.addPreferredGap(ComponentPlacement.RELATED)
												.addGroup(layoutDateFrame.createParallelGroup(Alignment.LEADING)
														.addComponent(wndDateTo, GroupLayout.DEFAULT_SIZE, 158,
																Short.MAX_VALUE)
														.addComponent(wndDateFrom, GroupLayout.DEFAULT_SIZE, 158,
																Short.MAX_VALUE))))
						.addContainerGap()));
		layoutDateFrame.setVerticalGroup(layoutDateFrame.createParallelGroup(Alignment.LEADING).addGroup(
				layoutDateFrame.createSequentialGroup().addContainerGap().addComponent(wndCheckBoxTimeRange)
						.addGroup(layoutDateFrame.createParallelGroup(Alignment.LEADING)
								.addGroup(layoutDateFrame.createSequentialGroup().addGap(12).addComponent(lblDateFrom))
								.addGroup(layoutDateFrame.createSequentialGroup().addGap(8)
										.addComponent(wndDateFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)))
						.addGap(12)
						.addGroup(layoutDateFrame.createParallelGroup(Alignment.TRAILING)
								.addComponent(wndDateTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(lblTo))
						.addContainerGap(17, Short.MAX_VALUE)));
		panelDates.setLayout(layoutDateFrame);

		// "All day" starts ticked, which disables the hour spinners until setTimeRangeDesc applies
		// the request's own value.
		wndCheckBoxAllDay = new JCheckBox("All day"); //$NON-NLS-1$
		wndCheckBoxAllDay.setSelected(true);
		wndCheckBoxAllDay.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateControlsState();
			}

		});

		JLabel lblHourFrom = new JLabel("From:"); //$NON-NLS-1$

		wndHourFrom = new JSpinner();
		// The model has no minimum or maximum, and Calendar.HOUR makes each arrow click step one
		// hour. The HH:mm editor shows only the time of day, and the initial Date is replaced when
		// setTimeRangeDesc runs.
		wndHourFrom.setModel(new SpinnerDateModel(new Date(1329778800000L), null, null, Calendar.HOUR));
		wndHourFrom.setEditor(new DateEditor(wndHourFrom, "HH:mm")); //$NON-NLS-1$

		JLabel lblHourTo = new JLabel("To:"); //$NON-NLS-1$

		wndHourTo = new JSpinner();
		wndHourTo.setModel(new SpinnerDateModel(new Date(1329778800000L), null, null, Calendar.HOUR));
		wndHourTo.setEditor(new DateEditor(wndHourTo, "HH:mm")); //$NON-NLS-1$
		GroupLayout layoutHourFrame = new GroupLayout(panelHours);
		layoutHourFrame.setHorizontalGroup(layoutHourFrame.createParallelGroup(Alignment.LEADING)
				.addGroup(layoutHourFrame.createSequentialGroup()
						.addGroup(layoutHourFrame.createParallelGroup(Alignment.LEADING)
								.addGroup(layoutHourFrame.createSequentialGroup().addContainerGap()
										.addComponent(wndCheckBoxAllDay))
								.addGroup(Alignment.TRAILING, layoutHourFrame.createSequentialGroup().addGap(29)
										.addGroup(layoutHourFrame.createParallelGroup(Alignment.TRAILING)
												.addComponent(lblHourFrom).addComponent(lblHourTo))
										.addPreferredGap(ComponentPlacement.RELATED)
										.addGroup(layoutHourFrame.createParallelGroup(Alignment.LEADING)
												.addComponent(wndHourTo, GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
												.addComponent(wndHourFrom, GroupLayout.DEFAULT_SIZE, 67,
														Short.MAX_VALUE))))
						.addContainerGap()));
		layoutHourFrame.setVerticalGroup(layoutHourFrame.createParallelGroup(Alignment.LEADING).addGroup(
				layoutHourFrame.createSequentialGroup().addContainerGap().addComponent(wndCheckBoxAllDay)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addGroup(layoutHourFrame.createParallelGroup(Alignment.BASELINE)
								.addComponent(lblHourFrom)
								.addComponent(wndHourFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addGap(8)
						.addGroup(layoutHourFrame.createParallelGroup(Alignment.BASELINE)
								.addComponent(wndHourTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(lblHourTo))
						.addContainerGap(19, Short.MAX_VALUE)));
		panelHours.setLayout(layoutHourFrame);
		// Installed last, after every child component and sub-layout has been set up.
		setLayout(groupLayout);

		// Loads the request first, then refreshes enabling so that it reflects the loaded checkbox
		// and radio states.
		setTimeRangeDesc(desc);
		updateControlsState();
	}

	/**
	 * Builds the request from the current widget state, and is the only path by which getDesc
	 * produces a result.
	 */
	private TimeRangeReqDesc getTimeRangeDesc() {
		EnumSet<WeekDays> weekDays = EnumSet.noneOf(WeekDays.class);
		// Weekdays are collected only under the daily pattern, so boxes left ticked while "No
		// pattern" is chosen are dropped and the set stays empty.
		if (wndRadioDailyPattern.isSelected()) {
			if (wndCheckBoxFriday.isSelected()) {
				weekDays.add(WeekDays.FRIDAY);
			}
			if (wndCheckBoxMonday.isSelected()) {
				weekDays.add(WeekDays.MONDAY);
			}
			if (wndCheckBoxSaturday.isSelected()) {
				weekDays.add(WeekDays.SATURDAY);
			}
			if (wndCheckBoxSunday.isSelected()) {
				weekDays.add(WeekDays.SUNDAY);
			}
			if (wndCheckBoxThursday.isSelected()) {
				weekDays.add(WeekDays.THURSDAY);
			}
			if (wndCheckBoxTuesday.isSelected()) {
				weekDays.add(WeekDays.TUESDAY);
			}
			if (wndCheckBoxWednesday.isSelected()) {
				weekDays.add(WeekDays.WEDNESDAY);
			}
		}
		// The spinner holds a full Date, and converting it in the system zone keeps only the
		// wall-clock time, so a spinner showing 09:30 yields LocalTime 09:30.
		LocalTime timeFrom = ((Date) wndHourFrom.getValue()).toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
		LocalTime timeTo = ((Date) wndHourTo.getValue()).toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
		// The hour values are sent even when "All day" is ticked, and the date values even when
		// the range checkbox is off. The pattern is NO only when "No pattern" is selected and
		// DAILY in every other case.
		return TimeRangeReqDesc.builder().timeRangeEnabled(wndCheckBoxTimeRange.isSelected())
				.dateFrom(toLocalDate(wndDateFrom.getDate()))
				.dateTo(toLocalDate(wndDateTo.getDate()))
				.allDay(wndCheckBoxAllDay.isSelected()).timeFrom(timeFrom).timeTo(timeTo)
				.pattern(wndRadioNoPattern.isSelected() ? TimeRangePattern.NO : TimeRangePattern.DAILY)
				.weekDays(weekDays).build();
	}

	/**
	 * An empty date chooser returns null, which becomes today's date, so the request never carries
	 * a null date.
	 */
	private static LocalDate toLocalDate(Date date) {
		return date == null ? LocalDate.now() : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * Every getter on desc is dereferenced, so its dates, times, pattern and weekday set must not
	 * be null.
	 */
	private void setTimeRangeDesc(TimeRangeReqDesc desc) {
		wndCheckBoxTimeRange.setSelected(desc.isTimeRangeEnabled());
		// Each date becomes local midnight in the system zone, which the chooser shows as that
		// same calendar day.
		wndDateFrom.setDate(Date.from(desc.getDateFrom().atStartOfDay(ZoneId.systemDefault()).toInstant()));
		wndDateTo.setDate(Date.from(desc.getDateTo().atStartOfDay(ZoneId.systemDefault()).toInstant()));
		// The time is pinned to 1970-01-01 (epoch day 0) in the system zone only to form a Date.
		// The spinner shows only HH:mm, and getTimeRangeDesc strips the date again.
		Date timeFrom = Date.from(desc.getTimeFrom().atDate(LocalDate.ofEpochDay(0))
				.atZone(ZoneId.systemDefault())
				.toInstant());
		wndHourFrom.setValue(timeFrom);
		Date timeTo = Date.from(desc.getTimeTo().atDate(LocalDate.ofEpochDay(0))
				.atZone(ZoneId.systemDefault())
				.toInstant());
		wndHourTo.setValue(timeTo);
		wndCheckBoxAllDay.setSelected(desc.isAllDay());

		// Both radios are set explicitly in each case. A pattern outside NO and DAILY leaves the
		// radios unchanged.
		switch (desc.getPattern()) {
		case NO:
			wndRadioNoPattern.setSelected(true);
			wndRadioDailyPattern.setSelected(false);
			break;
		case DAILY:
			wndRadioNoPattern.setSelected(false);
			wndRadioDailyPattern.setSelected(true);
			break;
		}

		// Weekday boxes are restored even under "No pattern"; they stay visible but disabled, and
		// getTimeRangeDesc ignores them.
		EnumSet<WeekDays> weekDays = desc.getWeekDays();
		wndCheckBoxFriday.setSelected(weekDays.contains(WeekDays.FRIDAY));
		wndCheckBoxMonday.setSelected(weekDays.contains(WeekDays.MONDAY));
		wndCheckBoxSaturday.setSelected(weekDays.contains(WeekDays.SATURDAY));
		wndCheckBoxSunday.setSelected(weekDays.contains(WeekDays.SUNDAY));
		wndCheckBoxThursday.setSelected(weekDays.contains(WeekDays.THURSDAY));
		wndCheckBoxTuesday.setSelected(weekDays.contains(WeekDays.TUESDAY));
		wndCheckBoxWednesday.setSelected(weekDays.contains(WeekDays.WEDNESDAY));
		// Syncs enabling with the values just loaded, because setSelected does not trigger the
		// action listeners.
		updateControlsState();
	}

	@Override
	public OnlineHelpUrl getHelpUrl() {
		return onlineHelpUrl;
	}


	@Override
	public IReqDesc getDesc() {
		return getTimeRangeDesc();
	}

	/**
	 * No description text is supplied for this panel.
	 */
	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getWindowTitle() {
		return "Time Range"; //$NON-NLS-1$
	}

	/**
	 * Derives enabling from three widgets. For example, with "Enable time range" off, "All day" on
	 * and "No pattern" selected, the two date choosers, the two hour spinners and all seven
	 * weekday boxes end up disabled.
	 */
	@Override
	public void updateControlsState() {
		boolean enableTimeRange = this.wndCheckBoxTimeRange.isSelected();
		boolean enableAllDay = this.wndCheckBoxAllDay.isSelected();
		boolean dailyRecur = this.wndRadioDailyPattern.isSelected();

		// Date range
		this.wndDateFrom.setEnabled(enableTimeRange);
		this.wndDateTo.setEnabled(enableTimeRange);

		// All day
		this.wndHourFrom.setEnabled(!enableAllDay);
		this.wndHourTo.setEnabled(!enableAllDay);

		// Weekdays of recurrence
		this.wndCheckBoxFriday.setEnabled(dailyRecur);
		this.wndCheckBoxMonday.setEnabled(dailyRecur);
		this.wndCheckBoxSaturday.setEnabled(dailyRecur);
		this.wndCheckBoxSunday.setEnabled(dailyRecur);
		this.wndCheckBoxThursday.setEnabled(dailyRecur);
		this.wndCheckBoxTuesday.setEnabled(dailyRecur);
		this.wndCheckBoxWednesday.setEnabled(dailyRecur);

		// OK is enabled regardless of the field values; no ordering check is made between the from
		// and to dates or times.
		DescPanelEvent event = new DescPanelEvent(this);
		event.enableButtonOK = true;
		fireUpdateControlsEvent(event);
	}
}
