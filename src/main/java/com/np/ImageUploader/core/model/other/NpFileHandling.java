/*
 * Builds working-folder paths under the local app-data folder and removes those folders again.
 * getTmpFolder creates a named subfolder on demand, and getTmpFilename probes it for the first
 * unused numbered name. diskCleanup deletes the working subfolders on a background thread; every
 * folder it touches is recreated by the next getTmpFolder call.
 */
package com.np.ImageUploader.core.model.other;

import com.np.ImageUploader.core.NpImageUploader;
import com.purematic.libraries.OSUtilities;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NpFileHandling {

    private static Logger log = LogManager.getLogger();
    
    /**
     * Joins the parts as folder/prefix.count.ext, so folder "C:\t", prefix "S.thmb", count 2 and
     * ext "jpg" give "C:\t\S.thmb.2.jpg".
     */
    private static String getTmpFilenameString(final String folder, final String filePrefix, int count, final String fileExt) {        
        return folder+File.separator+filePrefix+"."+count+"."+fileExt;
    }
    
    /**
     * Each call creates the subfolder and any missing parents if it is not already a directory, so
     * callers can write into the result straight away.
     */
    public static File getTmpFolder(final String subdir) {
        String foldername = OSUtilities.getFolderAppDataLocal()+File.separator+"1NIGHTPRINT"+File.separator+subdir;
        File folder = new File(foldername);
        if ( !folder.isDirectory() ) {
            folder.mkdirs();
        }
        return folder;
        
    }
    
    public static File getTmpFolder() {
        return getTmpFolder("tmp");
    }
    
    /**
     * Counts up from 1 and stops at the first name with no existing file; if S.thmb.1.jpg exists
     * but S.thmb.2.jpg does not, the second is returned. Only the name is returned and no file is
     * created. The prefix joins NpImageUploader.uniqueSessId with the midfix.
     */
    public static String getTmpFilename(final String subfolder, final String fileMidfix, final String fileExt) {
        int count = 0;
        File tmpfolder = getTmpFolder(subfolder);
        String filePrefix = NpImageUploader.uniqueSessId+"."+fileMidfix;
        String filename = "";
        File file;
        do {
            count = count +1;
            filename = getTmpFilenameString(tmpfolder.getPath(), filePrefix, count, fileExt);
            file = new File(filename);
        } while (file.exists());
        return filename;
    }

    /**
     * Errors are dropped so that one folder that cannot be removed does not stop the cleanup of
     * the others.
     */
    private static void deleteDirectorySkipError(final File file) {
        try {            
            FileUtils.deleteDirectory(file);
        } catch (IOException e) {
        }
    }
    
    /**
     * Returns the started thread so a caller can wait on it, or null if creating or starting it
     * threw. The "store" folder holding saved orders is never deleted here, and "imgob" is removed
     * only when allFolders is true.
     */
    public static Thread diskCleanup(final boolean allFolders) {
        Thread mythread = null;
        try {
            mythread = new Thread( new Runnable() {
                 public void run() {
                     log.trace("Performing disk cleanup");                     
                     deleteDirectorySkipError(getTmpFolder("ordertmp"));
                     deleteDirectorySkipError(getTmpFolder("proc"));
                     deleteDirectorySkipError(getTmpFolder("replicatmp"));
                     deleteDirectorySkipError(getTmpFolder("thmb"));
                     deleteDirectorySkipError(getTmpFolder("tmp"));
                     if ( allFolders ) {
                         deleteDirectorySkipError(getTmpFolder("imgob"));
                     }
                     log.trace("Done with disk cleanup");
                 }
            });
            mythread.start();
        } catch (Exception e) {
            log.error("", e);
        }
        return mythread;
    }
        
}
