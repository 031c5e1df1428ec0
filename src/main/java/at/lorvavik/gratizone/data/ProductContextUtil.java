/*
 * Handles user actions on a product: opening its page in a browser, and the context menu entries
 * share, like and dislike. All links come from URLUtil, using the site held in
 * ProductFragmentSearch.DB. A like or dislike runs as a LikeTask in the background, which stores
 * the count returned by the server on the product and then makes ProductData notify its listeners
 * so the shown count updates.
 */
package at.lorvavik.gratizone.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import at.lorvavik.connection.WebConnection;
import at.lorvavik.dialog.util.MyAsyncTask;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.product.view.search.ProductFragmentSearch;
import at.lorvavik.gratizone.util.URLUtil;
import at.lorvavik.medialib.media.AbstractMediaContextUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ProductContextUtil extends AbstractMediaContextUtil<Product> {

    private static ProductContextUtil singleton;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static ProductContextUtil getInstance() {
        if (singleton == null) {
            singleton = new ProductContextUtil();
        }
        return singleton;
    }

    @Override
    public void context(Context context, Product product, View v) {
        context(context, 0, product, v, R.menu.product, R.array.product_context, R.array.product_context_icons);
    }

    @Override
    public void open(Context context, Product product, int pos) {
        // open in browser
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(URLUtil.getLink(ProductFragmentSearch.DB, product)));

        context.startActivity(i);
    }

    @Override
    public boolean click(final Context context, final Product p, int pos) {
        // Any position other than 0, 1 or 2 does nothing, and the method returns false in every
        // case.
        if (pos == 0) { // share
            final String share = URLUtil.getShareLink(ProductFragmentSearch.DB, p);

            final Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, context.getString(at.lorvavik.server.R.string.app_name) + ": " + p.getName());
            i.putExtra(Intent.EXTRA_TEXT, share);

            // Wraps the send intent in a chooser so the user picks the target app each time.
            context.startActivity(Intent.createChooser(i, context.getString(at.lorvavik.server.R.string.share_title)));
        } else if (pos == 1) { // like
            (new LikeTask(p)).executeSafe(URLUtil.getLikeUrl(1, ProductFragmentSearch.DB, p));
        } else if (pos == 2) { // dislike
            (new LikeTask(p)).executeSafe(URLUtil.getLikeUrl(-1, ProductFragmentSearch.DB, p));
        }
        return false;
    }

    public class LikeTask extends MyAsyncTask<String, Void, Void> {

        private Product p;

        public LikeTask(Product p) {
            this.p = p;
        }

        @Override
        protected Void doInBackground(String... params) {
            InputStream in = WebConnection.getDirectInputStream(params[0]);
            // the response holds the new like count
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String total = "";
                // Joins the lines without separators before parsing; any non-numeric body makes
                // parseInt throw, which is caught and leaves the like count unchanged.
                for (String x = reader.readLine(); x != null; x = reader.readLine()) {
                    total += x;
                }
                p.setLikes(Integer.parseInt(total));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing is attempted even after a failure, and errors from close, including
                    // those from a null stream, are ignored.
                    in.close();
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs after the request whether or not the count changed, so views bound to
            // ProductData redraw.
            ProductData.getInstance().notifyData();
        }
    }
}
