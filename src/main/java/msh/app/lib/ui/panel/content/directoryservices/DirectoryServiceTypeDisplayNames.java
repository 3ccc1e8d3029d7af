/*
 * Maps each directory service type to its shown label, falling back to the enum constant's name
 * for any type without an entry.
 */
package msh.app.lib.ui.panel.content.directoryservices;

import java.util.EnumMap;
import java.util.Map;

import lombok.experimental.UtilityClass;

import msh.app.lib.directoryservice.DirectoryServiceType;

@UtilityClass
public class DirectoryServiceTypeDisplayNames {
    private static final Map<DirectoryServiceType, String> DISPLAY_NAMES = new EnumMap<>(DirectoryServiceType.class);

    static {
        DISPLAY_NAMES.put(DirectoryServiceType.NONE, "None");
        DISPLAY_NAMES.put(DirectoryServiceType.MANUAL_IMPORT, "Manual Import");
        DISPLAY_NAMES.put(DirectoryServiceType.ACTIVE_DIRECTORY, "Active Directory");
        DISPLAY_NAMES.put(DirectoryServiceType.OPEN_LDAP, "OpenLDAP");
    }

    public static String getDisplayName(DirectoryServiceType type) {
        // type must not be null, because the fallback type.name() is evaluated before the lookup.
        return DISPLAY_NAMES.getOrDefault(type, type.name());
    }
}
