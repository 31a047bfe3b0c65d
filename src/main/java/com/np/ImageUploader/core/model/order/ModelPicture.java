package com.np.ImageUploader.core.model.order;

import java.io.File;
import java.io.Serializable;

/**
 * One picture: the file the user chose, the working copy that is used in its place, and the last
 * thumbnail made of it, if any.
 */
public class ModelPicture
implements Serializable {

    private static final long serialVersionUID = 1L;
    private String uniquePicId;
    private File fileSource;
    private File fileReplica;
    private File thumbLastFile = null;

    public ModelPicture(final String uniquePicId, final File fileSource, final File fileReplica) {
        this.uniquePicId = uniquePicId;
        this.setFileSourceReplica(fileSource, fileReplica);
    }

    public String getUniquePicId() {
        return this.uniquePicId;
    }

    public File getFileSource() {
        return this.fileSource;
    }

    public File getFileReplica() {
        return this.fileReplica;
    }

    public void setFileSourceReplica(final File fileSource, final File fileReplica) {
        this.fileSource = fileSource;
        this.fileReplica = fileReplica;
    }

    public File getThumbLastFile() {
        return this.thumbLastFile;
    }

    public void setThumbLastFile(final File thumbLastFile) {
        this.thumbLastFile = thumbLastFile;
    }
}
