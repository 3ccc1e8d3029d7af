/*
 * Renders message text by turning its single-brace template syntax into Handlebars through
 * HandlebarsSyntax, compiling it once per format into a shared cache, and applying it to a
 * VariableModel that links the template back to this parser. Inside a template, names come back
 * through VAR_HELPER for escaped output, through VARIABLE_RESOLVER for the raw values used by
 * conditions and helpers, and through LIST_HELPER for each-blocks over attachments, headers and
 * recipients. Every lookup ends in proceed(Message, format, var), which tries script results
 * before the registered variables. A source that fails to compile is remembered in a static set
 * and from then on is returned unchanged. proceedWithSplit also splits the rendered text into
 * space-separated arguments and keeps double-quoted runs together.
 */
package msh.app.lib.variables;

import com.github.jknack.handlebars.Context;
import com.github.jknack.handlebars.EscapingStrategy;
import com.github.jknack.handlebars.Handlebars;
import com.github.jknack.handlebars.Helper;
import com.github.jknack.handlebars.Template;
import com.github.jknack.handlebars.ValueResolver;
import com.github.jknack.handlebars.context.MapValueResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import msh.app.lib.Attachment;
import msh.app.lib.Message;
import msh.app.lib.MimeHeader;
import msh.app.lib.Participant;
import msh.app.lib.ParticipantType;
import msh.app.lib.external.ScriptVariables;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.app.lib.templates.ContentFormatType;
import msh.app.lib.userattributes.UserAttributeType;
import msh.app.lib.variables.handlebars.HandlebarsHelpers;
import msh.app.lib.variables.handlebars.HandlebarsSyntax;
import msh.app.lib.variables.iface.AbstractVariable;
import msh.lib.base.iface.IContext;

import org.apache.commons.lang3.Strings;
import org.apache.commons.text.StringEscapeUtils;

@Slf4j
public class VariablesParser extends AbstractVariable {

    /**
     * Longest value, in characters, written to trace and warning messages before traceValue cuts
     * it.
     */
    static final int TRACE_VALUE_MAX_LENGTH = 512;

    /**
     * Key reserved in each list item map for the rendering VariableModel; item() puts it after the
     * fields, so no field can replace it.
     */
    static final String ITEM_MODEL = "__model";

    /**
     * Called for each {{{var "name"}}} that translateVariables produces. The triple braces stop
     * Handlebars from escaping, so this helper escapes according to the model's format.
     */
    static final Helper<Object> VAR_HELPER = (variable, options) -> {
        String name = String.valueOf(variable);

        Object model = options.context.model();

        // At top level the context model is the VariableModel built in proceed, so the name
        // resolves against the parser's message and is traced.
        if (model instanceof VariableModel context) {
            return context.parser().resolveEscaped(name, context.format());
        }

        // inside a list block each item is a Map that carries the rendering
        // VariableModel under ITEM_MODEL, so that plain variables keep
        // resolving against the current message within the block
        if (options.context.model() instanceof Map<?, ?> item
            && item.get(ITEM_MODEL) instanceof VariableModel context) {

            // An item field wins over a variable with the same name. For example, {fileName}
            // inside {#each message:attachments} yields that attachment's file name, HTML-escaped
            // for HTML.
            if (item.containsKey(name)) {
                return context.parser().escapeItem(item.get(name), context.format());
            }

            return context.parser().resolveEscaped(name, context.format());
        }

        // Outside any known model the name renders as empty text.
        return "";
    };

    /**
     * Backs the (list "name") subexpression that {#each name} becomes. It returns the item maps to
     * iterate, or null when there is no model, no message or an unknown name.
     */
    static final Helper<Object> LIST_HELPER = (name, options) -> {
        // renderModel also accepts an item map, so a list helper called inside another each-block
        // still finds the model.
        VariableModel model = renderModel(options.context.model());
        return Objects.nonNull(model)
                ? model.parser().list(String.valueOf(name), model)
                : null;
    };

    /**
     * The TEXT engine leaves double-brace output as it is, while the HTML engine below
     * entity-escapes it.
     */
    static final Handlebars ENGINE_TEXT = engine(EscapingStrategy.NOOP);

