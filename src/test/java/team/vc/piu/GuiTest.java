/*
 * Starts VNPActivity for each test against the TestSupport server and drives its views: the
 * navigation bar and its overflow into the Plus selector, the Home gallery of editions and heading
 * changes through an alert dialog, search, favourites, web tabs for shop and account, and the
 * purchase button view. Tab content is read from swapper, the view beside the bar, and web tabs
 * are checked through the last URL their WebView loaded. Helper methods at the end click views and
 * collect tags, children, thumbnail labels and TextViews for the assertions.
 */
package team.vc.piu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GUI.CarouselThumb;
import GUI.ExtendedGallery;
import GUI.Home;
import GUI.NavigationBar;
import GUI.NavigationButton;
import GUI.PlusSelector;
import GUI.Preferiti;
import GUI.Ricerca;
import GUI.WebViewTab;
import GUI.Layouts.Layout3Page;
import GUI.Layouts.PurchasableButtonDelegate;
import GUI.Layouts.PurchasableButtonView;

import Configs.ConfigsWithDefaults;

import GarleNo.VNPDatabaseCenter;

import VNPObjects.Edizione;
import VNPObjects.Testata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GuiTest {

	private VNPActivity activity;
	private NavigationBar bar;
	private ViewGroup swapper;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		ActivityController<VNPActivity> main = Robolectric.buildActivity(VNPActivity.class);
		TestSupport.start(main);
		activity = main.get();
		bar = VNPActivity.getNavigationBar();
		// The second child of the bar's parent holds the displayed tab content, and tests read its
		// children as the open tabs.
		swapper = (ViewGroup) ((ViewGroup) bar.getParent()).getChildAt(1);
	}

	@After
	public void tearDown() {
		TestSupport.finish();
	}

	@Test
	public void tabBarOverflowsIntoPlusSelector() throws Exception {
		// Only four buttons fit, and the remaining entries of the eight-entry tab structure appear
		// inside the Plus selector.
		assertEquals(Arrays.asList("Home", "Ricerca", "Preferiti", "Plus"), tags(TestSupport.find(bar, NavigationButton.class)));
		Home home = TestSupport.find(swapper, Home.class).get(0);

		click(bar.findViewWithTag("Plus"));
		// Opening Plus adds the selector as a second child above Home.
		PlusSelector selector = (PlusSelector) swapper.getChildAt(1);
		assertEquals(Arrays.asList("Shop", "MyAccount", "Info", "UltimaOra"), tags(children((ViewGroup) selector.getChildAt(0))));
		// A second tap closes the selector and leaves the same Home instance in place.
		click(bar.findViewWithTag("Plus"));
		assertEquals(1, swapper.getChildCount());
		assertSame(home, swapper.getChildAt(0));

		click(bar.findViewWithTag("Plus"));
		// Choosing an entry replaces the selector with a web tab, so only one child remains.
		click(swapper.findViewWithTag("Info"));
		assertEquals(1, swapper.getChildCount());
		assertEquals(setting("urlInfo"), loadedUrl());
	}

	@Test
	public void hiddenEntryBeforeTheFirstVisibleOneOpensTheFirstButton() throws Exception {
		VNPDatabaseCenter db = VNPDatabaseCenter.getInstance();
		JSONArray tabs = (JSONArray) db.getSetting(ConfigsWithDefaults.TABSSTRUCTURE);
		// Hides the first entry, and the new NavigationBar built below reads the changed structure
		// from the database.
		tabs.getJSONObject(0).put("Visible", false);
		db.setSetting(ConfigsWithDefaults.TABSSTRUCTURE.getKey(), tabs);
		RelativeLayout other = new RelativeLayout(activity);
		NavigationBar hidden = new NavigationBar(activity, other);
		// Laid out at the main bar's size; the first button is then Ricerca, and its content is
		// opened in the separate layout.
		hidden.layout(0, 0, bar.getWidth(), bar.getHeight());
		assertEquals("Ricerca", TestSupport.find(hidden, NavigationButton.class).get(0).getTag());
		assertTrue(other.getChildAt(0) instanceof Ricerca);
	}

	@Test
	public void homePagesEditionsAndChangesHeading() throws Exception {
		ExtendedGallery pager = TestSupport.find(swapper, ExtendedGallery.class).get(0);
		TestSupport.await(() -> pager.getAdapter() != null);
		// Two pages, the first with four editions and the second with two.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(4, TestSupport.find(pager.getAdapter().getView(0, null, pager), Layout3Page.class).size());
		assertEquals(2, TestSupport.find(pager.getAdapter().getView(1, null, pager), Layout3Page.class).size());

		TextView label = textView(swapper, "Nazionale");
		// the headings offered are the sections of the first edition of the page shown
		pager.setSelection(1);
		click(label);
		assertEquals("[Roma]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pager.setSelection(0);
		click(label);
		// On page 0, item 1 is Roma; the gallery reloads with one page and the choice is saved in
		// the SESSION preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.await(() -> pager.getAdapter().getCount() == 1);
		assertEquals("Roma", label.getText().toString());
		View page = pager.getAdapter().getView(0, null, pager);
		assertEquals(3, TestSupport.find(page, Layout3Page.class).size());
		assertEquals("Roma 16/12/2026", labels(page).get(0));
		assertEquals("roma", activity.getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("LAST_SECTION_NAME", null));
	}

	@Test
	public void headingWithNoOrFailedEditionsEmptiesTheGrid() throws Exception {
		ExtendedGallery pager = TestSupport.find(swapper, ExtendedGallery.class).get(0);
		TestSupport.await(() -> pager.getAdapter() != null);
		TextView label = textView(swapper, "Nazionale");
		String url = setting("urlEdizioni");

		// An unreadable list (an object): no page is selected, so the tap falls back to the headings
		VNPDatabaseCenter.getInstance().setSetting("urlEdizioni", url.replace("edizioni?dir=$1", "appfirststart"));
		click(label);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.await(() -> pager.getAdapter().getCount() == 0);
		// With the list URL restored, item 0 brings back Nazionale and its two pages.
		VNPDatabaseCenter.getInstance().setSetting("urlEdizioni", url);
		click(label);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TestSupport.await(() -> pager.getAdapter().getCount() == 2);
		assertEquals("Nazionale", label.getText().toString());

		// A failed download (404)
		VNPDatabaseCenter.getInstance().setSetting("urlEdizioni", url.replace("$1", "nessuna"));
		click(label);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestSupport.await(() -> pager.getAdapter().getCount() == 0);
		assertEquals("Roma", label.getText().toString());
	}

	@Test
	public void searchOpensResultsWithEncodedQuery() throws Exception {
		click(bar.findViewWithTag("Ricerca"));
		Ricerca ricerca = (Ricerca) swapper.getChildAt(0);
		// Spaces and an ampersand check how the query is encoded.
		TestSupport.find(ricerca, EditText.class).get(0).setText("prima pagina & sport");
		click(TestSupport.find(ricerca, Button.class).get(0));
		assertEquals(1, swapper.getChildCount());
		// Expected URL: the query form-encoded (space as '+', '&' as %26), $2 set to the current
		// heading directory, and any other $n placeholder removed.
		assertEquals(setting("urlrisultatiRicerca").replace("$1", "prima+pagina+%26+sport").replace("$2", "nazionale").replaceAll("\\$\\d", ""), loadedUrl());
	}

	@Test
	public void favouritesShowStoredPages() throws Exception {
		VNPDatabaseCenter.getInstance().syncPreferiti();
		click(bar.findViewWithTag("Preferiti"));
		ExtendedGallery gallery = TestSupport.find((Preferiti) swapper.getChildAt(0), ExtendedGallery.class).get(0);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < gallery.getAdapter().getCount(); i++)
			labels.addAll(labels(gallery.getAdapter().getView(i, null, gallery)));
		// Labels of all gallery pages, collected in page order.
		assertEquals(Arrays.asList("16/12/2026 P. 3", "14/12/2026 P. 1", "Roma 15/12/2026 P. 7"), labels);
	}

	@Test
	public void buyEditionOpensShopAndOpenLoginMyAccount() throws Exception {
		bar.buyEdition(new Edizione("20261214", "14/12/2026", "", new Testata("roma", "Roma"), false, null));
		// In the shop URL, $1 takes the edition key and $2 the heading directory.
		assertEquals(setting("urlShop").replace("$1", "20261214").replace("$2", "roma"), loadedUrl());
		bar.openLogin();
		assertEquals(setting("urlMyAccount"), loadedUrl());
	}

	@Test
	public void purchaseButtonShowsOnceAndReachesDelegate() throws Exception {
		final List<String> calls = new ArrayList<String>();
		PurchasableButtonView view = new PurchasableButtonView(activity, new PurchasableButtonDelegate() {
			public void onAnteprimaClick() {
				calls.add("anteprima");
			}

			public void onAcquistaClick() {
				calls.add("acquista");
			}
		});
		view.setPriceValue("1,50");
		view.drawContent();
		// The view assigns ids as the hashCode of these name strings.
		Button acquista = view.findViewById("acquistaButton".hashCode());
		Button anteprima = view.findViewById("anteprimaButton".hashCode());
		assertEquals(setting("layoutButtonTextForStatus_NOT_PURCHASED"), anteprima.getText().toString());
		// The buy button stays hidden until the price is tapped.
		assertEquals(View.GONE, acquista.getVisibility());
		click(view.findViewById("priceText".hashCode()));
		assertEquals(View.VISIBLE, acquista.getVisibility());
		// The button text is the price, " - ", then the configured waiting-to-purchase text.
		assertEquals("1,50 - " + setting("layoutButtonTextForStatus_WAITING_TO_PURCHASE"), acquista.getText().toString());
		assertEquals(PurchasableButtonView.PurchasableButtonStatus.READY_TO_PURCHASE, view.getStatus());
		acquista.setVisibility(View.GONE);
		// With the button hidden by hand, tapping the price again does not show it, so it is shown
		// only once.
		click(view.findViewById("priceText".hashCode()));
		assertEquals(View.GONE, acquista.getVisibility());

		click(acquista);
		click(anteprima);
		assertEquals(Arrays.asList("acquista", "anteprima"), calls);
	}

	private static String setting(String key) {
		// toString makes every setting comparable as a string, and a missing key throws
		// NullPointerException.
		return VNPDatabaseCenter.getInstance().getSetting(key).toString();
	}

	private String loadedUrl() {
		// The newest child of swapper is the web tab, and its first child is the WebView.
		WebViewTab tab = (WebViewTab) swapper.getChildAt(swapper.getChildCount() - 1);
		return shadowOf((WebView) tab.getChildAt(0)).getLastLoadedUrl();
	}

	private static void click(View v) throws InterruptedException {
		// performClick returns false when the view has no click listener, so this also proves the
		// view is clickable.
		assertTrue(v.performClick());
		TestSupport.await(() -> true);
	}

	private static List<View> children(ViewGroup g) {
		List<View> ret = new ArrayList<View>();
		for (int i = 0; i < g.getChildCount(); i++)
			ret.add(g.getChildAt(i));
		return ret;
	}

	private static List<Object> tags(List<? extends View> views) {
		List<Object> ret = new ArrayList<Object>();
		for (View v : views)
			ret.add(v.getTag());
		return ret;
	}

	/** Labels of the CarouselThumbs under a view, without the padding spaces. */
	private static List<String> labels(View root) {
		List<String> ret = new ArrayList<String>();
		for (View thumb : TestSupport.find(root, CarouselThumb.class))
			ret.add(TestSupport.find(thumb, TextView.class).get(0).getText().toString().trim());
		return ret;
	}

	private static TextView textView(View root, String text) {
		for (TextView t : TestSupport.find(root, TextView.class))
			if (t.getText().toString().equals(text))
				return t;
		// Fails the test when no TextView under root shows exactly this text.
		throw new AssertionError("no " + text);
	}
}
