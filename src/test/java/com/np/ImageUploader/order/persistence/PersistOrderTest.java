/*
 * Tests the order store in PersistOrder: saving a picture collection under a name, listing the
 * stored order headers, loading an order, and deleting orders by name, by header or by age. Each
 * test points user.home at a fresh temp directory, so the store starts empty. Helpers build a
 * two-picture collection, read back its pictures and the listed names, and write bare header files
 * with a chosen age and app version to fake old or outdated orders.
 */
package com.np.ImageUploader.order.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.core.model.other.NpFileHandling;
import com.np.ImageUploader.order.model.ModelOrderLoad;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistOrderTest {

    @TempDir
    Path home;

    @BeforeEach
    void pointAppDataAtTempDir() {
        System.setProperty("user.home", home.toString());
    }

    /** One picture order: the first picture with a thumbnail, the second without. */
    private ModelOrderCollection collection(final String orderNo) throws Exception {
        ModelOrderPicture order = new ModelOrderPicture();
        for ( int i = 1; i <= 2; i++ ) {
            // Each picture's file serves as both source and replica, and its text "picture N" lets
            // later checks tell the copies apart.
            File file = Files.write(home.resolve("pic"+i+".jpg"), ("picture "+i).getBytes()).toFile();
            order.getPictures().add(new ModelPicture("id"+i, file, file));
        }
        // Only the first picture gets a thumbnail, so save must handle a null thumbnail on the
        // second.
        File thumb = Files.write(home.resolve("thumb.jpg"), "thumb".getBytes()).toFile();
        order.getPictures().get(0).setThumbLastFile(thumb);
        ModelOrderCollection coll = new ModelOrderCollection();
        coll.getOrders().add(order);
        coll.setOrderNoTxt(orderNo);
        return coll;
    }

    private static List<ModelPicture> pictures(final ModelOrderCollection coll) {
        return ((ModelOrderPicture)coll.getOrders().get(0)).getPictures();
    }

    private static List<String> listedNames() {
        return PersistOrder.getOrderList().stream().map(ModelOrderLoad::getOrderName).collect(Collectors.toList());
    }

    private static void writeHeader(final String name, final long ageDays, final int appVersionNo) throws Exception {
        // Backdates the creation time by whole days; for example, ageDays 3 gives now minus
        // 259200000 ms.
        Date created = new Date(System.currentTimeMillis()-ageDays*86400000L);
        // Only a ModelOrderLoad header goes into the .order file, with no picture folder, which is
        // enough for the listing and the age checks.
        try ( ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(PersistOrder.getStoreOrderFile(name))) ) {
            out.writeObject(new ModelOrderLoad(name, created, "", appVersionNo));
        }
    }

    @Test
    void isAvailableOrderNameIsFalseForEmptyAndTakenNames() throws Exception {
        // Null and empty names are never available, and a name stops being available once an order
        // is saved under it.
        assertFalse(PersistOrder.isAvailableOrderName(null));
        assertFalse(PersistOrder.isAvailableOrderName(""));
        assertTrue(PersistOrder.isAvailableOrderName("Summer"));
        new PersistOrder().save(collection(""), "Summer");
        assertFalse(PersistOrder.isAvailableOrderName("Summer"));
        File store = NpFileHandling.getTmpFolder("store");
        // The store folder takes the name in lower case, while the order file keeps the name's
        // case and adds ".order".
        assertEquals(new File(store, "summer"), PersistOrder.getStoreOrderDir("Summer"));
        assertEquals(new File(store, "Summer.order"), PersistOrder.getStoreOrderFile("Summer"));
    }

    @Test
    void saveCopiesPicturesAndOnlyTheThumbnailThatExists() throws Exception {
        PersistOrder persist = new PersistOrder();
        // Saving null returns false and writes nothing into the store.
        assertFalse(persist.save(null, "Summer"));
        assertEquals(0, NpFileHandling.getTmpFolder("store").list().length);

        ModelOrderCollection coll = collection("");
        assertTrue(persist.save(coll, "Summer"));
        assertEquals("Summer", persist.getLastSavedOrderName());
        File dir = PersistOrder.getStoreOrderDir("Summer");
        // Stored copies are named <picId>.<p or t>.<counter>.jpg, with one counter for the whole
        // order: id1's picture gets 1, its thumbnail 2 and id2's picture 3. Counter 4 would have
        // gone to id2's thumbnail, which is skipped because it has none. Save also points the
        // saved collection at the stored copies.
        assertEquals(new File(dir, "id1.p.1.jpg"), pictures(coll).get(0).getFileReplica());
        assertEquals(new File(dir, "id1.t.2.jpg"), pictures(coll).get(0).getThumbLastFile());
        assertNull(pictures(coll).get(1).getThumbLastFile());
        assertEquals("picture 2", Files.readString(new File(dir, "id2.p.3.jpg").toPath()));
        assertEquals("thumb", Files.readString(new File(dir, "id1.t.2.jpg").toPath()));
        assertFalse(new File(dir, "id2.t.4.jpg").exists());
        // Both moc.dat inside the folder and the .order file beside the folder get written.
        assertTrue(new File(dir, "moc.dat").exists());
        assertTrue(PersistOrder.getStoreOrderFile("Summer").exists());
    }

    @Test
    void saveUnderTakenNameSavesUnderFreeOne() throws Exception {
        PersistOrder persist = new PersistOrder();
        persist.save(collection(""), "Summer");
        // A second save under a taken name still succeeds but picks another name, and both names
        // appear in the list.
        assertTrue(persist.save(collection(""), "Summer"));
        assertNotEquals("Summer", persist.getLastSavedOrderName());
        assertEquals(List.of("Summer", persist.getLastSavedOrderName()), listedNames().stream().sorted().collect(Collectors.toList()));

        // A folder left without its order file, and a long name cut back onto a taken pair.
        assertTrue(PersistOrder.getStoreOrderDir("Winter").mkdir());
        String longName = "Wedding photos of the Smith family in June 2026";
        // Each save is followed by a load of the name it actually used. The result is five
        // distinct orders: two Summers, Winter beside a stray folder, and the long name twice.
        for ( String name : List.of("Winter", longName, longName) ) {
            assertTrue(persist.save(collection(""), name));
            persist.load(persist.getLastSavedOrderName());
        }
        assertEquals(5, listedNames().size());
    }

    @Test
    void getOrderListDeletesOutdatedAndUnreadableOrdersAndListsNewestFirst() throws Exception {
        // Headers are written out of age order, so the expected list shows they are sorted by
        // creation date, newest first.
        writeHeader("Older", 3, 1030300);
        new PersistOrder().save(collection("N-1"), "Newest");
        writeHeader("Oldest", 5, 1030300);
        // Version 1030299 is one below the app's 1030300, so the listing treats this order as
        // outdated and deletes it.
        writeHeader("Outdated", 0, 1030299);
        // This is plain text rather than a serialized header, so reading it fails and the listing
        // deletes the file.
        Files.write(PersistOrder.getStoreOrderFile("Broken").toPath(), "not an order".getBytes());

        List<ModelOrderLoad> list = PersistOrder.getOrderList();
        assertEquals(List.of("Newest", "Older", "Oldest"), list.stream().map(ModelOrderLoad::getOrderName).collect(Collectors.toList()));
        // The listed header carries the order number from the saved collection.
        assertEquals("N-1", list.get(0).getOrderNo());
        assertFalse(PersistOrder.getStoreOrderFile("Outdated").exists());
        assertFalse(PersistOrder.getStoreOrderFile("Broken").exists());
    }

    @Test
    void loadResetsTheOrderNumberAndReplicatesEachStoredPicture() throws Exception {
        new PersistOrder().save(collection("N-17"), "Summer");
        // Load clears the order number, so "N-17" becomes empty, and it copies each stored picture
        // into replicatmp as the new working copy.
        ModelOrderCollection coll = new PersistOrder().load("Summer");
        assertEquals("", coll.getOrderNoTxt());
        File replicatmp = NpFileHandling.getTmpFolder("replicatmp");
        for ( int i = 0; i < 2; i++ ) {
            File replica = pictures(coll).get(i).getFileReplica();
            assertEquals(replicatmp, replica.getParentFile());
            assertEquals("picture "+(i+1), Files.readString(replica.toPath()));
        }
    }

    @Test
    void loadFailsOnUnknownNameAndOnlyWarnsAboutMissingCopies() throws Exception {
        assertThrows(FileNotFoundException.class, () -> new PersistOrder().load("Never"));

        ModelOrderCollection saved = collection("");
        new PersistOrder().save(saved, "Summer");
        File stored = pictures(saved).get(0).getFileReplica();
        // With one stored copy deleted, load does not fail: it keeps the stored path for that
        // picture and still replicates the other one.
        Files.delete(stored.toPath());
        ModelOrderCollection coll = new PersistOrder().load("Summer");
        assertEquals(stored, pictures(coll).get(0).getFileReplica());
        assertEquals(NpFileHandling.getTmpFolder("replicatmp"), pictures(coll).get(1).getFileReplica().getParentFile());
    }

    @Test
    void deleteRemovesOrderFileAndFolderByNameOrHeader() throws Exception {
        new PersistOrder().save(collection(""), "Summer");
        new PersistOrder().save(collection(""), "Winter");
        PersistOrder.delete("Summer");
        assertFalse(PersistOrder.getStoreOrderFile("Summer").exists());
        assertFalse(PersistOrder.getStoreOrderDir("Summer").exists());
        // Winter's header is the only one left, so deleting by header removes its folder just as
        // deleting by name did.
        PersistOrder.delete(PersistOrder.getOrderList().get(0));
        assertFalse(PersistOrder.getStoreOrderDir("Winter").exists());
        assertEquals(List.of(), listedNames());
    }

    @Test
    void ordersAreFoundAndDeletedByAge() throws Exception {
        new PersistOrder().save(collection(""), "Fresh");
        writeHeader("Old", 10, 1030300);
        // An age equal to the limit counts: 10 days passes the 10-day check but not the 11-day
        // one.
        assertTrue(PersistOrder.hasOrdersOlderThanDays(10));
        assertFalse(PersistOrder.hasOrdersOlderThanDays(11));
        PersistOrder.deleteOrdersOlderThanDays(10);
        assertEquals(List.of("Fresh"), listedNames());
        // Deleting all orders removes even the fresh one.
        PersistOrder.deleteOrdersAll();
        assertEquals(List.of(), listedNames());
    }
}
