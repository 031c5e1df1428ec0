package at.lorvavik.medialib.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import at.lorvavik.dialog.context.IconMenuAdapter;
import at.lorvavik.medialib.media.data.AbstractMedia;

/**
 * @param <MEDIA> the generic type
 */
public abstract class AbstractMediaContextUtil<MEDIA extends AbstractMedia> {

    /**
     * Opens the media at the given position.
     */
    public abstract void open(Context context, MEDIA media, int pos);

    /**
     * Handles a click on a context menu entry.
     * 
     * @param context the context
     * @param media the media
     * @param pos the pos
     * @return true, if successful
     */
    public abstract boolean click(Context context, MEDIA media, int pos);

    /**
     * Shows the context menu for the media anchored at view.
     */
    public abstract void context(Context context, MEDIA media, View view);

    /**
     * Fallback to a dialog for a null view or API 11 and below, as PopupMenu needs an anchor. The
     * dialog rows come from the titleArray strings and iconArray icon ids, the popup entries from
     * menu, so both must list entries in the same order for pos to mean the same action.
     */
    protected void context(final Context context, final int drawableId,
            final MEDIA media, final View view, final int menu, final int titleArray,
            final int iconArray) {
        if (view == null || Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(media.getName());
            // Zero or a negative id means no icon.
            if (drawableId > 0) {
                builder.setIcon(drawableId);
            }
            builder.setCancelable(true);

            final Resources res = context.getResources();
            final String[] texts = res.getStringArray(titleArray);
            final TypedArray ta = res.obtainTypedArray(iconArray);

            final int[] icons = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                // Entries that are not resources get icon id 0.
                icons[i] = ta.getResourceId(i, 0);
            }
            ta.recycle();
            final IconMenuAdapter adapter = new IconMenuAdapter(context, texts, icons);

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int pos) {
                    click(context, media, pos);
                }
            });

            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            final PopupMenu popupMenu = new PopupMenu(context, view);
            popupMenu.inflate(menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    final Menu pm = popupMenu.getMenu();

                    // Converts the clicked item to its index in the menu, so click receives a
                    // position exactly as the dialog path passes it.
                    for (int i = 0; i < pm.size(); i++) {
                        final MenuItem mi = pm.getItem(i);
                        if (mi.getItemId() == item.getItemId()) {
                            return click(context, media, i);
                        }
                    }
                    return false;
                }
            });
            popupMenu.show();
        }
    }
}
