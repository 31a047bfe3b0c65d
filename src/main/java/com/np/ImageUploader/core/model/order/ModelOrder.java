package com.np.ImageUploader.core.model.order;

import java.io.Serializable;

/**
 * Base of the orders that a collection holds.
 */
public abstract class ModelOrder
implements Serializable {

    private static final long serialVersionUID = 1L;
}
