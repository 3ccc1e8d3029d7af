/*
 * Supplies the files of one directory, passed through an optional filename filter, as a list.
 */
package msh.lib.base.fs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public class DiagnosticLogsSupplier implements Supplier<List<File>> {
    private final String dirPath;
    private final FilenameFilter filenameFilter;

    public DiagnosticLogsSupplier(String dirPath, FilenameFilter filenameFilter) {
        this.dirPath = dirPath;
        this.filenameFilter = filenameFilter;
    }  // end of constructor

    @Override
    public List<File> get() {
        File[] files = getFilesFromDirectory();
        // A missing directory, or a listing that fails and returns null, gives an empty immutable
        // list instead of null.
        if (Objects.isNull(files)) return List.of();

        // The list is fixed-size and backed by the array, so callers that remove entries must copy
        // it first.
        return Arrays.asList(files);
    }  // end of method

    private File[] getFilesFromDirectory() {
        File dir = new File(dirPath);
        if (!dir.exists()) return null;
        
        // A null filter lists every entry, subdirectories included.
        return Objects.nonNull(filenameFilter) ? dir.listFiles(filenameFilter) : dir.listFiles();
    }  // end of method
    
}  // end of class
