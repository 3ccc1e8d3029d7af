/*
 * Reads diagnostic log files from one directory: whole files as a list of lines or as one string,
 * file-name listings filtered by regular expressions, and a message body file found from the id
 * inside a log name. Subclasses supply the regexes for the general and settings listings. Each
 * method that opens a file by name first checks with isInsideLogDir that the path lies under the
 * directory. On a bad name or a missing file it returns an empty result, or null for message
 * bodies, instead of failing. Problems are reported to the IMessageProcessingTrace the context
 * holds, when there is one.
 */
package msh.app.lib.log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import msh.app.lib.MessageDump;
import msh.app.lib.log.iface.IMessageProcessingTrace;
import msh.lib.base.fs.FilenameFilterRegex;
import msh.lib.base.helpers.FsUtils;
import msh.lib.base.helpers.RegexHelper;
import msh.lib.base.iface.IContext;

public abstract class AbstractLogsReader {

    private final IContext context;
    private String logDirPath;

    public AbstractLogsReader(IContext instance, String logDirPath) {
        this.context = instance;
        this.logDirPath = logDirPath;
    }

    /**
     * Returns each line of the named file without line terminators. A null or empty name, a path
     * outside the directory or a missing file gives an empty list, and a file that cannot be
     * opened is traced and also gives an empty list.
     */
    public List<String> getCommonEvents(String filename) {
        ArrayList<String> collection = new ArrayList<>();

        if (filename == null || filename.isEmpty())
            return collection;

        String logFile = FsUtils.combinePath(logDirPath, filename);
        File file = new File(logFile);

        if (!isInsideLogDir(file) || !file.exists())
            return collection;

        Scanner scanner = null;
        try {
            FileReader fileReader = new FileReader(file);
            scanner = new Scanner(fileReader);
            while (scanner.hasNextLine()) {
                collection.add(scanner.nextLine());
            }

        } catch (FileNotFoundException e) {
            var log = (IMessageProcessingTrace) context.get(IMessageProcessingTrace.class); if (log != null) log.exception(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return collection;
    }

    /**
     * Lists the names FilenameFilterRegex accepts for the message log layout built below. Unless
     * pattern is null, the list is narrowed further by matchOnlyWithAsterisk. Names stay in
     * listing order, unsorted.
     */
    public List<String> getMessageEvents(String pattern) {
        ArrayList<String> collection = new ArrayList<>();
        File dir = new File(logDirPath);

        if (!dir.exists())
            return collection;

        // Seventeen digits fit a yyyyMMddHHmmssSSS timestamp: 4+2+2+2+2+2+3.
        String date = "\\d{17}";
        String type = "\\w{4}";
        String time = "\\d+";
        String status = "\\w+";
        String guid = "[0-9A-Z]{12}";
        String queueID = "[0-9A-Z]{0,20}";

        // Yields the layout that MessageLogger writes, for example "<17
        // digits>+warn+35+<status>+<12 chars>,<queue id>", with the queue id allowed to be empty.
        String fileFilter = String.format("%s\\+%s\\+%s\\+%s\\+%s,%s",
                date,
                type,
                time,
                status,
                guid,
                queueID);

        // build filename that standard filter do match
        FilenameFilterRegex regex = new FilenameFilterRegex(fileFilter);
        File fileArr[] = dir.listFiles(regex);

        if (fileArr.length == 0) {
            return collection;
        }

        for (File f : fileArr) {
            String name = f.getName();

            if (pattern == null || RegexHelper.matchOnlyWithAsterisk(name, pattern)) {
                collection.add(name);
            }
        }

        return collection;
    }

    /**
     * Returns the file's text with each line ended by "\n", even when the file has no final
     * newline. It returns an empty string when the name resolves outside the directory, the file
     * is missing or it cannot be opened.
     */
    public String getMessageEvent(String filename) {
        String value = "";
        String logFile = FsUtils.combinePath(logDirPath, filename);

        File file = new File(logFile);

        if (!isInsideLogDir(file) || !file.exists())
            return value;

        Scanner scanner = null;
        try {
            StringBuilder builder = new StringBuilder();
            FileReader fileReader = new FileReader(file);
            scanner = new Scanner(fileReader);

            while (scanner.hasNextLine()) {
                builder.append(scanner.nextLine() + "\n");
            }

            value = builder.toString();

        } catch (FileNotFoundException e) {
            var log = (IMessageProcessingTrace) context.get(IMessageProcessingTrace.class); if (log != null) log.exception(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return value;
    }

    /**
     * Lists the names the subclass's general regex accepts, sorted as strings, so names that start
     * with a fixed-width timestamp come out oldest first.
     */
    public List<String> getGeneralEventsList() {
        List<String> result = new ArrayList<>();
        File dir = new File(logDirPath);

        if (!dir.exists())
            return result;

        // build filename that standard filter do match
        FilenameFilterRegex filter = new FilenameFilterRegex(getMilterRegexFilter());
        File fileArr[] = dir.listFiles(filter);

        for (File f : fileArr) {
            result.add(f.getName());
        }

        Collections.sort(result);

        return result;
    }

    public abstract String getMilterRegexFilter();

    /**
     * Works like getGeneralEventsList but uses the settings regex, and the names stay in listing
     * order.
     */
    public List<String> getSettingsEventsList() {
        List<String> result = new ArrayList<>();
        File dir = new File(logDirPath);

        if (!dir.exists())
            return result;

        // build filename that standard filter do match
        FilenameFilterRegex filter = new FilenameFilterRegex(getSettingsRegexFilter());
        File fileArr[] = dir.listFiles(filter);

        for (File f : fileArr) {
            result.add(f.getName());
        }

        return result;
    }

    public abstract String getSettingsRegexFilter();

    /**
     * Takes the message id out of a log name in the MessageLogger layout and returns, as UTF-8
     * text, the file that MessageDump.makeFilename names for that type and id. Any layout
     * mismatch, a missing file or a read error gives null, and each step is traced as info.
     */
    public String getMessageBodyEvent(MessageDump.Type type, String filename) {
        info("Get message body event - %s", filename);

        if (filename == null) {
            return null;
        }

        // Example: "<17 digits>+erro+12+<status>+ABCDEFGHIJKL,Q1" splits into five parts; the last
        // part then splits into "ABCDEFGHIJKL" and "Q1", and the 12-character first half becomes
        // the id.
        String[] splitted = filename.split("\\+");
        if (splitted.length != 5) {
            info("Couldn't split string.");
            return null;
        }

        splitted = splitted[4].split(",", -1);
        // The name must end with a comma followed by a queue id; an empty queue id is kept as an
        // empty second part.
        if (splitted.length != 2) {
            info("Couldn't split id's.");
            return null;
        }

        String id = splitted[0];
        if (id.length() != 12) {
            info("Message doesn't have 12 characters.");
            return null;
        }

        String value = "";
        File file = Paths.get(logDirPath, MessageDump.makeFilename(type, id)).toFile();

        // The id comes from the caller's name, so the resolved path gets the same directory check
        // as any other name.
        if (!isInsideLogDir(file)) {
            info("File is outside of log directory - %s", file.getName());
            return null;
        }

        if (!file.exists()) {
            info("File doesn't exist - %s", file.getAbsolutePath());
            return null;
        }

        try {
            value = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

            info("Message body read, length: %d", value.length());
            return value;
        } catch (IOException e) {
            var log = (IMessageProcessingTrace) context.get(IMessageProcessingTrace.class); if (log != null) log.exception(e);
            return null;
        }
    }

    /**
     * True only for paths strictly below the log directory. Both paths are made absolute and
     * normalized, so "a/../../x" resolves outside and fails startsWith, and the equality test
     * excludes the directory itself. startsWith compares whole path elements, so a sibling "logs2"
     * does not pass for "logs".
     */
    private boolean isInsideLogDir(File file) {
        Path base = Paths.get(logDirPath).toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return !target.equals(base) && target.startsWith(base);
    }

    /**
     * Formats and records an info entry when the context holds a trace; otherwise the message is
     * dropped.
     */
    private void info(String format, Object... arguments) {
        var log = (IMessageProcessingTrace) context.get(IMessageProcessingTrace.class); if (log != null) log.info(format, arguments);
    }

}
