/*
 * Shows a "connecting to address : port" message with a countdown progress bar and a Cancel
 * button. A Swing timer takes one second off the remaining time on each tick and refreshes the bar
 * and the seconds label. When the time reaches zero, the timer marks the dialog as timed out and
 * closes it with a Cancel result. Callers read isTimedOut after the dialog closes to tell a
 * timeout from a user cancel. Disposing the dialog stops the timer.
 */
package msh.app.lib.ui.dlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

import lombok.Getter;

import msh.lib.base.iface.IServerDesc;
import msh.lib.ui.dlg.DialogResult;
import msh.lib.ui.dlg.DlgBase;

public class DlgConnecting extends DlgBase {

	private static final long serialVersionUID = 1L;
	public static final int CONNECT_TIMEOUT_SECONDS = 30;

	private final JProgressBar wndProgressBar;
	private final JLabel wndLabelCounter;
	private final Timer wndTimerCountdown;
	/**
	 * Starts at the full timeout so the bar opens full and drains toward zero.
	 */
	private int remainingSeconds = CONNECT_TIMEOUT_SECONDS;
	/**
	 * Only countdownTick sets this, because a user cancel and a timeout both close with
	 * DialogResult.Cancel and this flag is the only difference.
	 */
	@Getter private boolean timedOut = false;

	public DlgConnecting(JFrame owner, IServerDesc serverDesc) {
		super(owner);

		setTitle("Connecting");
		setResizable(false);

		JLabel wndLabelMessage = new JLabel(
			"Connecting to %s : %d...".formatted(serverDesc.getAddress(), serverDesc.getPort()),
			SwingConstants.CENTER);
		wndLabelMessage.setBorder(new EmptyBorder(10, 20, 5, 20));

		// The range is 0 to 30 seconds, so the bar value can be the remaining seconds directly;
		// after 10 ticks the value is 20 and the bar is two thirds full.
		wndProgressBar = new JProgressBar(0, CONNECT_TIMEOUT_SECONDS);
		wndProgressBar.setBorder(new EmptyBorder(5, 20, 0, 20));

		wndLabelCounter = new JLabel("", SwingConstants.CENTER);
		wndLabelCounter.setBorder(new EmptyBorder(2, 20, 5, 20));

		// Runs after the bar and the counter label exist and before the first tick, so the dialog
		// opens showing "30 s".
		updateProgress();

		JPanel wndPanelProgress = new JPanel(new BorderLayout(0, 0));
		wndPanelProgress.setOpaque(false);
		wndPanelProgress.add(wndProgressBar, BorderLayout.NORTH);
		wndPanelProgress.add(wndLabelCounter, BorderLayout.SOUTH);

		final JButton wndButtonCancel = new JButton("Cancel");
		wndButtonCancel.addActionListener(e -> close(DialogResult.Cancel));

		JPanel wndPanelButtons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		wndPanelButtons.setBorder(new EmptyBorder(0, 20, 10, 20));
		wndPanelButtons.add(wndButtonCancel);

		contentPanel.setLayout(new BorderLayout(0, 5));
		contentPanel.add(wndLabelMessage, BorderLayout.NORTH);
		contentPanel.add(wndPanelProgress, BorderLayout.CENTER);
		contentPanel.add(wndPanelButtons, BorderLayout.SOUTH);

		getRootPane().setDefaultButton(wndButtonCancel);

		// ticks once per second until the timeout runs out
		wndTimerCountdown = new Timer(1000, e -> countdownTick());
		// The countdown starts in the constructor, not when the dialog becomes visible.
		wndTimerCountdown.start();

		setPreferredSize(new Dimension(280, 160));
		pack();
		setLocationRelativeTo(owner);
	}

	private void countdownTick() {
		remainingSeconds--;
		updateProgress();
		// The check uses <= 0, so the close happens on the 30th tick, which is the one that brings
		// the count to exactly zero.
		if (remainingSeconds <= 0) {
			timedOut = true;
			close(DialogResult.Cancel);
		}
	}

	private void updateProgress() {
		wndProgressBar.setValue(remainingSeconds);
		wndLabelCounter.setText("%d s".formatted(remainingSeconds));
	}

	@Override
	public void dispose() {
		// Stopping the timer first keeps it from ticking and calling close on a dialog that is
		// already disposed.
		wndTimerCountdown.stop();
		super.dispose();
	}
}
