/*
 * Builds JavaMail SMTP properties from an optional ServerConfig, with JVM system properties as the
 * fallback. The host comes from the config unless it is missing or blank, then from
 * mail.smtp.host, then defaults to localhost. The port comes from a positive config value, then
 * from mail.smtp.port, and is otherwise left out. Connection and read timeouts are copied only
 * when set, and the greeting name is the local host name.
 */
package msh.app.lib.sendmessage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;
import java.util.Properties;

import lombok.experimental.UtilityClass;

import msh.app.lib.ServerConfig;

@UtilityClass
public final class SmtpProperties {

    private static final String DEFAULT_HOST = "localhost";

    public static Properties from(ServerConfig serverConfig) {
        Properties props = new Properties();
        // A null serverConfig is accepted; every value then comes from system properties or
        // defaults.
        props.put("mail.host", host(serverConfig));

        String port = port(serverConfig);
        if (Objects.nonNull(port)) {
            props.put("mail.smtp.port", port);
        }

        copySystemProperty(props, "mail.smtp.connectiontimeout");
        copySystemProperty(props, "mail.smtp.timeout");

        props.put("mail.transport.protocol", "smtp");
        // mail.smtp.localhost is the name given in the EHLO or HELO greeting; if the local host
        // name cannot be resolved, localhost is sent instead.
        props.put("mail.smtp.localhost", localHostName());
        return props;
    }

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return DEFAULT_HOST;
        }
    }

    private static String host(ServerConfig serverConfig) {
        if (Objects.nonNull(serverConfig)
                && Objects.nonNull(serverConfig.getSmtpHost())
                && !serverConfig.getSmtpHost().isBlank()) {
            return serverConfig.getSmtpHost();
        }
        return System.getProperty("mail.smtp.host", DEFAULT_HOST);
    }

    private static String port(ServerConfig serverConfig) {
        // A config port of 0 with the system property mail.smtp.port=2525 gives 2525; with neither
        // set, null is returned and no port key is added.
        if (Objects.nonNull(serverConfig) && serverConfig.getSmtpPort() > 0) {
            return String.valueOf(serverConfig.getSmtpPort());
        }
        return System.getProperty("mail.smtp.port");
    }

    private static void copySystemProperty(Properties props, String key) {
        String value = System.getProperty(key);
        // A blank value, as in -Dmail.smtp.timeout= with nothing after it, is skipped, so the
        // transport default stays in effect.
        if (Objects.nonNull(value) && !value.isBlank()) {
            props.put(key, value);
        }
    }
}
