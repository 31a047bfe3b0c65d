/*
 * Builds one picture order from command-line files, saves it under the name in args[0], prints
 * every stored order header, then loads the saved order back and prints where each picture's
 * working copy now lives. One PersistOrder does both the save and the load, and its last saved
 * name is the key for the load, because save may store the order under a different name than the
 * one asked for.
 */
import com.np.ImageUploader.core.model.order.ModelOrderCollection;
import com.np.ImageUploader.core.model.order.ModelOrderPicture;
import com.np.ImageUploader.core.model.order.ModelPicture;
import com.np.ImageUploader.order.model.ModelOrderLoad;
import com.np.ImageUploader.order.persistence.PersistOrder;
import com.np.ImageUploader.picture.persistence.PersistPicture;

import java.io.File;

/**
 * Saves the pictures named after the order name as one order, lists the saved orders, then loads
 * the order back and prints where its pictures were replicated to.
 */
public class OrderStoreExample {

    public static void main(final String[] args) throws Exception {
        ModelOrderPicture orderPic = new ModelOrderPicture();
        // Starts at 1 because args[0] is the order name; each later argument is a picture file,
        // with ids pic1, pic2 and so on.
        for ( int i = 1; i < args.length; i++ ) {
            File source = new File(args[i]);
            orderPic.getPictures().add(new ModelPicture("pic"+i, source, PersistPicture.replicateFile(source)));
        }
        ModelOrderCollection coll = new ModelOrderCollection();
        coll.getOrders().add(orderPic);

        PersistOrder persist = new PersistOrder();
        System.out.println("saved: "+persist.save(coll, args[0])+" as "+persist.getLastSavedOrderName());
        for ( ModelOrderLoad order : PersistOrder.getOrderList() ) {
            System.out.println(order.getOrderName()+"\t"+order.getOrderNo()+"\t"+order.getDateCreated()+"\t"+order.getAgeDays()+" days");
        }

        ModelOrderCollection loaded = persist.load(persist.getLastSavedOrderName());
        for ( ModelPicture pic : ((ModelOrderPicture)loaded.getOrders().get(0)).getPictures() ) {
            System.out.println("replica: "+pic.getFileReplica());
        }
    }
}
