/*
 * Offers string helpers: repeated trimming of a given token, null-safe comparison, UTF-8 stream
 * reading, quote-aware splitting, joining and slf4j-style formatting. trim and toString build on
 * trimLeft and trimRight.
 */
package msh.lib.base.helpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.slf4j.helpers.MessageFormatter;

public class StringHelper {

    public static String trimLeft(String source, String whatToTrim) {
        // Whitespace is trimmed at each recursion step, e.g. trimLeft("  --a--", "-") returns
        // "a--".
        source = source.trim();
        int index = source.indexOf(whatToTrim);
        // Without the isEmpty check an empty token would recurse forever, since indexOf("") is 0.
        if (index != 0 || whatToTrim.isEmpty()) {
            return source;
        }
        String result = source.substring(index + whatToTrim.length());
        return trimLeft(result, whatToTrim);
    }

    public static String trimRight(String source, String whatToTrim) {
        source = source.trim();
        int index = source.lastIndexOf(whatToTrim);
        // The index must equal length minus token length for the token to be a true suffix. An
        // empty token gives lastIndexOf equal to length, so the isEmpty check stops endless
        // recursion.
        if (index == -1 || whatToTrim.isEmpty() || index != (source.length() - whatToTrim.length())) {
            return source;
        }
        String result = source.substring(0, index);
        return trimRight(result, whatToTrim);
    }

    public static String trim(String source, String whatToTrim) {
        return trimRight(trimLeft(source, whatToTrim), whatToTrim);
    }

    /**
     * this function compares two string values ignoring cases.
     *
     * @param lhs first value
     * @param rhs second value
     * @return true values are same. false otherwise
     */
    public static boolean equalsIgnoreCase(String lhs, String rhs) {
        // Two nulls compare as unequal here.
        if (lhs == null || rhs == null) {
            return false;
        }
        return lhs.compareToIgnoreCase(rhs) == 0;
    }

    public static String fromStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        // The passed stream is closed in finally, even if decoding fails. Callers must not reuse
        // it.
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }
        return writer.toString();
    }

    /**
     * add ending dot to the string if it doesnt already have one
     *
     * @param input source string
     * @return returns string with ending dot.
     */
    public static String addDot(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        if (input.endsWith(".")) {
            return input;
        }
        return input + ".";
    }

    /**
     * Check if string is null or empty.
     *
     * @param str String to check
     * @return True if null or empty. Otherwise false.
     */
    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only strings also count as empty.
        return str == null || str.trim().isEmpty();
    }

    public static String[] splitWithQuoted(String value, char splitter) {
        ArrayList<String> array = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return array.toArray(new String[0]);
        }
        StringBuilder builder = new StringBuilder();
        boolean inquote = false;
        for (int index = 0; index < value.length(); index++) {
            char at = value.charAt(index);
            // A splitter inside double quotes does not split, and the quotes are kept. So
            // a,"b,c",d on ',' gives a, "b,c" and d, and "a," gives a and an empty string.
            if (!inquote) {
                if (at == splitter) {
                    array.add(builder.toString());
                    builder = new StringBuilder();
                } else {
                    if (at == '\"') {
                        inquote = true;
                    }
                    builder.append(at);
                }
            } else {
                if (at == '\"') {
                    inquote = false;
                }
                builder.append(at);
            }
        }
        // The last piece is added after the loop, so input without any splitter returns one
        // element.
        array.add(builder.toString());
        return array.toArray(new String[0]);
    }
    
    public static String toString(String[] array, String separator){
        if(array == null || separator == null){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(String s : array){
            builder.append(s);
            builder.append(separator);
        }
        if (array.length > 0) {
            // Drops the final separator. trimRight then also strips whitespace and any further
            // trailing separators, e.g. {"a","b",""} with "," gives "a,b".
            builder.setLength(builder.length() - separator.length());
        }
        return trimRight(builder.toString(), separator);
    }
    
    public static String empty(){
        return "";
    }
    
    public static String format(String format, Object ...params){
        // Uses slf4j {} placeholders, e.g. format("x={}", 5) gives "x=5".
        return MessageFormatter.arrayFormat(format, params).getMessage();
    }
}
