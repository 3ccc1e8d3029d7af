/*
 * Deletes files from a supplied list when their last-modified time is older than a threshold,
 * measured against a clock given in epoch seconds. The threshold defaults to one hour and is
 * changed through setHoursOld. Returns how many files were young enough to keep.
 */
package msh.lib.base.fs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import msh.lib.base.IntervalCalculator;
import msh.lib.base.IntervalUnitType;
import msh.lib.base.iface.IDeleteFilesRotator;

public class DeleteFilesRotator implements IDeleteFilesRotator {
    private final Supplier<List<File>> filesSupplier;
    private final Supplier<Long> currentTimeSeconds;
    private long secondsOld = IntervalCalculator.toSeconds(1L,IntervalUnitType.HOUR);
    
    public DeleteFilesRotator(Supplier<List<File>> filesSupplier, Supplier<Long> currentTimeSeconds) {
        this.filesSupplier = filesSupplier;
        this.currentTimeSeconds = currentTimeSeconds;
    }

    @Override
    public long proceed() {
    
        // Copies the list so removeIf works even when the supplier returns a fixed-size or
        // unmodifiable list.
        var files = new ArrayList<>(filesSupplier.get());
        files.stream().filter(this::olderThan).forEach(File::delete);
        // Deleted files now report lastModified 0 and still test old, so they drop out; the count
        // left covers only files that were young.
        files.removeIf(this::olderThan);
        
        return files.size();
        
    }  // end of method

    @Override
    public void setHoursOld(long hours) {
        
        secondsOld = IntervalCalculator.toSeconds(hours,IntervalUnitType.HOUR);
        
    }  // end of method

    private boolean olderThan(File file) {
        // Example: now = 10000 s with the default 3600 s gives cutoff 6400; a file modified at
        // 6000000 ms is 6000 s, below the cutoff, so it is old.
        long hoursAgo = currentTimeSeconds.get() - secondsOld;

        return (file.lastModified() / 1000) < hoursAgo;
    }  // end of method
    
}  // end of class
