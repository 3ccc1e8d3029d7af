/*
 * Decides for each processed message whether to write a diagnostic log and under what file name.
 * configure copies the settings into fields. flush runs the creator's proceed, reads its result
 * and applies the sender and subject filters. It then has the creator write to a name that encodes
 * time, severity, processing time, handler status and ids, and may finally run the file rotator.
 * flush is synchronized, so the proceed, getResult and flush calls for one message do not
 * interleave with another message's calls on the shared creator.
 */
package msh.app.lib.log;

import java.util.ConcurrentModificationException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.Message;
import msh.app.lib.MilterHandlerStatus;
import msh.app.lib.log.iface.IMessageLogCreator;
import msh.app.lib.log.iface.IMessageLogger;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.log.iface.MessageLogCreatorResult;
import msh.lib.base.SearchPatternType;
import msh.lib.base.helpers.DateHelper;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IDeleteFilesRotator;

@Slf4j
public class MessageLogger implements IMessageLogger {
    /**
     * AbstractLogsReader reads these names back: timestamp+type+time+status+id,queueId.
     */
    private static final String FILENAME_FORMAT = "%s+%s+%d+%s+%s,%s";
    private static final String REGEX_TO_MATCH_LOG_FILES = "^\\d{17}\\+.*";
    private static final String REGEX_TO_MATCH_EML_FILES = "^[0-9A-Z]{12}\\-.*";
    /**
     * Accepts either timestamped log names or names that start with a 12-character id and a
     * hyphen.
     */
    public static final String REGEX_TO_MATCH_FILES = String.format("(%s)|(%s)", REGEX_TO_MATCH_LOG_FILES, REGEX_TO_MATCH_EML_FILES);
    private final IMessageLogCreator messageLogCreator;
    private final IDeleteFilesRotator deleteFilesRotator;
    private final Supplier<Boolean> throttler;
    private boolean enabled = true;
    private boolean onlyErrors = false;
    private boolean filterBySenderEmail = false;
    private String filterSenderEmail;
    private boolean filterBySubjectWord = false;
    private String filterSubjectWord;

    public MessageLogger(IMessageLogCreator messageLogCreator, IDeleteFilesRotator deleteFilesRotator, Supplier<Boolean> throttler) {
        this.messageLogCreator = messageLogCreator;
        this.deleteFilesRotator = deleteFilesRotator;
        this.throttler = throttler;
    }

    /**
     * Hands the count to the rotator's setHoursOld; when there is no rotator, it is ignored.
     */
    public void setMaxLogsCount(int maxCount) {
        Optional.ofNullable(deleteFilesRotator).ifPresent(dfr -> dfr.setHoursOld(maxCount));
    }

    @Override
    public void configure(DiagnosticLogsConfig diagnosticLogsConfig) {
        setEnabled(diagnosticLogsConfig.isDiagnosticsEnabled());
        setMaxLogsCount(diagnosticLogsConfig.getLogsOld());
        setOnlyErrors(diagnosticLogsConfig.isStoreOnlyErrors());
        setFilterBySenderEmailEnabled(diagnosticLogsConfig.isFilterBySenderEmail());
        setFilterSenderEmail(diagnosticLogsConfig.getFilterSenderEmail());
        setFilterBySubjectWordEnabled(diagnosticLogsConfig.isFilterBySubjectWord());
        setFilterSubjectWord(diagnosticLogsConfig.getFilterSubjectWord());
    }

