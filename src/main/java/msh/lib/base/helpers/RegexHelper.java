/*
 * Provides case-insensitive text matching for plain, wildcard and raw-regex patterns. The public
 * matchers turn their input into a regex with the private escaper, replacing * with .* in wildcard
 * mode. They then search with java.util.regex. Null or empty patterns and null sources give false
 * rather than an exception.
 */
package msh.lib.base.helpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import msh.lib.base.SearchPatternType;

public class RegexHelper {

    public static boolean matchOnlyWithAsterisk(String inputText, String patternText) {
        if (patternText == null || patternText.isEmpty()) {
            return false;
        }
        if (inputText == null) {
            return false;
        }
        // Escaping must come before turning * into .*, or the new dot would be escaped too. The ?
        // is left unescaped here, so it still acts as a regex quantifier.
        patternText = escapeRegexCharactersInternal(patternText);
        patternText = patternText.replace("*", ".*");
        // The \b anchors limit matches to word edges, e.g. "foo*" becomes \bfoo.*\b and is found
        // in "the Foobar".
        Pattern pattern = Pattern.compile(String.format("\\b%s\\b", patternText), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputText);
        return matcher.find();
    }

    /**
     * Returns the text of the first match, or null when nothing matches.
     */
    public static String get(String source, String patternText) {
        Pattern pattern = Pattern.compile(patternText, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(source);
        if (!matcher.find()) {
            return null;
        }
        return matcher.group();
    }

    /**
     * return true if the pattern matches any or part of the source
     */
    public static boolean match(String sourceText, String patternText) {
        if (patternText == null || patternText.isEmpty()) {
            return false;
        }
        if (sourceText == null) {
            return false;
        }
        // The pattern is used as a raw regex between \b word boundaries, so its special characters
        // keep their meaning.
        Pattern pattern = Pattern.compile(String.format("\\b%s\\b", patternText), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(sourceText);
        return matcher.find();
    }

    /**
     * match pattern as whole string;
     */
    public static boolean matchWithStartEnd(SearchPatternType type, String sourceText, String searchingPattern) {
        if (searchingPattern == null || searchingPattern.isEmpty()) {
            return false;
        }
        if (sourceText == null) {
            return false;
        }

        // WILDCARDS makes ? a literal and * a run of any characters. REGEX leaves the pattern as
        // is. Any other type escapes everything, including * and ?.
        switch (type) {
            case WILDCARDS: {
                searchingPattern = escapeRegexCharactersInternal(searchingPattern);
                searchingPattern = searchingPattern.replace("?", "\\?");
                searchingPattern = searchingPattern.replace("*", ".*");
            }
            break;
            case REGEX: {

            }
            break;
            default: {
                searchingPattern = escapeRegexCharacters(searchingPattern);
            }
        }

        // The ^ and $ anchors force a whole-string match, e.g. WILDCARDS "a*c" becomes ^a.*c$ and
        // matches "ABC" but not "ABCD".
        Pattern pattern = Pattern.compile(String.format("^%s$", searchingPattern), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(sourceText);
        return matcher.find();
    }

    public static boolean match(SearchPatternType type, String sourceText, String searchingPattern, boolean wordBoundaries) {
        if (searchingPattern == null || searchingPattern.isEmpty()) {
            return false;
        }
        if (sourceText == null) {
            return false;
        }

        // The wordBoundaries flag only affects WILDCARDS and the default branch. REGEX patterns
        // are compiled exactly as passed.
        switch (type) {
            case WILDCARDS: {
                searchingPattern = escapeRegexCharactersInternal(searchingPattern);
                searchingPattern = searchingPattern.replace("?", "\\?");
                searchingPattern = searchingPattern.replace("*", ".*");
                if (wordBoundaries) {
                    searchingPattern = String.format("\\b%s\\b", searchingPattern);
                } else {
                    searchingPattern = String.format("%s", searchingPattern);
                }
            }
            break;
            case REGEX: {

            }
            break;
            default: {
                searchingPattern = escapeRegexCharacters(searchingPattern);
                if (wordBoundaries) {
                    searchingPattern = String.format("\\b%s\\b", searchingPattern);
                } else {
                    searchingPattern = String.format("%s", searchingPattern);
                }
            }
        }

        Pattern pattern = Pattern.compile(searchingPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(sourceText);
        return matcher.find();
    }

    public static boolean match(SearchPatternType type, String sourceText, String searchingPattern) {
        return match(type, sourceText, searchingPattern, false);
    }

    /**
     * Returns the start index of the first match, or -1. DOTALL lets . cross line breaks, and
     * MULTILINE makes ^ and $ match at each line.
     */
    public static int search(String input, String searchingPattern) {
        Pattern pattern = Pattern.compile(searchingPattern, Pattern.CASE_INSENSITIVE
                | Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(input);
        if (!matcher.find()) {
            return -1;
        } else {
            return matcher.start();
        }
    }

    private static String escapeRegexCharactersInternal(String pattern) {
        // Backslashes are doubled first, because the later replacements insert backslashes that
        // must not be doubled again. This escaper leaves * and ? alone so callers can treat them
        // as wildcards.
        pattern = pattern.replace("\\", "\\\\");
        pattern = pattern.replace(".", "\\.");
        pattern = pattern.replace("$", "\\$");
        pattern = pattern.replace("^", "\\^");
        pattern = pattern.replace("+", "\\+");
        pattern = pattern.replace("[", "\\[");
        pattern = pattern.replace("]", "\\]");
        pattern = pattern.replace("(", "\\(");
        pattern = pattern.replace(")", "\\)");
        pattern = pattern.replace("{", "\\{");
        pattern = pattern.replace("}", "\\}");
        pattern = pattern.replace("|", "\\|");
        return pattern;
    }

    /**
     * Escapes * and ? as well, so the whole input matches only as literal text.
     */
    public static String escapeRegexCharacters(String input) {
        if (input == null) {
            return input;
        }
        input = escapeRegexCharactersInternal(input);
        input = input.replace("?", "\\?");
        input = input.replace("*", "\\*");
        return input;
    }
}
