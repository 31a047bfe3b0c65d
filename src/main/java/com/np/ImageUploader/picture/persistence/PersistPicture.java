package com.np.ImageUploader.picture.persistence;

import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.purematic.db.PersistBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PersistPicture
extends PersistBase {

    /**
     * Copies the file to a fresh name under "replicatmp" and returns the copy.
     */
    public static File replicateFile(final File file) throws IOException {
        File replica = new File(NpFileHandling.getTmpFilename("replicatmp", "replica", "jpg"));
        Files.copy(file.toPath(), replica.toPath());
        return replica;
    }
}
