/*
 * Reports the host operating system from the os.name property and offers dispose and run helpers.
 * Both helpers ignore null arguments and swallow any exception thrown.
 */
package msh.lib.base.helpers;

import javax.swing.JDialog;

public class MiscHelper {

    public static enum OS {
        WINDOWS,
        LINUX,
    }

    /**
     * Any name without "WIN" in it, such as a macOS name, maps to LINUX.
     */
    public static OS getOS() {
        String osName = System.getProperty("os.name").toUpperCase();
        if (osName.contains("WIN")) {
            return OS.WINDOWS;
        } else {
            return OS.LINUX;
        }
    }

    public static void disposeQuietly(JDialog dlg) {
        try {
            if (dlg == null) {
                return;
            }
            dlg.dispose();
        } catch (Exception ex) {

        }
    }

    public static void executeQuietly(Runnable runnable) {
        try {
            if (runnable == null) {
                return;
            }
            runnable.run();
        } catch (Exception ex) {

        }
    }
}