    static final Handlebars ENGINE_HTML = engine(EscapingStrategy.HTML_ENTITY);

    /**
     * Compiled templates keyed by translated source, one map per format because the two engines
     * escape differently. They are shared by every parser instance.
     */
    static final Map<String, Template> TEMPLATE_CACHE_TEXT = new ConcurrentHashMap<>();

    static final Map<String, Template> TEMPLATE_CACHE_HTML = new ConcurrentHashMap<>();

    /**
     * Holds translated sources whose compile failed under either format. Because it is not split
     * by format, such a source is skipped for both formats.
     */
    static final Set<String> FAILED_SOURCES = ConcurrentHashMap.newKeySet();

    /**
     * May be null, in which case list() returns null for every name.
     */
    private final Message message;

    private final IContext context;

    public VariablesParser(IContext context, Message message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Null or empty input is returned as it is.
     */
    public String proceed(String value, ContentFormatType format) {
        if (value == null || value.isEmpty()) {
            return value;
        }

        // translateConstructs must run first. translateVariables rewrites every leftover
        // single-brace token, so an untranslated {#if x} would become a var call.
        String translated = HandlebarsSyntax.translateVariables(
                HandlebarsSyntax.translateConstructs(value)
        );

        // A source that once failed to compile is kept as plain text from then on, so
        // later calls skip Handlebars and return the input unchanged.
        if (FAILED_SOURCES.contains(translated)) {
            return value;
        }

        try {
            // compile wraps failures in an unchecked exception so it can run inside
            // computeIfAbsent. A failed compile stores no entry, and the catch uses that to tell
            // compile failures from render failures.
            Template template = templateCache(format).computeIfAbsent(
                    translated, source -> compile(source, engine(format))
            );

            // The template is shared, but the model is fresh for each call and binds this parser
            // and its message. VARIABLE_RESOLVER is asked first, and MapValueResolver handles the
            // item maps inside each-blocks.
            return template.apply(Context
                    .newBuilder(new VariableModel(this, format))
                    .resolver(VARIABLE_RESOLVER, MapValueResolver.INSTANCE)
                    .build()
            );
        } catch (Exception exception) {
            // Only a source that did not compile is recorded (a render failure leaves the compiled
            // template cached). The translated source is recorded, not the input, so every input
            // that translates to the same template is skipped next time.
            if (!templateCache(format).containsKey(translated)) {
                FAILED_SOURCES.add(translated);
            }

            log.warn(
                    "Cannot render '{}' through Handlebars, keeping it unchanged: {}",
                    traceValue(value), exception.getMessage()
            );

            return value;
        }
    }

    private static Handlebars engine(EscapingStrategy strategy) {
        Handlebars handlebars = HandlebarsHelpers.register(new Handlebars().with(strategy));

        // Registered after HandlebarsHelpers.register, so this list helper replaces the
        // placeholder it installs.
        handlebars.registerHelper("var", VAR_HELPER);
        handlebars.registerHelper("list", LIST_HELPER);

        return handlebars;
    }

    /**
     * Finds the VariableModel either directly or in an item map under ITEM_MODEL, and returns null
     * otherwise.
     */
    private static VariableModel renderModel(Object model) {
        if (model instanceof VariableModel context) {
            return context;
        }

        if (model instanceof Map<?, ?> item && item.get(ITEM_MODEL) instanceof VariableModel context) {
            return context;
        }

        return null;
    }

    private static Handlebars engine(ContentFormatType format) {
        return format == ContentFormatType.HTML ? ENGINE_HTML : ENGINE_TEXT;
    }

    private static Map<String, Template> templateCache(ContentFormatType format) {
        return format == ContentFormatType.HTML ? TEMPLATE_CACHE_HTML : TEMPLATE_CACHE_TEXT;
    }

    private static Template compile(String source, Handlebars engine) {
        try {
            return engine.compileInline(source);
        } catch (Exception exception) {
            throw new IllegalStateException(exception.getMessage(), exception);
        }
    }

    // resolves names on the VariableModel to their raw variable values;
    // any other context is left to the MapValueResolver fallback
    static final ValueResolver VARIABLE_RESOLVER = new ValueResolver() {
        // Resolves names used as Handlebars paths, such as {{#if x}} or helper arguments, to raw
        // values with no escaping or tracing. Other contexts get UNRESOLVED, so MapValueResolver
        // can read item fields.
        @Override
        public Object resolve(Object context, String name) {
            if (context instanceof VariableModel model) {
                return model.parser().resolveRaw(name, model.format());
            }

            return UNRESOLVED;
        }

        @Override
        public Object resolve(Object context) {
            return UNRESOLVED;
        }

        @Override
        public Set<Map.Entry<String, Object>> propertySet(Object context) {
            // Enumerates nothing, so iterating the model itself yields no properties.
            return Set.of();
        }
    };

    record VariableModel(VariablesParser parser, ContentFormatType format) {
    }

    /**
     * Used for printed variables: the value is escaped per format by proceed(format, variable) and
     * then traced.
     */
    String resolveEscaped(String variable, ContentFormatType format) {
        String value = proceed(format, variable);
        trace(variable, value);
        return value;
    }

    /**
     * Used for conditions and helper arguments: the value is returned unescaped and not traced.
     */
    String resolveRaw(String variable, ContentFormatType format) {
        return proceed(this.message, format, variable);
    }

    /**
     * Both recipient names yield the TO, CC and BCC participants in one list.
     */
    List<Map<String, Object>> list(String name, VariableModel model) {
        if (Objects.isNull(this.message)) {
            return null;
        }

        return switch (name) {
            case "message:attachments" -> this.message.getAttachmentCollection().stream()
                    .map(attachment -> attachmentItem(attachment, model))
                    .toList();
            case "message:headers" -> this.message.getHeaderCollection().stream()
                    .map(header -> headerItem(header, model)).toList();
            case "message:recipients", "message:envelope:recipients" -> this.message.getRecipients(List.of(
                            ParticipantType.TO, ParticipantType.CC, ParticipantType.BCC
                    )).stream().map(participant -> recipientItem(participant, model))
                    .toList();
            default -> null;
        };
    }

    private Map<String, Object> attachmentItem(Attachment attachment, VariableModel model) {
        // Map.of rejects null values, so nullable fields go through nullToEmpty, and size is
        // stored as a string.
        return item(model, Map.of(
                "fileName", nullToEmpty(attachment.fileName()),
                "size", String.valueOf(attachment.size()),
                "contentType", nullToEmpty(attachment.contentType()),
                "type", nullToEmpty(attachment.type())
        ));
    }

    private Map<String, Object> headerItem(MimeHeader header, VariableModel model) {
        return item(model, Map.of(
                "name", nullToEmpty(header.getName()),
                "value", nullToEmpty(header.getValue())
        ));
    }

    private Map<String, Object> recipientItem(Participant participant, VariableModel model) {
        return item(model, Map.of(
                "email", participant.mailAddress().getAddress(),
                "type", participant.type().name()
        ));
    }

    private Map<String, Object> item(VariableModel model, Map<String, String> fields) {
        // Copied into a HashMap because the Map.of result cannot take the added model entry.
        HashMap<String, Object> item = new HashMap<>(fields);
        item.put(ITEM_MODEL, model);
        return item;
    }

    /**
     * Item fields bypass proceed, so this applies the same HTML escaping itself; null becomes
     * empty text.
     */
    String escapeItem(Object value, ContentFormatType format) {
        String text = Objects.isNull(value) ? "" : String.valueOf(value);
        return format == ContentFormatType.HTML ? StringEscapeUtils.escapeHtml4(text) : text;
    }

    private String nullToEmpty(String value) {
        return Objects.isNull(value) ? "" : value;
    }

    /**
     * Writes only when the context holds a message processing trace.
     */
    private void trace(String variable, String value) {
        Optional.ofNullable(this.context)
                .map(context -> context.get(IMessageProcessingTrace.class))
                .map(IMessageProcessingTrace.class::cast)
                .ifPresent(trace -> trace.info(
                        "Replaced variable '%s' with '%s'",
                        variable, traceValue(value)
                ));
    }

    /**
     * For a 600-character value the result is the first 512 characters followed by "...
     * (truncated, 600 chars total)".
     */
    private static String traceValue(String value) {
        if (value.length() <= TRACE_VALUE_MAX_LENGTH) {
            return value;
        }

        return "%s... (truncated, %d chars total)".formatted(
                value.substring(0, TRACE_VALUE_MAX_LENGTH), value.length()
        );
    }

    /**
     * Plain text is returned as it is. HTML is entity-escaped unless the variable is special, in
     * which case its value goes out unescaped.
     */
    private String proceed(ContentFormatType format, String variable) {
        String result = proceed(this.message, format, variable);

        return switch (format) {
            case TEXT -> result;
            case HTML -> isSpecialVariable(variable)
                    ? result
                    : StringEscapeUtils.escapeHtml4(result);
        };
    }

    /**
     * A name is special when it equals the photo placeholder ignoring case, starts with that
     * placeholder plus ":", or contains "filenames_perline" in any case.
     */
    private boolean isSpecialVariable(String variable) {
        String photoPlaceholder = UserAttributeType.PHOTO.getPlaceholder();

        return photoPlaceholder.equalsIgnoreCase(variable)
               || Strings.CI.startsWith(variable, photoPlaceholder + ":")
               || variable.toLowerCase().contains("filenames_perline");
    }

    /**
     * Processes a string to identify elements surrounded by double quotes and treats
     * them as single entities. All other elements separated by spaces are treated as
     * distinct array entries.
     * <p>
     * <b>Transformation logic:</b>
     * <ul>
     *   <li>Elements enclosed in double quotes are preserved as single entities, quotes included.</li>
     *   <li>Spaces outside of double quotes separate the string into array elements.</li>
     *   <li>
     *       <b>Example:</b><br>
     *       Input: <code>Alpha "Beta Gamma" Delta</code><br>
     *       Output: <code>["Alpha", "\"Beta Gamma\"", "Delta"]</code>
     *   </li>
     * </ul>
     *
     * @param string The input string to process.
     * @return A string array with double-quoted segments preserved as single elements.
     */
    public String[] proceedWithSplit(String string, ContentFormatType format) {
        // Rendering comes before splitting, so quotes and spaces produced by variables also affect
        // the split.
        string = proceed(string, format);
        return split(string);
    }

    /**
     * Each space outside quotes ends a token, so repeated spaces give empty entries: "a  b"
     * becomes ["a", "", "b"]. Quote characters stay in the tokens, and blank input gives [""].
     */
    private String[] split(String args) {
        State state;

        int i;

        char character;

        state = State.NORMAL;
        args = args.trim();

        List<String> array = new ArrayList<>();

        StringBuilder builder = new StringBuilder();

        for (i = 0; i < args.length(); i++) {
            character = args.charAt(i);

            switch (state) {
                case NORMAL -> {
                    if (character == ' ') {
                        array.add(builder.toString());
                        builder = new StringBuilder();
                        continue;
                    }

                    // The opening quote switches to VARIABLE, where spaces are appended instead of
                    // splitting, until the next quote.
                    if (character == '"') {
                        state = State.VARIABLE;
                    }
                }

                case VARIABLE -> {
                    if (character == '"') {
                        state = State.NORMAL;
                    }
                }
            }

            builder.append(character);

        }

        // The last token is always added, even when it is empty.
        array.add(builder.toString());

        return array.toArray(new String[array.size()]);
    }

    /**
     * The named results of external scripts (script_output:NAME, script_exit_code:NAME) resolve
     * first; every other name goes to the registered variables.
     */
    @Override
    public String proceed(Message message, ContentFormatType format, String var) {
        // Script results come first; only when none matches do the registered variables of the
        // base class resolve the name.
        return ScriptVariables.resolve(this.context, var).orElseGet(() -> super.proceed(message, format, var));
    }

    @Override public String getName() { return null; }

    /**
     * VARIABLE means the scan is inside a double-quoted run.
     */
    private enum State {
        NORMAL,
        VARIABLE
    }

}