    @Override
    public synchronized void flush(IContext context, MilterHandlerStatus milterHandlerStatus, MessageLogDto messageLogDto, IMessageProcessingTrace messageProcessingTrace, Message message) {
        try {
            // When logging is disabled or there is no creator, nothing is built or written.
            if (!enabled || Objects.isNull(messageLogCreator)) {
                return;
            }
            messageLogCreator.proceed(milterHandlerStatus, messageLogDto, messageProcessingTrace);
            var logCreatorResult = messageLogCreator.getResult();
            if (Objects.isNull(logCreatorResult)) {
                return;
            }

            // With onlyErrors set, warning and exception results bypass the sender and subject
            // filters. Without onlyErrors, or for other entry types, both filters apply.
            boolean forceBecauseOfErrorLog = isForcedErrorLog(logCreatorResult);
            boolean skipBecauseOfMessageSender = skipBecauseOfMessageSender(logCreatorResult);
            boolean skipBecauseOfWordInSubject = skipBecauseOfWordInSubject(logCreatorResult);
            // Example: with onlyErrors set, a warning result and a sender that does not match,
            // forced is true, so the file is still written.
            if (!forceBecauseOfErrorLog && skipBecauseOfMessageSender) {
                return;
            }
            if (!forceBecauseOfErrorLog && skipBecauseOfWordInSubject) {
                return;
            }
            messageLogCreator.flush(prepareFilename(logCreatorResult));
            // Rotation may follow each written file, subject to the throttler.
            Optional.ofNullable(deleteFilesRotator).ifPresent(this::checkThrottling);
        } catch (ConcurrentModificationException e) {

        } catch (Exception ex) {
            // A ConcurrentModificationException is dropped without a log entry. Any other
            // exception, such as the RuntimeException the text creator's flush throws, is logged
            // and not rethrown.
            log.error(ex.getMessage(), ex);
        }
    }

    private void checkThrottling(IDeleteFilesRotator deleteFilesRotator) {
        // With no throttler, rotation runs every time; a supplier that returns null also counts as
        // true.
        boolean execute = Optional.ofNullable(throttler).map(Supplier::get).orElse(true);
        if (execute) {
            deleteFilesRotator.proceed();
        }
    }

    private boolean skipBecauseOfWordInSubject(MessageLogCreatorResult logCreatorResult) {
        // Skips when subject filtering is on and the subject does not match filterSubjectWord as
        // an EXACT pattern.
        return filterBySubjectWord && !RegexHelper.match(SearchPatternType.EXACT, logCreatorResult.getSubject(), filterSubjectWord, true);
    }

    private boolean skipBecauseOfMessageSender(MessageLogCreatorResult logCreatorResult) {
        return filterBySenderEmail && !RegexHelper.match(SearchPatternType.EXACT, logCreatorResult.getFrom(), filterSenderEmail);
    }


    /**
     * Only warning and exception count as errors; trace and info do not.
     */
    private boolean isForcedErrorLog(MessageLogCreatorResult result) {
        if (!onlyErrors) {
            return false;
        }

        return switch (result.getEntryType()) {
            case exception, warning -> true;
            default -> false;
        };
    }

    private String prepareFilename(MessageLogCreatorResult result) {
        // Gives 17 digits, matching the \d{17} prefix that the reader and REGEX_TO_MATCH_LOG_FILES
        // expect.
        String date = DateHelper.getCurrentLocalDateTime("yyyyMMddHHmmssSSS");
        String type = "info";

        // The four-letter codes fit the reader's \w{4} field; trace entries are filed as info.
        switch (result.getEntryType()) {
            case warning -> type = "warn";
            case exception -> type = "erro";
            default -> {
            }
        }

        long processingTime = result.getTime();
        String handlerStatus = result.getMilterHandlerStatus().getType().toString();

        return String.format(FILENAME_FORMAT, date, type, processingTime, handlerStatus, result.getId(), result.getQueueID());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnlyErrors(boolean onlyErrors) {
        this.onlyErrors = onlyErrors;
    }

    public void setFilterBySenderEmailEnabled(boolean enable) {
        this.filterBySenderEmail = enable;
    }

    public void setFilterSenderEmail(String onlySender) {
        this.filterSenderEmail = onlySender;
    }

    public void setFilterBySubjectWordEnabled(boolean enable) {
        this.filterBySubjectWord = enable;
    }

    public void setFilterSubjectWord(String word) {
        this.filterSubjectWord = word;
    }

}
