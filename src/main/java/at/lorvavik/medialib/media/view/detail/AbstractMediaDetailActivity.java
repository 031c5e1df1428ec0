/*
 * Detail screen that pages through media fragments in a ViewPager and shows loading progress and
 * server errors announced by broadcasts. onCreate registers the receiver and reads the media id,
 * page position and a refresh flag from the intent. It triggers loadAll when that flag is set,
 * sets up the action bar and pager, and clears the image cache. It may also overlay a swipe hint
 * until the user dismisses it. The receiver is unregistered in onDestroy. Subclasses provide the
 * fragments, title, icon, reload and the mapping from id to page.
 */
package at.lorvavik.medialib.media.view.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import at.lorvavik.connection.IConnection;
import at.lorvavik.dialog.util.ADder;
import at.lorvavik.medialib.AbstractSherlockFragmentActivity;
import at.lorvavik.medialib.ImageFetcherUtil;
import at.lorvavik.medialib.R;
import at.lorvavik.medialib.media.LoadingUtil;
import at.lorvavik.medialib.media.PageAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;

import java.util.List;

public abstract class AbstractMediaDetailActivity extends AbstractSherlockFragmentActivity implements
		ViewPager.OnPageChangeListener {

	protected static final String SHOW_SWIPE = "show_swipe_detail";
	private ViewGroup main;
	protected ImageView background;
	protected ViewPager vp;
	protected String ID = "";
	protected int POS = -1;
	protected SharedPreferences prefs;
	private ViewGroup swipeNotification;
	boolean loadAll = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the three actions registered in onCreate reach here, so anything other than
			// start or end is the error action.
			if (intent.getAction().equals(LoadingUtil.LOADING_START)) {
				getSherlock().setProgressBarIndeterminateVisibility(true);
			} else if (intent.getAction().equals(LoadingUtil.LOADING_END)) {
				getSherlock().setProgressBarIndeterminateVisibility(false);
			} else {
				Toast.makeText(AbstractMediaDetailActivity.this, getString(R.string.server_error),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, so this precedes
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(LoadingUtil.LOADING_START);
		filter.addAction(LoadingUtil.LOADING_END);
		filter.addAction(LoadingUtil.LOADING_ERROR);
		this.registerReceiver(receiver, filter);

		setContentView(R.layout.viewpager_detail);
		getSherlock().setProgressBarIndeterminateVisibility(false);
		background = (ImageView) findViewById(R.id.background);

		Intent intent = getIntent();
		ID = intent.getStringExtra("media_id");
		POS = intent.getIntExtra("pos", -1);
		// Boolean.valueOf on a string yields true only for "true" in any case; a missing extra
		// gives false.
		loadAll = Boolean.valueOf(intent.getStringExtra("refresh"));
		if (loadAll) {
			loadAll();
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		initActionBar();

		vp = (ViewPager) findViewById(R.id.viewPager);
		init(vp, ID, POS);
		deleteCache();
		ADder.adAdvertisment(this);
		main = (ViewGroup) findViewById(R.id.root);
		// Runs last because it needs both prefs and main, which are assigned above.
		showSwipeNotification();
	}

	private void showSwipeNotification() {
		// The hint keeps appearing until the dismiss button stores false under SHOW_SWIPE.
		if (prefs.getBoolean(SHOW_SWIPE, true) && main != null) {
			swipeNotification = (ViewGroup) getLayoutInflater().inflate(R.layout.swipe_notification,
					null);
			main.addView(swipeNotification);
		}
	}

	protected abstract void loadAll();

	protected void deleteCache() {
		ImageFetcherUtil.deleteCache(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		IConnection.initialize(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
	}

	private void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(getActionBarTitle());
		ab.setIcon(getActionBarIcon());
	}

	protected abstract int getActionBarTitle();

	protected abstract int getActionBarIcon();

	protected void init(ViewPager viewPager, String id, int pos) {
		viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), getFragmentList()));
		viewPager.setOnPageChangeListener(this);
		// A negative position means none was passed in the intent, so the page is located from the
		// id instead, for example pos -1 leads to calcPos(id).
		viewPager.setCurrentItem(pos < 0 ? calcPos(id) : pos);
	}

	protected abstract List<Fragment> getFragmentList();

	protected abstract int calcPos(String id);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.media_detail, menu);
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onClick(View v) {
		// Dismissing removes the overlay and persists the choice, so later detail screens skip the
		// hint.
		if (v.getId() == R.id.button_got_it) {
			main.removeView(swipeNotification);
			swipeNotification = null;
			prefs.edit().putBoolean(SHOW_SWIPE, false).commit();
		}
	}
}
