package msh.app.lib.variables.handlebars;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class HandlebarsSyntax {

    private static final Pattern BLOCK_LOGIC = Pattern.compile("\\{#if ((?:and|or|not)(?: [a-zA-Z][a-zA-Z0-9]*)+)\\}");

    private static final Pattern BLOCK_FIELD = Pattern.compile("\\{#if ([a-zA-Z][a-zA-Z0-9]*)\\}");

    private static final Pattern ELSEIF_LOGIC = Pattern.compile("\\{else if ((?:and|or|not)(?: [a-zA-Z][a-zA-Z0-9]*)+)\\}");

    private static final Pattern ELSEIF_FIELD = Pattern.compile("\\{else if ([a-zA-Z][a-zA-Z0-9]*)\\}");

    private static final Pattern EACH_OPEN = Pattern.compile("\\{#each ([a-zA-Z][a-zA-Z0-9:]*)\\}");

    private static final Pattern COMPARISON_OPEN = Pattern.compile("\\{#(eq|neq|lt|lte|gt|gte) ([^{}]+)\\}");

    private static final Pattern COMPARISON_CLOSE = Pattern.compile("\\{/(eq|neq|lt|lte|gt|gte)\\}");

    private static final Pattern STRING_EXPRESSION = Pattern.compile(
            "\\{((?:capitalizeFirst|capitalize|upper|lower|substring|replace"
            + "|abbreviate|cut|defaultIfEmpty|stringFormat|stripTags|wordWrap|slugify) [^{}]+)\\}"
    );

    private static final Pattern VARIABLE_TOKEN = Pattern.compile("(?<![{])\\{([^{}]*)\\}(?![}])");

    private static final Pattern BRACED = Pattern.compile("\\{[^{}]+\\}");

    /**
     * Translates the single-brace block constructs (if/else if/else/each, comparisons and value expressions)
     * into Handlebars syntax.
     */
    public String translateConstructs(String value) {
        // no-break spaces inside braces, as character or entity, become plain spaces so the expressions parse
        String result = BRACED.matcher(value).replaceAll(match -> Matcher.quoteReplacement(
                match.group().replace('\u00A0', ' ').replace("&nbsp;", " ")
        ));

        // Logic conditions must be rewritten before BLOCK_FIELD; otherwise a single operator word
        // would be read as a field name. The same holds for the else-if pair.
        result = BLOCK_LOGIC.matcher(result).replaceAll("{{#if ($1)}}");
        result = BLOCK_FIELD.matcher(result).replaceAll("{{#if $1}}");
        result = ELSEIF_LOGIC.matcher(result).replaceAll("{{else if ($1)}}");
        result = ELSEIF_FIELD.matcher(result).replaceAll("{{else if $1}}");
        // The each name becomes a string argument to the list helper, so names with colons such as
        // message:attachments stay valid.
        result = EACH_OPEN.matcher(result).replaceAll("{{#each (list \"$1\")}}");
        result = COMPARISON_OPEN.matcher(result).replaceAll("{{#$1 $2}}");
        result = COMPARISON_CLOSE.matcher(result).replaceAll("{{/$1}}");
        // Only the listed helper names are converted; any other braced text with spaces is left to
        // translateVariables as a variable name.
        result = STRING_EXPRESSION.matcher(result).replaceAll("{{$1}}");

        // else and close tags are written with a single brace, Handlebars needs double braces
        return result
                .replace("{else}", "{{else}}")
                .replace("{/if}", "{{/if}}")
                .replace("{/each}", "{{/each}}");
    }

    /**
     * Rewrites every remaining single-brace token into an unescaped triple-brace call of the var helper,
     * with the name passed as a quoted string argument.
     */
    public String translateVariables(String value) {
        // Runs after translateConstructs: the lookarounds skip tokens already in double braces, so
        // only remaining single-brace tokens become var calls. Backslashes are escaped before
        // quotes so the added quote escapes are not doubled.
        return VARIABLE_TOKEN.matcher(value).replaceAll(match -> Matcher.quoteReplacement(
                "{{{var \"" + match.group(1)
                        .replace("\\", "\\\\")
                        .replace("\"", "\\\"") + "\"}}}"
        ));
    }

}
