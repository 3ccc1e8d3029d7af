/*
 * A horizontal split pane whose divider position is kept per pane name in the WindowPersistState
 * found in the context. The constructor applies the stored location, or the given default, and
 * afterwards every dividerLocation property change is written back under the same key. Without a
 * context or that state, the default is used and nothing is stored.
 */
package msh.lib.ui.ctl;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.Optional;

import javax.swing.JSplitPane;

import msh.lib.base.iface.IContext;
import msh.lib.ui.WindowPersistState;

public class CtlSplitPane extends JSplitPane {

	private final IContext context;
	private final String name;

	public CtlSplitPane(IContext context, String name, int defaultDividerLocation) {
		super();

		this.context = context;
		this.name = name;

		setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		setDividerSize(5);
		setBorder(null);
		setPreferredSize(new Dimension(10, 10));
		setMinimumSize(new Dimension(10, 10));

		// The listener is added before the location is applied, so the loaded value is itself
		// fired as a change and written straight back.
		addPropertyChangeListener(this::propertyChangeListener);
		applyDividerLocation(defaultDividerLocation);
	}

	private void applyDividerLocation(int defaultDividerLocation) {
		Integer dividerLocation = Optional
				.ofNullable(this.context)
				.map(ctx -> ctx.get(WindowPersistState.class))
				.map(WindowPersistState.class::cast)
				.map(windowPersistState -> {
					// The key is the pane name plus "DividerLocation", e.g. "main" gives
					// "mainDividerLocation"; a stored value that is not an integer makes parseInt
					// throw out of the constructor.
					return windowPersistState.getCustomValue(
							this.name + "DividerLocation",
							Integer.toString(defaultDividerLocation));
				})
				.map(Integer::parseInt)
				.orElse(defaultDividerLocation);
		setDividerLocation(dividerLocation);
	}

	private void propertyChangeListener(PropertyChangeEvent propertyChangeEvent) {
		// Any exception, such as a new value that is not an Integer or a context entry of another
		// type, is swallowed here.
		try {
			Optional
				.of(propertyChangeEvent)
				.map(PropertyChangeEvent::getPropertyName)
				.filter(propertyName -> "dividerLocation".equalsIgnoreCase(propertyName))
				.flatMap(ignored -> {
					return Optional
							.ofNullable(propertyChangeEvent.getNewValue())
							.map(Integer.class::cast);
				})
				.ifPresent(this::persistDividerLocation);
		} catch (Exception ex) {
			// Ignore Exceptions
		}
	}

	private void persistDividerLocation(Integer dividerLocation) {
		Optional
			.ofNullable(this.context)
			.map(ctx -> ctx.get(WindowPersistState.class))
			.map(WindowPersistState.class::cast)
			.ifPresent(windowPersistState -> {
				windowPersistState.setCustomValue(
						this.name + "DividerLocation",
						Integer.toString(dividerLocation));
			});
	}
}
