package msh.app.lib.settings.directoryservice;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.NoArgsConstructor;

import msh.app.lib.directoryservice.DirectoryServiceType;
import msh.app.lib.directoryservice.config.ActiveDirectoryConfig;
import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.ManualImportDirectoryConfig;
import msh.app.lib.directoryservice.config.NoDirectoryConfig;
import msh.app.lib.directoryservice.config.OpenLdapConfig;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Element;

/**
 * XML binding of the directory service configuration, for each directory type. The CSV files of a
 * manual import are kept as files in the users folder.
 */
@XmlRootElement(name = DirectoryConfigXml.NODE_NAME)
@XmlAccessorType(XmlAccessType.FIELD)
@NoArgsConstructor
public class DirectoryConfigXml {

    /**
     * Shared by the JAXB root annotation and by is, so the written element and the recognised one
     * keep the same name.
     */
    static final String NODE_NAME = "directory-service";
    private static final String USERS_CSV = "users.csv";
    private static final String GROUPS_CSV = "groups.csv";

    @XmlAttribute(name = "type")
    private DirectoryServiceType type;

    @XmlElement(name = "open-ldap")
    private OpenLdapConfigXml openLdap;

    /**
     * Active Directory connection, in the elements of OpenLDAP's: the username stands as the bind DN.
     */
    @XmlElement(name = "active-directory")
    private OpenLdapConfigXml activeDirectory;

    /**
     * Sets only the field that matches the config's class; for a manual import or no directory,
     * both elements stay null and only the type attribute records the choice. For a manual import
     * it also writes files, so usersDirPath must be writable.
     */
    public static DirectoryConfigXml fromDirectoryConfig(DirectoryConfig config, Path usersDirPath) {
        DirectoryConfigXml result = new DirectoryConfigXml();
        result.type = config.getType();
        if (config instanceof OpenLdapConfig ldap) {
            result.openLdap = OpenLdapConfigXml.fromDomain(ldap);
        } else if (config instanceof ActiveDirectoryConfig ad) {
            result.activeDirectory = new OpenLdapConfigXml(ad.getHost(), ad.getPort(), ad.getUsername(),
                    ad.getPassword(), ad.getBaseDn(), ad.getUserSearchBase(), ad.getGroupSearchBase(), ad.isUseSsl());
        } else if (config instanceof ManualImportDirectoryConfig manual) {
            // Each CSV is written or deleted on its own; an IO failure escapes as an
            // UncheckedIOException.
            writeCsv(usersDirPath.resolve(USERS_CSV), manual.getUsersCsvBytes());
            writeCsv(usersDirPath.resolve(GROUPS_CSV), manual.getGroupsCsvBytes());
        }
        return result;
    }

    public static boolean is(Element elem) {
        return StringHelper.equalsIgnoreCase(elem.getNodeName(), NODE_NAME);
    }

    public static DirectoryConfigXml parse(Element element) {
        try {
            // A new JAXBContext is built on each call, and a failure is wrapped in a
            // RuntimeException so callers need not declare JAXBException.
            return (DirectoryConfigXml) JAXBContext.newInstance(DirectoryConfigXml.class).createUnmarshaller().unmarshal(element);
        } catch (JAXBException ex) {
            throw new RuntimeException("Cannot read the directory service configuration!", ex);
        }
    }

    /**
     * The CSV files are read at once, since the folder may be a temporary one.
     */
    public DirectoryConfig toDomain(Path usersDirPath) {
        // A missing type attribute is read as no directory rather than as an error.
        if (type == null) {
            return new NoDirectoryConfig();
        }
        return switch (type) {
            // When the element for the type is missing, the empty config of that type is returned
            // instead of null.
            case OPEN_LDAP -> openLdap != null ? openLdap.toDomain() : OpenLdapConfig.empty();
            case ACTIVE_DIRECTORY -> activeDirectory == null ? ActiveDirectoryConfig.empty()
                    : new ActiveDirectoryConfig(activeDirectory.getHost(), activeDirectory.getPort(),
                            activeDirectory.getBindDn(), activeDirectory.getPassword(), activeDirectory.getBaseDn(),
                            activeDirectory.getUserSearchBase(), activeDirectory.getGroupSearchBase(), activeDirectory.isUseSsl());
            // A missing CSV file gives null bytes for that list, the same as the null input that
            // makes writeCsv delete the file.
            case MANUAL_IMPORT -> new ManualImportDirectoryConfig(readCsv(usersDirPath.resolve(USERS_CSV)),
                    readCsv(usersDirPath.resolve(GROUPS_CSV)));
            // The switch lists every constant and has no default, so a new DirectoryServiceType
            // constant needs a case here to compile.
            case NONE -> new NoDirectoryConfig();
        };
    }

    /**
     * Null bytes remove the file, so no older list is read back in their place.
     */
    private static void writeCsv(Path file, byte[] bytes) {
        try {
            if (bytes == null) {
                Files.deleteIfExists(file);
            } else {
                // Creates the users folder when it does not exist yet, so a new destination folder
                // works.
                Files.createDirectories(file.getParent());
                Files.write(file, bytes);
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static byte[] readCsv(Path file) {
        try {
            // Checking existence first turns an absent file into null instead of a
            // NoSuchFileException.
            return Files.exists(file) ? Files.readAllBytes(file) : null;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
