/*
 * Tests the temp folder layout, temp name choice and disk cleanup of NpFileHandling. Each test
 * points user.home at a fresh JUnit temp directory, so outside Windows the app data folder is an
 * empty tree under <home>/.local/share/1NIGHTPRINT.
 */
package com.np.ImageUploader.core.model.other;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.NpImageUploader;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NpFileHandlingTest {

    @TempDir
    Path home;
    File base;

    @BeforeEach
    void pointAppDataAtTempDir() {
        // OSUtilities reads user.home at each call outside Windows, so setting it here before any
        // NpFileHandling call gives each test its own folders.
        System.setProperty("user.home", home.toString());
        base = home.resolve(".local/share/1NIGHTPRINT").toFile();
    }

    @Test
    void getTmpFolderMakesTheFolderOnFirstUse() {
        assertEquals(new File(base, "thmb"), NpFileHandling.getTmpFolder("thmb"));
        assertTrue(new File(base, "thmb").isDirectory());
        assertEquals(new File(base, "tmp"), NpFileHandling.getTmpFolder());
        assertTrue(new File(base, "tmp").isDirectory());
    }

    @Test
    void getTmpFilenameGivesTheFirstFreeName() throws Exception {
        String first = NpFileHandling.getTmpFilename("thmb", "thumb", "jpg");
        // The first free name is <session id>.thumb.1.jpg, and once that file exists the counter
        // moves on to 2.
        assertEquals(new File(base, "thmb/"+NpImageUploader.uniqueSessId+".thumb.1.jpg").getPath(), first);
        assertTrue(new File(first).createNewFile());
        assertTrue(NpFileHandling.getTmpFilename("thmb", "thumb", "jpg").endsWith(".thumb.2.jpg"));
    }

    @Test
    void diskCleanupKeepsStoreAndImgobUnlessAllFolders() throws Exception {
        // A plain cleanup should remove the first five folders, and imgob and store come last, so
        // the loop below checks only indices 0 to 4.
        String[] folders = {"ordertmp", "proc", "replicatmp", "thmb", "tmp", "imgob", "store"};
        for ( String folder : folders ) {
            assertTrue(new File(NpFileHandling.getTmpFolder(folder), "x.jpg").createNewFile());
        }
        // The join blocks until the cleanup has finished, because the cleanup is handed back as a
        // task that can be joined.
        NpFileHandling.diskCleanup(false).join();
        for ( int i = 0; i < 5; i++ ) {
            assertFalse(new File(base, folders[i]).exists(), folders[i]);
        }
        assertTrue(new File(base, "imgob/x.jpg").exists());
        assertTrue(new File(base, "store/x.jpg").exists());

        // With true, imgob goes as well, but store still survives.
        NpFileHandling.diskCleanup(true).join();
        assertFalse(new File(base, "imgob").exists());
        assertTrue(new File(base, "store/x.jpg").exists());
    }
}
