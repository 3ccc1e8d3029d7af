package msh.app.lib;

import java.io.Serializable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Settings of the per-message diagnostic logs: on or off, how many hours they are kept, only
 * errors, the sender and subject filters, and the message dumps.
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DiagnosticLogsConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean diagnosticsEnabled;

	@Builder.Default
	private int logsOld = 24;

	private boolean storeOnlyErrors;

	private boolean filterBySenderEmail;

	@Builder.Default
	private String filterSenderEmail = "";

	private boolean filterBySubjectWord;

	@Builder.Default
	private String filterSubjectWord = "";

	private boolean dumpMessagesEnabled;
}
