/*
 * Looks up one LDAP attribute for the sender of a message through an ILdapCache taken from the
 * context. The sender is reduced to a bare address, and the cache is queried by that address and
 * the attribute name. A single value is returned as it is, and several values are joined with
 * comma separators. Any exception yields the cache's error value, or an empty string when no cache
 * was found. Logging goes to an IMessageProcessingTrace and is skipped when the context has none.
 */
package msh.app.lib.variables.ldap;

import jakarta.mail.internet.InternetAddress;

import java.util.Iterator;
import java.util.Set;

import msh.app.lib.Message;
import msh.app.lib.ldap.cache.ILdapCache;
import msh.app.lib.ldap.iface.ILdapAttribute;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.helpers.StringHelper;
import msh.lib.base.iface.IContext;

public class LdapSimpleVar extends AbstractVariable {

    private final IContext ctx;
    /**
     * Supplies both the placeholder name this variable answers to and the attribute name used as
     * the cache key.
     */
    private final ILdapAttribute ldapAttribute;

    public LdapSimpleVar(final IContext ctx, final ILdapAttribute attr) {
        this.ctx = ctx;
        this.ldapAttribute = attr;
    }

    @Override
    public String getName() {
        return this.ldapAttribute.getName();
    }

    @Override
    public String proceed(final Message message, final ContentFormatType format, final String var) {
        // Declared outside the try block so the catch block can tell whether a cache was obtained
        // before the failure.
        ILdapCache ldapCache = null;
        try {
            // A missing cache is thrown here, so it passes through the catch below, where
            // ldapCache is still null and an empty value is returned.
            ldapCache = this.ctx.get(ILdapCache.class);
            if (ldapCache == null) {
                throw new UnsupportedOperationException("ILDAPCACHE CANNOT BE NULL");
            }

            info(
                "Querying [%s] for ldap attribute [%s].",
                this.ldapAttribute.getName(),
                this.ldapAttribute.getFirstValue()
            );

            // A sender with a display name in angle brackets is reduced by InternetAddress to the
            // bare address. If parsing fails, the exception is logged and the original string is
            // still used for the lookup.
            var fromEmail = message.getSender().getAddress();
            try {
                var ia = new InternetAddress(fromEmail);
                fromEmail = ia.getAddress();
            } catch (Exception ex) {
                var logger = this.ctx.<IMessageProcessingTrace>get(IMessageProcessingTrace.class);
                if (logger != null) {
                    logger.exception(ex);
                }
            }

            // The cache key is the sender address plus the attribute name, so every message from
            // one sender gets the same value.
            final Set<String> values = ldapCache.getValue(this.ctx, fromEmail, this.ldapAttribute.getName());
            if (values == null || values.isEmpty()) {
                return StringHelper.empty();
            }

            // One value is returned without separators.
            if (values.size() == 1) {
                return values.iterator().next();
            }

            // The joined order follows the Set's iteration order. Each value is followed by ", ",
            // and the trailing separator is then cut with StringHelper.trimRight.
            var builder = new StringBuilder();
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                var value = iterator.next();
                builder.append(value);
                builder.append(", ");
            }

            return StringHelper.trimRight(builder.toString(), ",");
        } catch (Exception e) {
            var logger = this.ctx.<IMessageProcessingTrace>get(IMessageProcessingTrace.class);
            if (logger != null) {
                logger.exception(e);
            }

            if (ldapCache == null) {
                return StringHelper.empty();
            }

            warning("Error occurred - returning [%s] rather than ldap value.", ldapCache.getValueOnError());
            return ldapCache.getValueOnError();
        }
    }

    /**
     * Looks up the trace on each call and does nothing when the context has none. warning below
     * works the same way.
     */
    private void info(final String format, final Object... arguments) {
        var logger = this.ctx.<IMessageProcessingTrace>get(IMessageProcessingTrace.class);
        if (logger == null) {
            return;
        }

        logger.info(String.format(format, arguments));
    }

    private void warning(final String format, final Object... arguments) {
        var logger = this.ctx.<IMessageProcessingTrace>get(IMessageProcessingTrace.class);
        if (logger == null) {
            return;
        }

        logger.warning(String.format(format, arguments));
    }
}
