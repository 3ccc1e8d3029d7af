/*
 * Accepts file names that contain a case-insensitive regex match anywhere in the name; a null or
 * empty pattern accepts every name.
 */
package msh.lib.base.fs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilenameFilterRegex implements FilenameFilter {
    private final String regexPattern;

    public FilenameFilterRegex(String regexPattern) {
        this.regexPattern = regexPattern;
    }  // end of constructor

    @Override
    public boolean accept(File dir, String name) {
        if(Objects.isNull(regexPattern) || regexPattern.isEmpty()) return true;

        // Compiled on each call, so a malformed pattern throws PatternSyntaxException here, not in
        // the constructor.
        Pattern pattern = Pattern.compile(regexPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(name);

        // find() matches part of the name: the pattern log accepts both app.log and logs.txt, so
        // use ^ and $ to match the whole name.
        return matcher.find();
    }  // end of method
    
}  // end of class
