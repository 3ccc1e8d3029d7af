/*
 * Serializable settings holder; Lombok generates its builder, getters, setters, equality and
 * toString, and builder-made instances get the defaults below for any field left unset.
 */
package msh.app.lib;

import java.io.Serializable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ServerConfig implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to a diagnostic logs config built with nothing set, so the field is non-null unless
	 * null is set explicitly.
	 */
	@Builder.Default
	private DiagnosticLogsConfig diagnosticLogsConfig = DiagnosticLogsConfig.builder().build();
	
	@Builder.Default
	private String smtpHost = "localhost";
	
	@Builder.Default
	private int smtpPort = 25;
	
}
