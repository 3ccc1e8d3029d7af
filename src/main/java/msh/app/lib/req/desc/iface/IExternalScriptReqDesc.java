package msh.app.lib.req.desc.iface;

import msh.app.lib.ComparisonType;
import msh.app.lib.external.MessageInput;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;

/**
 * Condition decided by running an external script: on its exit code or on its output.
 */
public interface IExternalScriptReqDesc extends IReqDesc {

    String getScriptPath();

    /**
     * The arguments, split on spaces outside quotes; variables and {message_file} are expanded.
     */
    String getArguments();

    int getTimeoutSeconds();

    MessageInput getMessageInput();

    /**
     * The name under which other conditions and actions find the result; may be blank.
     */
    String getResultName();

    boolean isMatchOnError();

    ScriptMatchOn getMatchOn();

    boolean isOutputFirstLineOnly();

    SearchPatternType getOutputPatternType();

    String getOutputPattern();

    ComparisonType getExitComparison();

    /**
     * Comma-separated exit codes, such as "0,2".
     */
    String getExitCodes();
}
