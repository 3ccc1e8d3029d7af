package msh.app.lib.settings.directoryservice;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import msh.app.lib.directoryservice.config.DirectoryConfig;
import msh.app.lib.directoryservice.config.OpenLdapConfig;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XML binding class for OpenLDAP directory configuration.
 */
@XmlRootElement(name = "configuration")
@XmlAccessorType(XmlAccessType.FIELD)
@AllArgsConstructor
@NoArgsConstructor
public class OpenLdapConfigXml {

    @Getter
    @XmlElement(name = "host")
    private String host;

    @Getter
    @XmlElement(name = "port")
    private int port;

    @Getter
    @XmlElement(name = "bind-dn")
    private String bindDn;

    @Getter
    @XmlElement(name = "password")
    private String password;

    @Getter
    @XmlElement(name = "base-dn")
    private String baseDn;

    @Getter
    @XmlElement(name = "user-search-base")
    private String userSearchBase;

    @Getter
    @XmlElement(name = "group-search-base")
    private String groupSearchBase;

    @Getter
    @XmlElement(name = "use-ssl")
    private boolean useSsl;

    /**
     * Creates XML DTO from domain configuration.
     */
    public static OpenLdapConfigXml fromDomain(OpenLdapConfig config) {
        // Lombok builds the all-args constructor in field declaration order, so these arguments
        // must follow that order; reordering the fields would silently swap string values.
        return new OpenLdapConfigXml(
                config.getHost(),
                config.getPort(),
                config.getBindDn(),
                config.getPassword(),
                config.getBaseDn(),
                config.getUserSearchBase(),
                config.getGroupSearchBase(),
                config.isUseSsl());
    }

    /**
     * Parses XML element to OpenLdapConfigXml.
     */
    public static OpenLdapConfigXml parse(Element element) {
        return new OpenLdapConfigXml(
                getElementText(element, "host"),
                parsePort(getElementText(element, "port")),
                getElementText(element, "bind-dn"),
                getElementText(element, "password"),
                getElementText(element, "base-dn"),
                getElementText(element, "user-search-base"),
                getElementText(element, "group-search-base"),
                Boolean.parseBoolean(getElementText(element, "use-ssl")));
    }

    private static String getElementText(Element element, String tagName) {
        // getElementsByTagName searches descendants at every depth in document order, so a
        // same-named element nested deeper can be the one taken if it comes first.
        NodeList nodes = element.getElementsByTagName(tagName);
        if (nodes.getLength() == 0) {
            return null;
        }
        return nodes.item(0).getTextContent();
    }

    /**
     * Trims before parsing, so " 636 " gives 636, while a blank value such as "" or "  " and a
     * non-numeric value such as "abc" both give 389.
     */
    private static int parsePort(String value) {
        if (StringUtils.isBlank(value)) {
            return 389;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 389;
        }
    }

    /**
     * Converts XML DTO to domain configuration.
     */
    public DirectoryConfig toDomain() {
        return new OpenLdapConfig(host, port, bindDn, password, baseDn, userSearchBase, groupSearchBase, useSsl);
    }
}
