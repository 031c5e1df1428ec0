/*
 * Fetches a NameId XML list in the background and fills a Spinner with it, selecting the entry the
 * server marks as selected. doInBackground retries the download, and onPostExecute reads the
 * handler it leaves behind to build the adapter. Without a spinner both steps are skipped.
 */
package at.lorvavik.gratizone.data;

import android.content.Context;
import android.util.Xml;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import at.lorvavik.connection.WebConnection;
import at.lorvavik.dialog.util.MyAsyncTask;
import at.lorvavik.gratizone.product.view.search.ProductFragmentSearch;

import java.io.InputStream;

/**
 * Fills the Spinner with the data get from the NameId-Service.
 */
public class SpinnerFillerTask extends MyAsyncTask<String, Void, Void>{
	
	NameIdHandler nameIdHandler;
	private Context ctx;
	
	private Spinner spinner;
	
	/**
	 * Upper bound on download attempts; because the code sleeps 500 ms after each failure, giving
	 * up takes at least 5 seconds of sleeping.
	 */
	private static int MAX = 10;
	
	public SpinnerFillerTask(Context ctx,Spinner spinner){
		this.ctx = ctx;
		this.spinner = spinner;
	}
	
	@Override
	protected Void doInBackground(String... urls) {
	    if(spinner != null){
            for (int i = 0; i < MAX; i++) {
                try {
                    // A fresh handler for each attempt keeps entries from a failed try out of the
                    // next one.
                    nameIdHandler = new NameIdHandler();
                    InputStream in = WebConnection.getDirectInputStream(urls[0]);
                    try {
                        Xml.parse(in, Xml.Encoding.UTF_8, nameIdHandler);
                    } finally {
                        in.close();
                    }
                    // Setting i to MAX ends the loop after the first successful parse.
                    i = MAX;
                } catch (Exception e) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
	    }
	    
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
	    if(spinner != null){
	        ArrayAdapter<NameId> adapter = new ArrayAdapter<NameId>(ctx,ProductFragmentSearch.getSelectedItemView());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            int position = 0;
            int count = 0;
            for(NameId id : nameIdHandler.getList()){
                adapter.add(id);
                // If several entries are marked selected, the last one wins; if none is, the first
                // entry is selected.
                if(id.selected){
                    position = count;
                }
                count++;
            }
            
            spinner.setAdapter(adapter);
            spinner.setSelection(position);
	    }
		
		super.onPostExecute(result);
	}
	
	public class SpinnerAdapter extends ArrayAdapter<NameId>{
		
		
		public SpinnerAdapter(Context context, int textViewResourceId){
			super(context,textViewResourceId);
		}
	}
}
