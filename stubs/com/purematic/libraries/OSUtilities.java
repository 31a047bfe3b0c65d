// Stand-in for the outside library com.purematic, which cannot be had here: only the members
// that the order store calls.
package com.purematic.libraries;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OSUtilities {

    private static Logger log = LogManager.getLogger();

    /**
     * %LOCALAPPDATA% on Windows, elsewhere <user.home>/.local/share; read at each call.
     */
    public static String getFolderAppDataLocal() {
        if ( System.getProperty("os.name", "").startsWith("Windows") ) {
            return System.getenv("LOCALAPPDATA");
        }
        return System.getProperty("user.home")+File.separator+".local"+File.separator+"share";
    }

    /**
     * Each of \ / : * ? " < > | and control characters becomes _, then the name is cut to
     * maxLength characters.
     */
    public static String checkFilepath(final String name, final int maxLength) {
        String safe = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        return safe.length() > maxLength ? safe.substring(0, maxLength) : safe;
    }

    /**
     * The file itself if nothing exists at its path, else the first free sibling
     * "<name>_<n><.ext>", n counting from 1; a folder has no ext.
     */
    public static File fileCheckNonExistence(final File file) {
        if ( !file.exists() ) {
            return file;
        }
        String name = file.getName();
        String base = file.isDirectory() ? name : new Filename(file).getFilenameNoExt();
        String ext = name.substring(base.length());
        File free;
        int n = 0;
        do {
            n = n +1;
            free = new File(file.getParentFile(), base+"_"+n+ext);
        } while (free.exists());
        return free;
    }

    public static File fileCheckNonExistence(final String path) {
        return fileCheckNonExistence(new File(path));
    }

    /**
     * Warns that the file could not be written for want of space.
     */
    public static void warnDiskSpace(final File file) {
        File folder = file.getAbsoluteFile().getParentFile();
        log.warn("Could not write "+file.getName()+"; usable space in "+folder+": "+folder.getUsableSpace()+" bytes");
    }

    public static class Filename {

        private final File file;

        public Filename(final File file) {
            this.file = file;
        }

        /**
         * The file's name without its last extension.
         */
        public String getFilenameNoExt() {
            String name = this.file.getName();
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(0, dot) : name;
        }
    }
}
