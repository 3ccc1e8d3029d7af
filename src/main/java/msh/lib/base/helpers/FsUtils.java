package msh.lib.base.helpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Utility class for common operations with filesystem
 */
public class FsUtils {

    /**
     * combine two paths
     *
     * @param path1 path 1
     * @param path2 path 2
     * @return combined input paths
     */
    public static String combinePath(String path1, String path2) {
        Path path = Paths.get(path1, path2);
        return path.toString();
    }

    /**
     * combine multiple paths
     *
     * @param input array of paths to combine
     * @return combined input paths
     */
    public static String combinePath(String... input) {
        // Starting from "" lets Paths.get drop the empty first element, so {"a","b"} gives "a/b"
        // with the platform separator. An empty array returns "".
        String result = "";
        for (String path : input) {
            result = combinePath(result, path);
        }
        return result;
    }

    /**
     * delete file or directory
     *
     * @param path file or dir to delete
     */
    public static void deleteRecursive(File path) {
        if (!path.exists()) {
            return;
        }
        if (path.isDirectory()) {
            // listFiles can return null if the directory cannot be listed, which would throw here.
            for (File f : path.listFiles()) {
                deleteRecursive(f);
            }
        }
        // Children are deleted first because a non-empty directory cannot be deleted. A failed
        // delete is ignored.
        path.delete();
    }

    /**
     * get random temporary directory
     *
     * @return new directory
     */
    public static String getRandomTempDirPath() {
        return getRandomTempDirPath(false);
    }

    /**
     * get random temporary directory
     *
     * @param makeSureExist not used; the directory is always created
     * @return new directory
     */
    public static String getRandomTempDirPath(boolean makeSureExist) {
        String uuid = GuidHelper.random();
        String path = combinePath(System.getProperty("java.io.tmpdir"), uuid);
        File file = new File(path);
        // mkdirs is called regardless of makeSureExist. Its result is not checked.
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * escape invalid charcters from a string
     *
     * @param input              the string to escape invalid characters from
     * @param replaceCharacter   what to put instead of invalid characters
     * @param replaceWhiteSpaces force replace whitespace characters
     * @return escaped string
     */
    public static String escapeInvalidCharacters(String input, String replaceCharacter, boolean replaceWhiteSpaces) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        String result = null;
        if (replaceWhiteSpaces) {
            result = input.replaceAll("[^a-zA-Z0-9._-]", replaceCharacter);
        } else {
            // Whitespace and '+' are both inside the class, so they are kept. The "\\s+" is not a
            // quantifier inside brackets.
            result = input.replaceAll("[^\\s+a-zA-Z0-9._-]", replaceCharacter);
        }

        // A leading '.' or '-' is replaced, so "-a.b" becomes replaceCharacter + "a.b". Only the
        // first character is checked, and the dot rule runs first.
        if (result.charAt(0) == '.') {
            if (result.length() == 1) {
                result = replaceCharacter;
            } else {
                result = replaceCharacter + result.substring(1, result.length());
            }
        }

        if (result.charAt(0) == '-') {
            if (result.length() != 1) {
                result = replaceCharacter + result.substring(1, result.length());
            } else {
                result = replaceCharacter;
            }
        }
 
        return result;
    }

    /**
     * escape invalid charcters from a string
     *
     * @param input   the string to escape invalid characters from
     * @param replace what to put instead of invalid characters
     * @return escaped string
     */
    public static String escapeInvalidCharacters(String input, String replace) {
        return escapeInvalidCharacters(input, replace, false);
    }

    public static String escapeInvalidCharactersDir(String input, String replace) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        // Unlike the file-name variant, this keeps path separators and many punctuation
        // characters, and it applies no leading-character rule.
        return input.replaceAll("[^a-zA-Z0-9\\^&'@{}[\\\\],$=!\\-#()%%.+~_/:]", replace);
    }

    /**
     * this functions count the line in a file.
     *
     * @param file the file to count
     * @return number of lines in this file
     * @throws IOException if the file cannot be read
     */
    public static int countLinesInFile(File file) throws IOException {
        InputStream is = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            byte last = '\n';
            while ((readChars = is.read(buffer)) != -1) {
                empty = false;
                last = buffer[readChars - 1];
                for (int i = 0; i < readChars; ++i) {
                    if (buffer[i] == '\n') {
                        ++count;
                    }
                }
            }
            // A non-empty file whose last line has no '\n' counts that line too, so "a\nb"
            // gives 2.
            return (!empty && last != '\n') ? count + 1 : count;
        } finally {
            is.close();
        }
    }

    /**
     * get default application data directory for given app name
     *
     * @param appname name of the application
     * @return %appdata% on windows, linux and mac
     */
    public static String getAppData(String appname) {
        // The checks run in order on the upper-cased name, so "WIN" is tested before "NUX" and
        // "MAC". An unknown OS falls back to the working directory.
        String osName = System.getProperty("os.name").toUpperCase();
        if (osName.contains("WIN")) {
            // If APPDATA is unset, null is passed on to combinePath.
            String appdata = System.getenv("APPDATA");
            return combinePath(appdata, appname);
        } else if (osName.contains("NUX")) {
            // On Linux the folder is hidden by a leading dot, e.g. "app" becomes "~/.app".
            return combinePath(System.getProperty("user.home"), String.format(".%s", appname));
        } else if (osName.contains("MAC")) {
            return combinePath(System.getProperty("user.home") + "/Library/Application Support", appname);
        } else {
            return combinePath(System.getProperty("user.dir"), appname);
        }
    }

    /**
     * get default application data directory for given app name
     *
     * @param appname            name of the application
     * @param ensureFolderExists create the directory if not exists
     * @return %appdata% on windows, linux and mac
     */
    public static String getAppData(String appname, boolean ensureFolderExists) {
        String dir = getAppData(appname);
        if (ensureFolderExists) {
            new File(dir).mkdirs();
        }
        return dir;
    }
}
