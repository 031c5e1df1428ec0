package at.lorvavik.gratizone;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import at.lorvavik.free.books.AppRule;
import at.lorvavik.free.books.GratiZone;
import at.lorvavik.free.books.R;
import at.lorvavik.gratizone.data.ProductData;

/**
 * The search form against the catalogue replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public AppRule app = new AppRule();
	private GratiZone activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GratiZone.class).setup().get();
	}

	private Spinner spinner(int id) {
		return (Spinner) activity.findViewById(id);
	}

	private List<String> search(String text) {
		// Cleared so that the returned names hold only this search's results.
		ProductData.getInstance().clear();
		AppRule.search(activity, text);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < ProductData.getInstance().getCount(); i++) {
			names.add(ProductData.getInstance().getItem(i).getName());
		}
		return names;
	}

	@Test
	public void formFillsGenreAndLanguageFromTheCatalogue() {
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				// The counts include the "all" entry, so the genre spinner has 4 genres plus
				// "all".
				return spinner(R.id.spinnerGenre).getCount() == 5 && spinner(R.id.spinnerLanguage).getCount() == 3;
			}
		});
		assertEquals("all", spinner(R.id.spinnerGenre).getSelectedItem().toString());
		assertEquals("Adventure", spinner(R.id.spinnerGenre).getItemAtPosition(1).toString());
		assertEquals("Spanish", spinner(R.id.spinnerLanguage).getItemAtPosition(2).toString());
		// a name the parser hands on in pieces (around "&amp;") comes whole
		assertEquals("Sci-Fi & Fantasy", spinner(R.id.spinnerGenre).getItemAtPosition(4).toString());
	}

	@Test
	public void searchListsTheMatchingItemsOnly() {
		List<String> names = search("treasure");
		assertEquals(1, names.size());
		assertEquals("Treasure Island", names.get(0));
	}

	/** Two words list the items that hold both; an accented word reaches the catalogue whole. */
	@Test
	public void twoWordsAndAccentsFindTheirItemsOnEitherProduct() {
		// Both words must match, so "de" alone does not add other items.
		assertEquals(Arrays.asList("Don Quixote"), search("de Quixote"));
		// Position 1 of the product spinner is MP3; the runtime box appearing shows that the form
		// has switched.
		spinner(R.id.spinnerProduct).setSelection(1);
		AppRule.await(new AppRule.Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.runtimeBox).isShown();
			}
		});
		assertEquals(Arrays.asList("Für Elise"), search("Für"));
		// MP3s sort by their own keys: "Running time" lists the longest first
		spinner(R.id.spinnerSort).setSelection(3);
		// Position 3 of the sort spinner is "Running time".
		assertEquals("The Four Seasons", search("").get(0));
	}

	@Test
	public void emptySearchListsAll() {
		List<String> names = search("");
		// All 6 catalogue items come back when the search text is empty.
		assertEquals(6, names.size());
		// sorted by the form's default sort (position 4: newest first)
		assertEquals("Dracula", names.get(0));
	}
}
