/*
 * Holds the settings of the external script condition: which script runs, with what arguments and
 * timeout, how the message reaches it, and whether the exit code or the output decides the match.
 * The copy constructor takes every setting from any IExternalScriptReqDesc, and clone uses it.
 * getDisplayValue shows the script and its arguments, then only the test that matchOn selects.
 */
package msh.app.lib.req.desc;

import lombok.Getter;
import lombok.Setter;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.ComparisonType;
import msh.app.lib.external.MessageInput;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.req.desc.iface.IExternalScriptReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.SearchPatternType;
import msh.lib.base.iface.IContext;

import org.apache.commons.text.StringEscapeUtils;

/**
 * External script condition; by default it matches when the script exits with code 0.
 */
@Getter
@Setter
public class ExternalScriptReqDesc extends AbstractDescDisplayable implements IExternalScriptReqDesc {

    private static final long serialVersionUID = 1L;

    private String scriptPath = "";
    private String arguments = "";
    private int timeoutSeconds = 30;
    private MessageInput messageInput = MessageInput.NONE;
    private String resultName = "";
    private boolean matchOnError;
    private ScriptMatchOn matchOn = ScriptMatchOn.EXIT_CODE;
    private boolean outputFirstLineOnly = true;
    private SearchPatternType outputPatternType = SearchPatternType.EXACT;
    private String outputPattern = "";
    /**
     * The defaults EQ and "0" give the match-on-exit-0 behaviour. The text has the comma-separated
     * form that ExitCodeMatcher.problem checks, where more than one code, as in "0,2", is allowed
     * only with EQ or NE.
     */
    private ComparisonType exitComparison = ComparisonType.EQ;
    private String exitCodes = "0";

    public ExternalScriptReqDesc() {
    }

    /**
     * Copies all twelve settings through the interface getters, so any implementation can be
     * turned into this class.
     */
    public ExternalScriptReqDesc(IExternalScriptReqDesc oth) {
        this.scriptPath = oth.getScriptPath();
        this.arguments = oth.getArguments();
        this.timeoutSeconds = oth.getTimeoutSeconds();
        this.messageInput = oth.getMessageInput();
        this.resultName = oth.getResultName();
        this.matchOnError = oth.isMatchOnError();
        this.matchOn = oth.getMatchOn();
        this.outputFirstLineOnly = oth.isOutputFirstLineOnly();
        this.outputPatternType = oth.getOutputPatternType();
        this.outputPattern = oth.getOutputPattern();
        this.exitComparison = oth.getExitComparison();
        this.exitCodes = oth.getExitCodes();
    }

    @Override
    public IExternalScriptReqDesc clone() throws CloneNotSupportedException {
        return new ExternalScriptReqDesc(this);
    }

    @Override
    public int compareTo(IReqDesc o) {
        // Returns 0 for any descriptor, so order among conditions is left unchanged by sorting.
        return 0;
    }

    @Override
    public String getDisplayName() {
        return "External script";
    }

    @Override
    public String getDisplayValue(IContext context) {
        // With the defaults this gives "exit code is [equal to] [0]". With OUTPUT and pattern "OK"
        // it gives "output matches [OK] (…)", with the pattern type's displayable text in the
        // parentheses. The pattern and codes are escaped for HTML.
        String matchText = matchOn == ScriptMatchOn.OUTPUT
                ? "output matches [%s] (%s)".formatted(StringEscapeUtils.escapeHtml4(outputPattern),
                        outputPatternType.toStringDisplayable())
                : "exit code is [%s] [%s]".formatted(exitComparison.toStringFull(), StringEscapeUtils.escapeHtml4(exitCodes));
        // Path and arguments are escaped separately and joined by a space. For script
        // /opt/check.sh with no arguments and default settings the value reads "[/opt/check.sh
        // ]<br>Match when exit code is [equal to] [0]".
        return String.format("[%s %s]<br>Match when %s", StringEscapeUtils.escapeHtml4(scriptPath),
                StringEscapeUtils.escapeHtml4(arguments), matchText);
    }
}
