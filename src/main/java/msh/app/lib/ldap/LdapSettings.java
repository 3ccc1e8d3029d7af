/*
 * Holds the connection and lookup options for one LDAP directory as a mutable bean. Its defaults
 * are no type, plain LDAP on port 389, TTLs of 1800 and 3600, and "(?)" as the error text. The
 * copy constructor makes copies, clone reuses it, and only the schema is cloned rather than
 * shared. Equality is checked field by field against any ILdapSettings implementation, and strings
 * are compared without regard to case.
 */
package msh.app.lib.ldap;

import msh.app.lib.ldap.iface.ILdapSettings;
import msh.app.lib.ldap.scheme.LdapSchema;

public class LdapSettings implements ILdapSettings {

	private static final long serialVersionUID = 8722994870519334165L;
	private LdapType type = LdapType.NONE;
	private String serverName;
	/**
	 * setProtocolType changes only this field and leaves port alone, so switching protocol does
	 * not move the port off 389.
	 */
	private LdapProtocolType encryptionType = LdapProtocolType.LDAP;
	private int port = 389;
	private String baseDN;
	private String adminDN;
	private String password;
	private LdapSchema schema = null;
	/**
	 * Both TTLs are plain numbers with no unit fixed here; they are carried through copies and
	 * compared in equals.
	 */
	private long cacheTTL = 1800;
	private long cleanupTTL = 3600;
	private String valueOnError = "(?)";
	private boolean anonymousConnection = false;

	/**
	 * Leaves server name, DNs, password and schema null until the setters are called.
	 */
	public LdapSettings() {
	}

	/**
	 * Copy constructor; the schema is cloned so the copy does not share it, and cacheTTL,
	 * cleanupTTL and valueOnError are copied as well.
	 */
	public LdapSettings(ILdapSettings oth) throws CloneNotSupportedException {
		this.serverName = oth.getServerName();
		this.encryptionType = oth.getEncryptionType();
		this.port = oth.getPort();
		this.baseDN = oth.getBaseDN();
		this.adminDN = oth.getAdminDN();
		this.password = oth.getPassword();
		// If the schema's clone throws CloneNotSupportedException, the whole copy fails with that
		// exception.
		this.schema = oth.getSchema() != null ? oth.getSchema().clone() : null;
		this.type = oth.getType();
		this.anonymousConnection = oth.isAnonymousConnection();
		this.cacheTTL = oth.getCacheTTL();
		this.cleanupTTL = oth.getCleanupTTL();
		this.valueOnError = oth.getValueOnError();
	}

	@SuppressWarnings("CloneDeclaresCloneNotSupported")
	@Override
	public ILdapSettings clone() throws CloneNotSupportedException {
		// Delegates to the copy constructor, so clone copies the TTLs and valueOnError in the same
		// way.
		return new LdapSettings(this);
	}

	@Override
	public String getServerName() {
		return serverName;
	}

	@Override
	public LdapProtocolType getEncryptionType() {
		return encryptionType;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getBaseDN() {
		return baseDN;
	}

	@Override
	public String getAdminDN() {
		return adminDN;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	@Override
	public void setProtocolType(LdapProtocolType encryptionType) {
		this.encryptionType = encryptionType;
	}

	@Override
	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public void setBaseDN(String baseDN) {
		this.baseDN = baseDN;
	}

	@Override
	public void setAdminDN(String adminDN) {
		this.adminDN = adminDN;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public LdapSchema getSchema() {
		return schema;
	}

	@Override
	public void setSchema(LdapSchema ldapSchema) {
		this.schema = ldapSchema;
	}

	@Override
	public LdapType getType() {
		return this.type;
	}

	@Override
	public void setType(LdapType type) {
		this.type = type;
	}

	public void setCacheTTL(long input) {
		this.cacheTTL = input;
	}

	public void setCleanupTTL(long input) {
		this.cleanupTTL = input;
	}

	public void setValueOnError(String input) {
		this.valueOnError = input;
	}

	@Override
	public long getCacheTTL() {
		return this.cacheTTL;
	}

	@Override
	public long getCleanupTTL() {
		return this.cleanupTTL;
	}

	@Override
	public String getValueOnError() {
		return this.valueOnError;
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof ILdapSettings)) {
			// For any other type this falls back to identity comparison, which is always false
			// here because such an object cannot be this one.
			return super.equals(obj);
		}

		ILdapSettings oth = (ILdapSettings) obj;

		// A null string field on this side is not compared. With adminDN null here any adminDN on
		// oth passes, while comparing in the other direction can return false.
		if (this.adminDN != null && !this.adminDN.equalsIgnoreCase(oth.getAdminDN())) {
			return false;
		}

		if (this.baseDN != null && !this.baseDN.equalsIgnoreCase(oth.getBaseDN())) {
			return false;
		}

		if (this.cacheTTL != oth.getCacheTTL()) {
			return false;
		}

		if (this.cleanupTTL != oth.getCleanupTTL()) {
			return false;
		}

		// Enum fields are compared by identity, which is exact for enum constants.
		if (this.encryptionType != oth.getEncryptionType()) {
			return false;
		}

		// The password is compared ignoring case like the other strings, so "Secret" and "secret"
		// count as equal.
		if (this.password != null && !this.password.equalsIgnoreCase(oth.getPassword())) {
			return false;
		}

		if (this.port != oth.getPort()) {
			return false;
		}

		if (this.serverName != null && !this.serverName.equalsIgnoreCase(oth.getServerName())) {
			return false;
		}

		if (this.type != oth.getType()) {
			return false;
		}

		if (this.valueOnError != null && !this.valueOnError.equalsIgnoreCase(oth.getValueOnError())) {
			return false;
		}

		if(this.anonymousConnection != oth.isAnonymousConnection()) {
			return false;
		}

		// The schema is compared with LdapSchema.equals, and only when this side has one.
		if (this.schema != null && !this.schema.equals(oth.getSchema())) {
			return false;
		}

		return true;
	}

	@Override
	public boolean isAnonymousConnection() {
		return anonymousConnection;
	}

	@Override
	public void setAnonymousConnection(boolean anonymousConnection) {
		this.anonymousConnection = anonymousConnection;
	}
}
