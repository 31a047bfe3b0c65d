/*
 * Saves order collections to the "store" working folder and loads, lists and deletes them there.
 * Each saved order is a directory holding copies of its picture and thumbnail JPEGs plus moc.dat
 * with the serialized collection, and next to it a name.order file with a serialized
 * ModelOrderLoad. save picks a free name, copies the files and writes both serialized files.
 * getOrderList reads the .order files back, and load reads moc.dat and re-replicates the pictures.
 * delete removes both the file and the directory.
 */
package com.np.ImageUploader.order.persistence;

import com.np.ImageUploader.core.NpImageUploader;
import com.np.ImageUploader.core.model.order.ModelOrder;
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.order.model.ModelOrderLoad;
import com.np.ImageUploader.picture.persistence.PersistPicture;
import com.purematic.db.PersistBase;
import com.purematic.libraries.OSUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PersistOrder 
extends PersistBase {

    private static Logger log = LogManager.getLogger();
    
    /**
     * Used both to filter the listing and to strip the suffix back off a file name.
     */
    private static final String fileExtension = ".order";
    /**
     * Set by save once a free name is chosen, before any file is copied, so it names that slot
     * even when the save then fails.
     */
    private String lastSavedOrderName = "";
    
    private static String getOrderStoreBaseDir() {
        return NpFileHandling.getTmpFolder("store").getPath();
    }
    
    /**
     * A name counts as taken if either its directory or its .order file exists; null or empty is
     * never available.
     */
    static public boolean isAvailableOrderName(final String orderName) {        
        if ( orderName == null || "".equals(orderName) ) {
            return false;
        }
        return !getStoreOrderDir(orderName).exists() &&
               !getStoreOrderFile(orderName).exists();
    }

    /**
     * The directory name is lowercased but the .order file name keeps its case, so on a
     * case-sensitive file system the order "Foo" uses folder "foo" and file "Foo.order".
     */
    static public File getStoreOrderDir(final String orderName) {
        return new File( 
                getOrderStoreBaseDir()+
                File.separator+
                OSUtilities.checkFilepath(orderName, 44)
                .toLowerCase());
    }

    static public File getStoreOrderFile(final String orderName) {
        return new File( 
                getOrderStoreBaseDir()+
                File.separator+
                OSUtilities.checkFilepath(orderName, 44)+
                fileExtension);
    }
    
    /**
     * Any .order file that fails to deserialize is replaced by a placeholder with version 0. That
     * is below the threshold, so the placeholder's order file and folder are deleted, with the
     * name taken from the file name. Listing therefore also removes unreadable orders and orders
     * saved by older versions.
     */
    static public Vector<ModelOrderLoad> getOrderList() {
        Vector<ModelOrderLoad> list = new Vector<>();
        File basedir = new File(getOrderStoreBaseDir());
        for ( File file : basedir.listFiles((dir, name) -> name.endsWith(fileExtension)) ) {
            if ( file.isDirectory() == false ) {
                String filename = file.getName();
                if ( filename.endsWith(fileExtension) ) {
                    filename = filename.substring( 0, filename.length()-fileExtension.length() );
                    ModelOrderLoad orderLoad = new ModelOrderLoad(filename, new Date(), "", 0);
                    try {
                        orderLoad = 
                            (ModelOrderLoad)unserializeObjectFromFile(file);
                    } catch (Exception e) {
                        log.error("Error unserialize order file", e);
                    }
                    // Rewrapping through the copy constructor leaves the store folder and store
                    // file null in every listed entry.
                    ModelOrderLoad order = new ModelOrderLoad(orderLoad);
                    int minimumRequiredVersion = 1030300;
                    if ( order.getAppVersionNo() >= minimumRequiredVersion) {
                    	list.addElement(order);
                    } else {
                        log.trace("Skipping order '"+filename+"': minimum app version not reached");
                        delete(order);
                    }
                }
            }
        }
        // A null comparator uses compareTo, giving newest orders first.
        list.sort(null);
        return list;
    }

    /**
     * Returns false when coll is null, when the parent of the store directory is missing, or when
     * copying or writing throws. On success the chosen name is available from
     * getLastSavedOrderName.
     */
    public boolean save(final ModelOrderCollection coll, final String orderName) {
        boolean result = false;
        if (coll == null) return false;
        File targetdir;
        File targetfile;
        
        targetdir = getStoreOrderDir(orderName);
        targetfile = getStoreOrderFile(orderName);
        
        // referential check
        if ( targetdir.getParentFile().exists() == true ) {
            // then check existence of given filepath, as to not overwrite existing file
            File tmpfile = OSUtilities.fileCheckNonExistence(targetfile);
            OSUtilities.Filename filename = new OSUtilities.Filename(tmpfile);
            String orderNameTmp = filename.getFilenameNoExt();
            // A free file is not enough: the folder may be left from a failed save, and a long name
            // cut back to 44 characters may hit a taken pair; the suffix goes within the 44.
            for ( int n = 1; !isAvailableOrderName(orderNameTmp); n++ ) {
                // For n = 12 the suffix "_12" has 3 characters, so the base name is trimmed to 41.
                String suffix = "_"+n;
                orderNameTmp = OSUtilities.checkFilepath(orderName, 44-suffix.length())+suffix;
            }
            targetdir = getStoreOrderDir(orderNameTmp);
            targetfile = getStoreOrderFile(orderNameTmp);
            
            log.trace("Saving order "+orderNameTmp+" in folder = "+targetdir+" ; filename = "+targetfile.getName());
            lastSavedOrderName = orderNameTmp;
            
            try {
                targetdir = OSUtilities.fileCheckNonExistence(targetdir.getPath());
                targetdir.mkdir();
                saveFilesAndMeta(coll, targetdir, targetfile, orderNameTmp);
                result = true;
            } catch (Exception e) {
                log.error("performSave failed", e);
                result = false;
            }
        }
        return result;
    }

    public String getLastSavedOrderName() {
        return lastSavedOrderName;
    }
    
    /**
     * The counter i is shared by pictures and thumbnails, so the first picture gives id.p.1.jpg
     * and id.t.2.jpg and the second gives .p.3 and .t.4, and no two names collide even when ids
     * repeat. Files.copy throws if a target already exists. Each picture is repointed to its
     * stored copy before the collection is serialized, so moc.dat refers to the copies. Only
     * ModelOrderPicture orders have files copied.
     */
    public void saveFilesAndMeta(final ModelOrderCollection coll, File targetdir, File targetfile, final String orderName) throws IOException {
        int i = 0;
        for ( ModelOrder order : coll.getOrders() ) {
            if ( order instanceof ModelOrderPicture ) {
                ModelOrderPicture orderPic = (ModelOrderPicture)order;
                for ( ModelPicture pic : orderPic.getPictures() ) {
                    File fileDst = new File( 
                            targetdir.getPath()+File.separator+
                            pic.getUniquePicId()+".p."+(++i)+".jpg");
                    Files.copy( 
                            pic.getFileReplica().toPath(), 
                            fileDst.toPath());
                    // Keeps the source but makes the stored copy the picture's replica.
                    pic.setFileSourceReplica(pic.getFileSource(), fileDst);
                    
                    File fileThumb = pic.getThumbLastFile();
                    File fileThumbDst = new File( 
                            targetdir.getPath()+File.separator+
                            pic.getUniquePicId()+".t."+(++i)+".jpg" );
                    if ( fileThumb != null && fileThumbDst != null ) {
                        Files.copy( fileThumb.toPath(),
                                fileThumbDst.toPath() );
                        pic.setThumbLastFile(fileThumbDst);
                    } else {
                        // A picture without a thumbnail has its thumbnail reference cleared, so
                        // the saved collection does not point at a working-folder file.
                        pic.setThumbLastFile(null);
                    }
                }                    
            }
        }

        ModelOrderLoad mol = new ModelOrderLoad(
        		orderName, 
        		new Date(),
                coll.getOrderNoTxt(),
                NpImageUploader.getAppVersionNo()
        );
        mol.setStoreOrderFolder(targetdir);
        mol.setStoreOrderFile(targetfile);

        serializeObjectToFile( 
                new File(targetdir.getPath()+File.separator+"moc.dat"), 
                coll);

        // Written last: getOrderList only sees .order files, so a save that fails earlier never
        // shows up as a listed order.
        serializeObjectToFile(targetfile, mol);
    }
    
    /**
     * Closes both streams in the finally block when writing throws, and rethrows the IOException.
     */
    private static void serializeObjectToFile(final File file, final Object obj) throws IOException {
        FileOutputStream fileOut = null;
        ObjectOutputStream out = null;
        try {
            fileOut = new FileOutputStream(file);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(obj);
            out.close();
            fileOut.close();
        } catch(IOException e) {
            throw (e);
        } finally {
            if ( out != null ) out.close();
            if ( fileOut != null ) fileOut.close();
        }
    }
    
    /**
     * Closes both streams in the finally block when reading throws; ClassNotFoundException comes
     * from readObject when a stored class cannot be resolved.
     */
    private static Object unserializeObjectFromFile(final File file) throws IOException, ClassNotFoundException {
        Object obj = null;
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            obj = in.readObject();
            in.close();
            fileIn.close();
        } finally {
            if ( in != null ) in.close();
            if ( fileIn != null ) fileIn.close();
        }
        return obj;
    }
    
    /**
     * The .order file only decides whether the order exists; the collection itself is read from
     * moc.dat in the order's directory. Settings are reset before the pictures are replicated. A
     * missing .order file raises FileNotFoundException.
     */
    public ModelOrderCollection load(final String orderName) throws Exception {
        log.trace("Loading order: "+orderName);
        File srcdir;
        File srcfile;
        
        srcdir = getStoreOrderDir(orderName);
        srcfile = getStoreOrderFile(orderName);

        log.debug("Loading from "+srcdir.getPath()+" ; order file = "+srcfile.getName());
                
        ModelOrderCollection coll = null;
        if ( srcfile.exists() ) {
            coll = (ModelOrderCollection)unserializeObjectFromFile( 
                    new File(srcdir.getPath()+File.separator+"moc.dat"));
            coll.resetSettingsOnly();
            loadReplicateFiles(coll);
        } else {
            throw new FileNotFoundException("File not found "+srcfile);
        }
        return coll;
    }
    
    /**
     * Matches the exact class, unlike the instanceof test in saveFilesAndMeta. A picture that
     * cannot be replicated triggers the disk-space warning and is logged, keeps its stored copy as
     * replica, and does not stop the remaining pictures.
     */
    public void loadReplicateFiles(final ModelOrderCollection coll) {
        for ( ModelOrder order : coll.getOrders() ) {
            if ( order.getClass() == ModelOrderPicture.class ) {
                ModelOrderPicture mop = (ModelOrderPicture)order;
                for ( ModelPicture pic : mop.getPictures() ) {
                    File fileLoaded = pic.getFileReplica();
                    File fileReplica = null;
                    try {
                        fileReplica = PersistPicture.replicateFile(fileLoaded);
                        pic.setFileSourceReplica(pic.getFileSource(), fileReplica);
                    } catch (IOException e) {
                        OSUtilities.warnDiskSpace(fileLoaded);
                        log.error("Cannot replicate file: "+fileLoaded.getPath(), e);
                    }
                }
            }
        }
    }

    public static void delete(final ModelOrderLoad order) {
        delete(order.getOrderName());
    }
    
    /**
     * Removes the .order file first, then the directory; commons-io deleteDirectory returns
     * quietly when the directory does not exist.
     */
    public static void delete(final String orderName) {
        log.trace("Deleting order: "+orderName);
        File srcdir;
        File srcfile;
        srcdir = getStoreOrderDir(orderName);
        srcfile = getStoreOrderFile(orderName);
        try {
            if ( srcfile.exists() ) {
                srcfile.delete();
            }
            FileUtils.deleteDirectory(srcdir);
        } catch (IOException e) {
            log.error("Could not delete", e);
        }
    }
    
    /**
     * Stops at the first match. Because it goes through getOrderList, calling it can also delete
     * orders below the version threshold.
     */
    public static boolean hasOrdersOlderThanDays(final int days) {
        boolean hasOrders = false;
        for ( ModelOrderLoad order : getOrderList() ) {
            if ( order.getAgeDays() >= days ) {
                hasOrders = true;
                break;
            }
        }
        return hasOrders;
    }
    
    /**
     * An order whose age equals days is deleted too, since the test is >=.
     */
    public static void deleteOrdersOlderThanDays(final int days) {
        for ( ModelOrderLoad order : getOrderList() ) {
            if ( order.getAgeDays() >= days ) {
                delete(order.getOrderName());
            }
        }
    }

    public static void deleteOrdersAll() {
        // Any order dated now or earlier has an age of at least 0, which is >= -1, so every such
        // listed order is deleted.
        deleteOrdersOlderThanDays(-1);
    }
}
