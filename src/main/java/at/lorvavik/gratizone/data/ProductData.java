/*
 * Single shared product list built on AbstractMediaData. It supplies no loading task of its own
 * and lets other classes, such as the like task, trigger a change notification.
 */
package at.lorvavik.gratizone.data;

import android.content.Context;

import at.lorvavik.medialib.media.data.AbstractMediaData;
import at.lorvavik.medialib.media.data.AbstractMediaTask;

public class ProductData extends AbstractMediaData<Product> {

    private static ProductData singleton = null;

    /**
     * Uses double-checked locking so that concurrent first calls create only one instance.
     */
    public static ProductData getInstance() {
        if (singleton == null) {
            synchronized (ProductData.class) { // protect instantiation
                if (singleton == null) { // check again, now safe
                    singleton = new ProductData();
                }
            }
        }
        return singleton;
    }

    @Override
    protected AbstractMediaTask<Product> getTask(Context context, AbstractMediaData<Product> data, boolean service) {
        return null;
    }

    public void notifyData() {
        super.notifyDataSetChanged();
    }
}
