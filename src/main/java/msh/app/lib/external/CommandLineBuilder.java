package msh.app.lib.external;

import java.util.List;

import lombok.experimental.UtilityClass;

import msh.app.lib.Message;
import msh.app.lib.action.RunExecAction;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.variables.MessageVar;
import msh.app.lib.variables.MiscVar;
import msh.app.lib.variables.VariablesParser;
import msh.lib.base.iface.IContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds a script's arguments as the run-executable action does: split on spaces outside quotes,
 * then the variables expanded in each one. Text that is no variable, such as a marker, is kept.
 */
@UtilityClass
public class CommandLineBuilder {

  /**
   * @return List&lt;String&gt; The resolved arguments; those that resolve to blank are dropped.
   */
  public static List<String> resolve(IContext context, Message message, String raw) {

    VariablesParser parser = new VariablesParser(context, message);
    parser.add(new MessageVar(context));
    parser.add(new MiscVar());

    return RunExecAction.tokenize(raw).stream()
        .map(token -> parser.proceed(token, ContentFormatType.TEXT))
        .filter(StringUtils::isNotBlank)
        .toList();

  }

}
