package msh.lib.ui.helper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.JOptionPane;

import lombok.experimental.UtilityClass;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IUIMessageHandler;

/**
 * Helper methods for integrating UI actions and exception handling.
 */
@UtilityClass
public final class UiHelper {

    /**
     * A runnable that can throw checked exceptions and receives the triggering
     * action event.
     */
    @FunctionalInterface
    public interface ThrowableRunnable {
        /**
         * Receives the ActionEvent that triggered the listener, so the action can inspect its
         * source.
         */
        void run(ActionEvent e) throws Exception;
    }

    /**
     * Wraps a potentially failing action and routes errors either to the
     * registered UI message handler or to a standard dialog.
     *
     * @param context  the context from which to obtain an UI handler
     * @param runnable the code to execute
     * @return an {@link ActionListener} ready for wiring to components
     */
    public static ActionListener catchWithUI(IContext context, ThrowableRunnable runnable) {
        // Any exception thrown by the action is caught here, so nothing propagates to the event
        // dispatch thread.
        return e -> {
            try {
                runnable.run(e);
            } catch (Exception ex) {
                // A null context, or a context without an IUIMessageHandler, falls back to a plain
                // error dialog showing the exception message.
                Optional.ofNullable(context)
                    .map(c -> c.get(IUIMessageHandler.class))
                    .map(IUIMessageHandler.class::cast)
                    .ifPresentOrElse(h -> h.showException(ex),
                        () -> JOptionPane.showMessageDialog(null, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE));
            }
        };
    }
}
