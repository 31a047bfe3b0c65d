package com.np.ImageUploader.core.model.order;

import java.io.Serializable;
import java.util.Vector;

/**
 * All orders of one upload, with the settings that go with them.
 */
public class ModelOrderCollection
implements Serializable {

    private static final long serialVersionUID = 1L;
    private Vector<ModelOrder> orders = new Vector<>();
    private String orderNoTxt = "";

    public Vector<ModelOrder> getOrders() {
        return this.orders;
    }

    public String getOrderNoTxt() {
        return this.orderNoTxt;
    }

    public void setOrderNoTxt(final String orderNoTxt) {
        this.orderNoTxt = orderNoTxt;
    }

    /**
     * Clears the settings only; the orders and their pictures stay.
     */
    public void resetSettingsOnly() {
        this.orderNoTxt = "";
    }
}
