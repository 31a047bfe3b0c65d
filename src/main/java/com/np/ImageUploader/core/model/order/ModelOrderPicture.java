/*
 * A picture order keeps its pictures in a Vector, which callers fill and read directly through the
 * getter.
 */
package com.np.ImageUploader.core.model.order;

import java.util.Vector;

/**
 * An order of pictures.
 */
public class ModelOrderPicture
extends ModelOrder {

    private static final long serialVersionUID = 1L;
    private Vector<ModelPicture> pictures = new Vector<>();

    public Vector<ModelPicture> getPictures() {
        return this.pictures;
    }
}
