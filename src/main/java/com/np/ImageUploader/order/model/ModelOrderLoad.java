/*
 * Holds the summary of a saved order: its name, creation date, order number and app version, plus
 * the folder and file it is stored in. Objects of this type are serialized into the .order files
 * and sorted newest first.
 */
package com.np.ImageUploader.order.model;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class ModelOrderLoad
implements Comparable<ModelOrderLoad>,
Serializable {

    /**
     * Must stay fixed, or .order files that already exist can no longer be deserialized.
     */
    private static final long serialVersionUID = 5192862384107773021L;
    private String orderName = "";
    private Date dateCreated = null;
    private String orderNo = "";
    private File storeOrderFolder;
    private File storeOrderFile;
    private int appVersionNo = 0;
    
    
    /**
     * Copies only the four fields handled by set; the store folder and store file of the copy stay
     * null.
     */
    public ModelOrderLoad(final ModelOrderLoad mol) {
    	this.set(mol.getOrderName(),
    			mol.getDateCreated(),
    			mol.orderNo,
    			mol.appVersionNo);
    }
    
    public ModelOrderLoad(final String name, final Date created, final String orderNo, final int appVersionNo) {
        this.set(name, created, orderNo, appVersionNo);
    }

    public void set(final String name, final Date created, final String orderNo, final int appVersionNo) {
    	this.orderName = name;
    	this.dateCreated = created;
    	this.orderNo = orderNo;
    	this.appVersionNo = appVersionNo;
    }
    
    public String getOrderName() {
        return this.orderName;
    }
    
    public Date getDateCreated() {
        return this.dateCreated;
    }

    
    /**
     * Negating the date comparison reverses the order, so an order created yesterday sorts before
     * one created last week.
     */
    @Override
    public int compareTo(final ModelOrderLoad o) {
        // newest orders first
        return -this.dateCreated.compareTo(o.dateCreated);
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public File getStoreOrderFolder() {
        return this.storeOrderFolder;
    }

    public void setStoreOrderFolder(File storeOrderFolder) {
        this.storeOrderFolder = storeOrderFolder;
    }

    public File getStoreOrderFile() {
        return this.storeOrderFile;
    }

    public void setStoreOrderFile(File storeOrderFile) {
        this.storeOrderFile = storeOrderFile;
    }
    
    /**
     * Whole days, truncated: 36 hours is 129,600,000 ms, /1000 gives 129,600 s, /86400 gives 1.
     */
    public long getAgeDays() {
        Date created = this.getDateCreated();
        Date now = new Date();
        return ( now.getTime()-created.getTime() )/1000/86400;
    }

	public int getAppVersionNo() {
		return appVersionNo;
	}

}
