/*
 * Deletes files in one directory whose age in whole hours exceeds maxHourOld. It starts from the
 * oldest file and stops at the first one young enough to keep. The limit is zero until setHoursOld
 * is called, and proceed returns 0 whatever it deletes.
 */
package msh.lib.base.fs;

import java.io.File;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Objects;

import msh.lib.base.iface.IContext;
import msh.lib.base.iface.IDeleteFilesRotator;

public class DeleteFilesRotatorEx implements IDeleteFilesRotator {
    private final String path;
    private final IContext context;

    private long maxHourOld;
    private FilenameFilterRegex filter = null;
    
    public DeleteFilesRotatorEx(IContext context, String path) {
        this.context = context;
        
        // A path that does not exist yet is accepted; only an existing non-directory is rejected.
        var f = new File(path);
        if(f.exists() && !f.isDirectory())
            throw new IllegalArgumentException(String.format("Provided path is not a directory (%s).", path));
        
        this.path = path;
    }

    @Override
    public long proceed() {
        
        File dir = new File(path);
        if (!dir.exists()) return 0;

        File[] files = dir.listFiles(filter);
        if (Objects.isNull(files) || files.length == 0) return 0;

        int filesCount = files.length;
        // Sorts newest first, so the loop walks from the array's end (oldest) toward newer files
        // and can stop at the first young one.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        Instant currentTimestamp = Instant.now();

        while (filesCount > 0) {
            Instant lastModified = Instant.ofEpochMilli(files[filesCount - 1].lastModified());
            // HOURS.between truncates: a file 2 h 59 min old counts as 2, so with maxHourOld 2 it
            // is kept and the loop ends.
            long diffInHours = ChronoUnit.HOURS.between(lastModified, currentTimestamp);

            if (diffInHours > maxHourOld) {
                try {
                    // Decrements before deleting, so each file is visited once; a delete that
                    // returns false does not stop the loop.
                    filesCount--;
                    files[filesCount].delete();
                }
                catch (Exception e) {
                    continue;
                }
            } else {
                break;
            }
        }

        return 0;
        
    }  // end of method

    @Override
    public void setHoursOld(long hours) {
        
        maxHourOld = hours;
        
    }  // end of method
    
}  // end of class
