/*
 * Product for e-books that adds an author and a page count; the author joins the name in text
 * filtering.
 */
package at.lorvavik.gratizone.data;

import android.content.Context;

import at.lorvavik.free.books.R;

/**
 * {@link Product} for solely E-Books.
 */
public class EBook extends Product{
    
    private String author = "";
    private int pages = 0;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Uses the singular string resource only when pages is exactly 1, so 0 and 2 both get the
     * plural form.
     */
    public String getPages(Context context) {
        return pages == 1
                ? String.format(context.getString(R.string.page), pages)
                : String.format(context.getString(R.string.pages), pages);
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
    
    protected boolean containsText(String filter) {
        return getName().contains(filter)||getAuthor().contains(filter);
    }
}
