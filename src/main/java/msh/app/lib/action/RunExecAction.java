/*
 * Runs an external executable named by the action description, with arguments split on whitespace
 * (double quotes group words) and then expanded through message and miscellaneous variables.
 * proceed builds the command and takes a process runner from the context, or creates a system
 * runner if none is registered. It gives the runner the processing trace, then runs the command
 * synchronously or asynchronously. Errors go to exception, and proceed returns false on every
 * path.
 */
package msh.app.lib.action;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import msh.app.lib.Message;
import msh.app.lib.action.desc.RunExecActionDesc;
import msh.app.lib.action.iface.ActionBase;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

import org.apache.commons.lang3.StringUtils;

public class RunExecAction extends ActionBase<RunExecActionDesc> {

    private final IContext ctx;
    private final Message message;

    public RunExecAction(IContext ctx, Message message) {
        super(ctx);
        this.ctx = ctx;
        this.message = message;
    }

    @Override
    public boolean proceed(RunExecActionDesc action) {
        try {
            // A blank path means nothing can be run, so the action is skipped before any argument
            // is parsed.
            if (StringUtils.isBlank(action.getPath())) {
                info("Executable path is empty, skipping.");
                return false;
            }

            List<String> command = buildCommand(action);

            // A runner registered in the context wins; otherwise a fresh system runner is used.
            // The trace is set before run so the runner can log the command it starts.
            ProcessRunnerService processRunnerService = Optional.ofNullable(ctx.getAs(ProcessRunnerService.class))
                    .orElseGet(SystemProcessRunnerService::new);

            processRunnerService.setMessageProcessingTrace(ctx.getAs(IMessageProcessingTrace.class));
            processRunnerService.run(command, action.isAsync());
        } catch (Exception ex) {
            exception(ex);
        }

        return false;
    }

    /**
     * The trimmed path is always the first element. For example, path " /bin/echo " with args `a
     * "b c"` gives [/bin/echo, a, b c]. The list from toList is unmodifiable.
     */
    List<String> buildCommand(RunExecActionDesc action) {
        return Stream.concat(Stream.of(action.getPath().trim()), resolveArguments(action.getArgs()).stream())
                .toList();
    }

    /**
     * Each token is expanded on its own, so a variable value that contains spaces stays one
     * argument. Tokens that are blank after expansion are dropped, and a blank raw string returns
     * before any logging.
     */
    private List<String> resolveArguments(String rawArguments) {
        List<String> tokens = tokenize(rawArguments);
        if (tokens.isEmpty()) {
            return List.of();
        }

        info(String.format("Raw arguments: %s", rawArguments));

        VariablesParser variablesParser = new VariablesParser(ctx, message);
        variablesParser.add(new MessageVar(ctx));
        variablesParser.add(new MiscVar());

        List<String> arguments = tokens.stream()
                .map(token -> variablesParser.proceed(token, ContentFormatType.TEXT))
                .filter(StringUtils::isNotBlank)
                .toList();

        info(String.format("Resolved arguments: %s", String.join(" ", arguments)));
        return arguments;
    }

    /**
     * A double quote toggles quoting and is removed; there is no escape for it. A quote marks a
     * token even if nothing follows, so `a "" b` gives [a, "", b] (the empty token is later
     * dropped by resolveArguments unless expansion fills it). `x"y z"` gives [xy z], and an
     * unclosed quote keeps the rest of the string, spaces included, in one token.
     */
    public static List<String> tokenize(String raw) {
        ArrayList<String> tokens = new ArrayList<>();
        if (StringUtils.isBlank(raw)) {
            return tokens;
        }

        StringBuilder current = new StringBuilder();
        boolean inQuotes = false;
        boolean hasToken = false;

        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '"') {
                inQuotes = !inQuotes;
                hasToken = true;
                continue;
            }

            // Whitespace ends a token only outside quotes; runs of whitespace produce no empty
            // tokens because hasToken is false after the first.
            if (Character.isWhitespace(c) && !inQuotes) {
                if (hasToken) {
                    tokens.add(current.toString());
                    current.setLength(0);
                    hasToken = false;
                }
                continue;
            }

            current.append(c);
            hasToken = true;
        }

        // Flushes the last token, which has no trailing whitespace to end it.
        if (hasToken) {
            tokens.add(current.toString());
        }

        return tokens;
    }
}
