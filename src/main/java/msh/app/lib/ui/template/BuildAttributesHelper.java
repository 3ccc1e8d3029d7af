/*
 * Builds Swing popup menus whose items each carry a template variable string, stored as a client
 * property under PROPERTY_VARIABLE_KEY, that the shared ActionListener can read back from the
 * clicked item. Two public builders first clear a caller-supplied popup and then refill it. One
 * fills it with nested submenus of message and misc variables, and the other with a flat list of
 * user-attribute placeholders. Every item is created through buildMenuItem, so all items share one
 * listener and one property key. Because each builder starts by emptying the popup, calling it
 * again on the same popup rebuilds the menu rather than appending to it.
 */
package msh.app.lib.ui.template;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import lombok.experimental.UtilityClass;

import msh.app.lib.userattributes.UserAttributeType;

/**
 * Lombok's UtilityClass makes the class non-instantiable, so callers use only the static builders
 * and the PROPERTY_VARIABLE_KEY constant that listeners pass to getClientProperty.
 */
@UtilityClass
public final class BuildAttributesHelper {

    // ────────  CONSTANTS  ───────────────────────────────────────────────────────

    public static final String PROPERTY_VARIABLE_KEY = "VARIABLE";

    // ────────  FUNCTIONALITY  ───────────────────────────────────────────────────

    public static void buildMessageAttributesPopupMenu(JPopupMenu popupMenu, ActionListener actionListener) {
        // Clearing first means a repeated call replaces the menu instead of adding a second copy
        // of every submenu.
        popupMenu.removeAll();

        // General
        {
            // Variables are colon-separated paths built by concatenation, so this prefix plus
            // ":id" gives "message:id".
            String commonPart = "message";
            JMenu submenuGeneral = new JMenu("General");
            submenuGeneral.add(buildMenuItem("Id", commonPart + ":id", actionListener));
            submenuGeneral.add(buildMenuItem("Subject", commonPart + ":subject", actionListener));
            popupMenu.add(submenuGeneral);
        }
        // Size
        {
            // The prefix already ends in ":size", so the bytes item yields "message:size:b" and
            // the megabytes item yields "message:size:mb".
            String commonPart = "message:size";
            JMenu submenu = new JMenu("Size");
            submenu.add(buildMenuItem("In Bytes (B)", commonPart + ":b", actionListener));
            submenu.add(buildMenuItem("In Kilobytes (kB)", commonPart + ":kb", actionListener));
            submenu.add(buildMenuItem("In Megabytes (MB)", commonPart + ":mb", actionListener));
            popupMenu.add(submenu);
        }
        // Headers
        {
            String commonPart = "message";
            JMenu submenu = new JMenu("Headers");
            submenu.add(buildMenuItem("Count", commonPart + ":headers:count", actionListener));
            // Unlike the count item, this variable holds the literal segment PUT_HERE_HEADER_NAME
            // after "message:header:", and that text is inserted exactly as written.
            submenu.add(buildMenuItem("Header Name", commonPart + ":header:PUT_HERE_HEADER_NAME", actionListener));
            popupMenu.add(submenu);
        }
        // Attachments
        {
            String commonPart = "message:attachments";
            JMenu menu = new JMenu("Attachments");
            // The derived prefix separates the size items from the others: size items read like
            // "message:attachments:size:kb", while count and filenames stay on
            // "message:attachments".
            String commonPart1 = commonPart + ":size";
            menu.add(buildMenuItem("Attachments Count", commonPart + ":count", actionListener));
            menu.add(buildMenuItem("Attachments Size In Bytes (B)", commonPart1 + ":b", actionListener));
            menu.add(buildMenuItem("Attachments Size In Kilobytes (kB)", commonPart1 + ":kb", actionListener));
            menu.add(buildMenuItem("Attachments Size In Megabytes (MB)", commonPart1 + ":mb", actionListener));
            menu.add(buildMenuItem("Attachments Filenames", commonPart + ":filenames", actionListener));
            // The trailing ":PREFIX" is part of the stored string, giving
            // "message:attachments:filenames_perline:PREFIX".
            menu.add(buildMenuItem("Attachments Filenames Perline", commonPart + ":filenames_perline:PREFIX", actionListener));
            popupMenu.add(menu);
        }
        // Misc
        {
            String commonPart = "misc";
            JMenu submenu = new JMenu("Misc");
            submenu.add(buildMenuItem("Random Guid", commonPart + ":guid", actionListener));
            // Misc variables carry sample arguments after the key, here a range written as
            // "misc:random:MIN-MAX".
            submenu.add(buildMenuItem("Random MIN-MAX", commonPart + ":random:MIN-MAX", actionListener));
            submenu.add(buildMenuItem("Random Values", commonPart + ":random:RED,GREEN,BLUE", actionListener));
            // The date pattern contains colons of its own, so splitting "misc:date:dd/MM/yyyy
            // HH:mm:ss" on every colon would cut the pattern apart.
            submenu.add(buildMenuItem("Current Date Time", commonPart + ":date:dd/MM/yyyy HH:mm:ss", actionListener));
            popupMenu.add(submenu);
        }
    }

    /**
     * This menu has no submenus, and the order of the add calls sets the menu order. Every label
     * takes its variable from a UserAttributeType placeholder except Photo Data, which uses the
     * fixed string "photoData".
     */
    public static void buildUserAttributesPopupMenu(JPopupMenu popupMenu, ActionListener actionListener) {
        popupMenu.removeAll();

        popupMenu.add(buildMenuItem("Id", UserAttributeType.ID.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Mail", UserAttributeType.MAIL.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("First Name", UserAttributeType.FIRST_NAME.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Last Name", UserAttributeType.LAST_NAME.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Display Name", UserAttributeType.DISPLAY_NAME.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Photo", UserAttributeType.PHOTO.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Photo Data", "photoData", actionListener));
        popupMenu.add(buildMenuItem("Notes", UserAttributeType.NOTES.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Phone Number", UserAttributeType.PHONE_NUMBER.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Mobile Number", UserAttributeType.MOBILE_NUMBER.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Street Address", UserAttributeType.STREET_ADDRESS.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("City", UserAttributeType.CITY.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Postal Code", UserAttributeType.POSTAL_CODE.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Country", UserAttributeType.COUNTRY.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Job Title", UserAttributeType.JOB_TITLE.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Department", UserAttributeType.DEPARTMENT.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Company", UserAttributeType.COMPANY.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Employee Id", UserAttributeType.EMPLOYEE_ID.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Middle Initial", UserAttributeType.MIDDLE_INITIAL.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Description", UserAttributeType.DESCRIPTION.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Home Phone", UserAttributeType.HOME_PHONE.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Pager", UserAttributeType.PAGER.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Fax Number", UserAttributeType.FAX_NUMBER.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("Office", UserAttributeType.OFFICE.getPlaceholder(), actionListener));
        popupMenu.add(buildMenuItem("State", UserAttributeType.STATE.getPlaceholder(), actionListener));
    }

    /**
     * Stores the variable on the item instead of in the label, so the listener can tell items
     * apart by reading the event source's client property rather than parsing display text.
     * Attaching the same listener instance to every item lets one handler serve both menus.
     */
    private static JMenuItem buildMenuItem(String displayName, String variable, ActionListener actionListener) {
        final JMenuItem menuItem = new JMenuItem(displayName);
        menuItem.putClientProperty(PROPERTY_VARIABLE_KEY, variable);
        menuItem.addActionListener(actionListener);
        return menuItem;
    }
}
