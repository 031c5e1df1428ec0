/*
 * Drives the product search form. On creation it reads the database and product kind from default
 * shared preferences, picks a database from the device locale when none is set, and hides the
 * product picker when the database offers only one kind. initProduct shows the fields for the
 * current kind, refills the sort and other spinners, stores the kind, and starts tasks that load
 * the genre and language choices. A search or a menu refresh clears the shared ProductData, builds
 * a result URL from the text and spinner choices, and starts a ProductDataTask for it. DB and PE
 * are static, so every instance of this fragment reads and writes the same values.
 */
package at.lorvavik.gratizone.product.view.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import at.lorvavik.free.books.GratiZone;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.Database;
import at.lorvavik.gratizone.data.NameId;
import at.lorvavik.gratizone.data.Product;
import at.lorvavik.gratizone.data.ProductData;
import at.lorvavik.gratizone.data.ProductDataTask;
import at.lorvavik.gratizone.data.ProductEnum;
import at.lorvavik.gratizone.data.SpinnerFillerTask;
import at.lorvavik.gratizone.util.URLUtil;
import at.lorvavik.medialib.media.SimpleSpinnerAdapter;
import at.lorvavik.medialib.media.view.search.AbstractMediaFragmentSearch;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class ProductFragmentSearch extends AbstractMediaFragmentSearch<Product>{
	/**
	 * Replaced in onCreateView from preferences, so this starting value only holds until the form
	 * is built.
	 */
	public static Database DB = Database.DEFAULT;
	public static ProductEnum PE = ProductEnum.EBOOK;
	
	private ViewGroup productBox;

	private ViewGroup typeBox;
	private ViewGroup lengthBox;
	private ViewGroup languageBox;
	
	private Spinner spinnerLength;
	private Spinner spinnerRuntime;
	private Spinner spinnerType;
	private Spinner spinnerLanguage;
	private Spinner spinnerGenre;
	private Spinner spinnerSort;
	private Spinner spinnerProduct;
	
	
	private EditText et;
    
	private Button searchButton;
	
	private ViewGroup runtimeBox;
	

	public class Result{
		public List<NameId> list;
		public Spinner spinner;
	}
	
	private CheckBox excerptCheck;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Lets onCreateOptionsMenu run so the search menu with its refresh item is added.
		 setHasOptionsMenu(true);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.search_form, container, false);
		
		
		this.productBox = (ViewGroup) vg.findViewById(R.id.productBox);
		this.languageBox= (ViewGroup) vg.findViewById(R.id.languageBox);
		this.typeBox = (ViewGroup) vg.findViewById(R.id.typeBox);
		this.lengthBox= (ViewGroup) vg.findViewById(R.id.lengthBox);
		this.runtimeBox = (ViewGroup) vg.findViewById(R.id.runtimeBox);
		this.excerptCheck = (CheckBox) vg.findViewById(R.id.checkExtract);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(container.getContext());
		
		DB = Database.getDBByName(prefs.getString("db", "default"));
		PE = ProductEnum.getProductByName(prefs.getString("product", "ebook"));
		// When the stored name maps to DEFAULT, a database is picked from the locale's lower-cased
		// country and its language and saved under "db".
		if(DB==Database.DEFAULT){
			String country = getResources().getConfiguration().locale.getCountry().toLowerCase();
			String lang = getResources().getConfiguration().locale.getLanguage();
			
			DB = Database.getDBByCountry(country, lang);
			prefs.edit().putString("db", DB.toString()).commit();
		}

		// With both kinds available, the picker is shown and PE keeps its stored value. With only
		// one kind, PE is forced to it. With neither, the box keeps its layout visibility and PE
		// is unchanged.
		if(DB.hasProduct(Database.HAS_EBOOK)&&DB.hasProduct(Database.HAS_MP3)){
			productBox.setVisibility(View.VISIBLE);
		}else if(DB.hasProduct(Database.HAS_EBOOK)){
			productBox.setVisibility(View.GONE);
			PE = ProductEnum.EBOOK;
		}else if(DB.hasProduct(Database.HAS_MP3)){
			productBox.setVisibility(View.GONE);
			PE = ProductEnum.MP3;
		}

		searchButton = (Button) vg.findViewById(R.id.search);
		
		et = (EditText) vg.findViewById(R.id.editText);
		

	    et.setOnTouchListener(new View.OnTouchListener() {
	    	
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	boolean ret = false;
	            // Index 2 of the compound drawables is the right-hand one; without it the listener
	            // returns false and the touch is left to the field.
	            if (et.getCompoundDrawables()[2] == null) {
	            	ret = false;
	            }else{
	            	
		            // Only the release of a touch can clear the text, so a tap clears once rather
		            // than on every move event.
		            if(event.getAction() != MotionEvent.ACTION_UP){
		            	ret = false; 
		            }else{
		            	 // This action will clear the search text when the clear button is tapped.
		            	 if (event.getX() > et.getWidth() - et.getPaddingRight() - et.getCompoundDrawables()[2].getIntrinsicWidth()) {
		            		 et.setText("");
		            		 // Returning true consumes the tap, so the field's own touch handling
		            		 // does not also run for it.
		            		 ret = true;
		            	 }  
		            }
	            }
	            return ret;
	           
	        }
	    });
		
		
		
		
		spinnerProduct = (Spinner) vg.findViewById(R.id.spinnerProduct);
		spinnerGenre = (Spinner) vg.findViewById(R.id.spinnerGenre);
		spinnerLanguage= (Spinner) vg.findViewById(R.id.spinnerLanguage);
		spinnerType = (Spinner) vg.findViewById(R.id.spinnerType);
		spinnerLength = (Spinner) vg.findViewById(R.id.spinnerLength);
		spinnerRuntime = (Spinner) vg.findViewById(R.id.spinnerRuntime);
		
		spinnerSort = (Spinner) vg.findViewById(R.id.spinnerSort);
		
		SimpleSpinnerAdapter ssa = new SimpleSpinnerAdapter(container.getContext(), R.array.products, R.array.products_icons);
		spinnerProduct.setAdapter(ssa);
		// The sort spinner gets position 4 here, and initProduct selects 4 again after swapping in
		// the adapter for the current kind.
		spinnerSort.setSelection(4);
		// Position 0 means e-books and 1 means MP3s, the same mapping the listener below uses.
		spinnerProduct.setSelection(0);
		if(PE == ProductEnum.MP3){
			spinnerProduct.setSelection(1);
		}
		
		// Any selection, even of the current kind, clears the search text and rebuilds the
		// kind-specific fields.
		spinnerProduct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int pos, long id) {
				et.setText("");
				if(pos==1){
					PE = ProductEnum.MP3;
					
					initProduct(container.getContext());
				}else{
					PE = ProductEnum.EBOOK;
					initProduct(container.getContext());
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		// Sets up the fields for the kind resolved from preferences and the database above.
		initProduct(container.getContext());

		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search is started first, then the activity, which must be a GratiZone, is
				// asked to show the results.
				refresh(v.getContext());
				((GratiZone)getActivity()).showResults();
			}
		});
		
		
		return vg;
	}


	private void refresh(final Context context) {
		// The shared data is emptied before the new task is created, so the list starts empty for
		// this query.
		ProductData.getInstance().clear();
		
		// excerpt stays true for MP3s and for databases without excerpts; only an e-book search on
		// a database with excerpts takes it from the checkbox.
		boolean excerpt = true;
		
		if(PE==ProductEnum.EBOOK && DB.hasExcerpt()){
			excerpt = excerptCheck.isChecked();
		}
        // The query text is URI-encoded. The checkbox state is also passed as its own argument,
        // read whether or not the box is shown.
        String url = URLUtil.getResultLink(DB, PE, Uri.encode(et.getText().toString()), getSortString(context, PE), getGenre(context), getLang(context), getType(context), getPage(context), getMinRun(context), excerptCheck.isChecked(), excerpt);
				
		new ProductDataTask(context, ProductData.getInstance(), true, url).executeSafe();
	}


	/**
	 * Maps the runtime spinner position into form_minruntime_array_val and parses the entry; any
	 * failure, such as position -1 with nothing selected or a non-numeric entry, yields 0.
	 */
	private int getMinRun(Context context) {
		int minRun = 0;
		try{
			int pos = spinnerRuntime.getSelectedItemPosition();
			String[] array;
			array = context.getResources().getStringArray(R.array.form_minruntime_array_val);
			minRun = Integer.parseInt(array[pos]);
		}catch(Exception e){}						
		return minRun;
	}


	/**
	 * Works like getMinRun but reads the length spinner and form_minpage_array_val; any failure
	 * yields 0.
	 */
	private int getPage(Context context) {
		int page = 0;
		try{
			int pos = spinnerLength.getSelectedItemPosition();
			String[] array;
			array = context.getResources().getStringArray(R.array.form_minpage_array_val);
			page = Integer.parseInt(array[pos]);
		}catch(Exception e){}			
		return page;
	}


	/**
	 * Returns the spinner position itself with no value lookup; the fallback of 1 matches the
	 * default type selection in initProduct.
	 */
	private int getType(Context context) {
		int type = 1;
		try{
			type = spinnerType.getSelectedItemPosition();
		}catch(Exception e){}
		return type;
	}


	/**
	 * Reads the id of the selected NameId from a spinner that initProduct hands to a
	 * SpinnerFillerTask; with no selection or another item type, "0" is returned and the exception
	 * is printed.
	 */
	private String getLang(Context context) {
		String id = "0";
		try{
			NameId ni = (NameId) spinnerLanguage.getSelectedItem();
			id = ni.id;
		}catch(Exception e){
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Same as getLang but for the genre spinner, and failures are silent.
	 */
	private String getGenre(Context context) {
		String genre = "0";
		try{
			NameId ni = (NameId) spinnerGenre.getSelectedItem();
			genre=ni.id;
		}catch(Exception e){}
		
		return genre;
	}

	/**
	 * MP3 sort positions map through the MP3 value list, e-book ones through the e-book list; a bad
	 * position keeps "insertDate".
	 */
	private String getSortString(Context context, ProductEnum pe) {
		String sort = "insertDate";
		try{
			int pos = spinnerSort.getSelectedItemPosition();
			
			String[] array;
			array = context.getResources().getStringArray(R.array.form_sort_array_val);
			// The e-book array is read first and replaced only for MP3s, so any other kind uses
			// the e-book values.
			if(pe == ProductEnum.MP3){
				array = context.getResources().getStringArray(R.array.form_sort_mp3_array_val);
			}
			sort = array[pos];
		}catch(Exception e){
			
		}	
		return sort;
	}

	

	/**
	 * Saves PE under "product" before the form changes, so the next onCreateView starts with this
	 * kind.
	 */
	private void initProduct(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putString("product", PE.toString()).commit();
		if(PE == ProductEnum.MP3){
			languageBox.setVisibility(View.GONE);
			typeBox.setVisibility(View.GONE);
			lengthBox.setVisibility(View.GONE);
			
			runtimeBox.setVisibility(View.VISIBLE);
			excerptCheck.setVisibility(View.GONE);
			
			// The runtime spinner is only used in MP3 mode; its first entry is selected.
			ArrayAdapter<String> runAdapter = new ArrayAdapter<String>(context, getSelectedItemView(), context.getResources().getStringArray(R.array.runtimes));
			runAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerRuntime.setAdapter(runAdapter);
			spinnerRuntime.setSelection(0);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, getSelectedItemView(), context.getResources().getStringArray(R.array.sort_mp3));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSort.setAdapter(adapter);
			// Position 4 is the default sort in both modes.
			spinnerSort.setSelection(4);
		}else{
			languageBox.setVisibility(View.VISIBLE);
			typeBox.setVisibility(View.VISIBLE);
			lengthBox.setVisibility(View.VISIBLE);
			runtimeBox.setVisibility(View.GONE);
			
			// The excerpt option is shown only when the database has excerpts, the same test
			// refresh uses before it reads the checkbox.
			if(DB.hasExcerpt()){
				excerptCheck.setVisibility(View.VISIBLE);
			}else{
				excerptCheck.setVisibility(View.GONE);
			}	
			
			ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(context, getSelectedItemView(), context.getResources().getStringArray(R.array.sort_ebook));
			sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerSort.setAdapter(sortAdapter);
			spinnerSort.setSelection(4);
			
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(context, getSelectedItemView(), context.getResources().getStringArray(R.array.types));
			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerType.setAdapter(typeAdapter);
			spinnerType.setSelection(1);
			
			ArrayAdapter<String> lenAdapter = new ArrayAdapter<String>(context, getSelectedItemView(), context.getResources().getStringArray(R.array.pages));
			lenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerLength.setAdapter(lenAdapter);
			spinnerLength.setSelection(0);
		}
		// Genre and language lists are reloaded for the current database and kind on every call.
		// In MP3 mode the language box is hidden, but its spinner is still filled.
		new SpinnerFillerTask(context, spinnerGenre).executeSafe(URLUtil.getGenreLink(DB, PE));
		new SpinnerFillerTask(context, spinnerLanguage).executeSafe(URLUtil.getLanguageLink(DB, PE));
		
		// Wrapped because the activity may be absent or not a GratiZone; any error is only
		// printed, and the background stays as it was.
		try{
			if(PE == ProductEnum.MP3){
				((GratiZone)getActivity()).setBackground(R.drawable.back_mp3_720);
			}else{
				((GratiZone)getActivity()).setBackground(R.drawable.back_ebook_720);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	@Override
	protected void onMediaItemClick(Product t, int pos) {
		
	}


	@Override
	protected void onMediaItemLongClick(Product t, View anchor, int pos) {
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.search, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == at.lorvavik.medialib.R.id.menu_refresh) {
			// Refresh reloads results only while an activity is attached, but the item is consumed
			// either way.
			if (getActivity() != null)
				refresh(getActivity());
			return true;
		} else
			return super.onOptionsItemSelected(item);

	}
	/**
	 * Up to Ice Cream Sandwich the collapsed spinner uses the simple item layout; newer versions
	 * use the dropdown item layout for it as well.
	 */
	public static int getSelectedItemView(){
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.layout.simple_spinner_item : android.R.layout.simple_spinner_dropdown_item;
	}
	
}
