/*
 * Builds a home screen from stacked views: a full-screen cached background image, a header strip
 * (on tablets a logo and an optional web feed that cannot be scrolled), a gallery of edition
 * pages, a bar for switching the current heading and, when a setting allows, two buttons for
 * switching layouts. init assembles all of this from database settings and the "SESSION"
 * SharedPreferences, restoring the heading chosen last time. reloadCarousel splits the inherited
 * edition list into pages of up to four and gives them to an adapter, which calls initView back to
 * draw each page as a 2x2 grid. changeEditionClick lets the user pick another heading, stores it
 * in the session and reloads the carousel. unload removes the views and hands the fetched bitmaps
 * back to ContentCenter.
 */
package GUI.Layouts;

import Configs.ConfigsWithDefaults;
import Configs.DeviceInfo;

import GUI.ExtendedGallery;
import GUI.Home;

import VNPObjects.Edizione;
import VNPObjects.Testata;

import GarleNo.VNPDatabaseCenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.ContentRequest.CacheStates;
import garriRel.ContentCenter.ContentRequest.FileSystemStates;
import garriRel.ContentCenter.MIME;
import garriRel.Helper.UniversalGetter;
import garriRel.Utils.DeviceUtils;
import garriRel.Utils.IDUtils;
import garriRel.Utils.RGBColor;
import garriRel.Utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import team.vc.piu.VNPApplication;

/**
 * Serves as its own adapter delegate: the ListObjectAdapter built in reloadCarousel passes each
 * page of editions back to initView.
 */
public class Layout3 extends LayoutParent implements ListObjectAdapterDelegate<ArrayList<Edizione>> {
	private ImageView background = null;
	private ImageView logoEditore = null;

	/**
	 * Bitmaps fetched through ContentCenter are kept in fields so that unload can release them;
	 * any image that was never requested leaves its field null.
	 */
	private Bitmap backgroundBmp = null;
	private Bitmap logoEditoreBmp = null;
	private Bitmap changeEditionBmp = null;
	private Bitmap singleViewBmp = null;
	private Bitmap gridViewBmp = null;

	private ImageView singleView = null;
	private ImageView gridView = null;

	/**
	 * Created only on tablets whose urlMiniFeed setting is non-empty; otherwise it stays null,
	 * which unload checks before calling destroy.
	 */
	private WebView RSSHome = null;

	private VNPDatabaseCenter databaseInstance = null;

	private ExtendedGallery pager = null;

	private RelativeLayout headerContainer = null;
	private RelativeLayout buttonsHolder = null;

	/**
	 * One entry per gallery page, each holding one to four editions; the list index equals the
	 * gallery position, which changeEditionClick relies on.
	 */
	private List<ArrayList<Edizione>> edizioniPaged = null;

	/**
	 * Exists only when changeEditionActive is "true"; the dialog handler in changeEditionClick
	 * writes the new heading label into it.
	 */
	private TextView changeEdition = null;
	private ImageView changeEditionImg = null;

	/**
	 * Set only by the two-argument constructor; the attribute-set constructors leave it null. The
	 * single-view button calls switchLayout on it.
	 */
	private Home parent = null;

	public Layout3(Context context, Home parent) {
		super(context);
		this.parent = parent;
		init();
	}

	public Layout3(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Layout3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Views are added in drawing order: background first, then header, gallery, heading bar and
	 * layout buttons. The loading dialog shown here is dismissed in reloadCarousel, so it stays up
	 * until a carousel has been built.
	 */
	private void init() {
		progress = new ProgressDialog(UniversalGetter.getContext());
		progress.setMessage((String) VNPDatabaseCenter.getInstance().getSetting("strCaricamento"));
		progress.show();


		// CHANGE_EDITION_VISIBLE defaults to true, so the heading bar is shown unless the session
		// explicitly stored false.
		SharedPreferences prefs = UniversalGetter.getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
		boolean changeEditionVisible = prefs.getBoolean("CHANGE_EDITION_VISIBLE", true);

		// LAST_SECTION_NAME holds the directory that changeEditionClick saves; on a first run it
		// is null and the main heading is used instead.
		String dirTestata = prefs.getString("LAST_SECTION_NAME", null);
		if (dirTestata == null) {
			currentHeading = VNPDatabaseCenter.getInstance().getMainHeading();
		} else {
			currentHeading = VNPDatabaseCenter.getInstance().getTestata(Testata.getWrappedTestata(dirTestata));
		}


		// ADJUST_RESIZE makes the window shrink rather than pan when the soft keyboard opens.
		UniversalGetter.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Lock portrait when needed
		forceOrientation();

		// Get INSTANCES
		databaseInstance = VNPDatabaseCenter.getInstance();

		// initialize the background
		background = new ImageView(getContext());	
		// CacheStates.CACHE keeps the image in ContentCenter's cache; newRequest returns an
		// Object, cast here to Bitmap.
		ContentRequest request = new ContentRequest();
		request.url = (String) databaseInstance.getSetting("backgroundHome");
		request.mime = MIME.IMAGE;
		request.cache = CacheStates.CACHE;

		backgroundBmp = (Bitmap) ContentCenter.getInstance().newRequest(request);

		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background.setImageBitmap(backgroundBmp);

		// Added before every other child, so RelativeLayout draws it underneath them all.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(background, params);

		/**
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 * SECOND, ImageView containing the logo and possible RSS News
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 */
		headerContainer = new RelativeLayout(getContext());
		// Needs an id because the gallery, the heading bar and the layout buttons position
		// themselves with BELOW rules against it.
		headerContainer.setId(IDUtils.getNewID());

		// Heights are raw pixels, not dp: 220 by default and 300 on the GALAXYB device type.
		int height = 220;
		if (DeviceInfo.getDeviceInfo() == DeviceInfo.DeviceType.GALAXYB) {
			height = 300;
		}

		LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(headerContainer, params1);

		// Runs after headerContainer is added and before the pager exists. Keep this order.
		loadCurrentHeading();

		// The logo and the web feed are built only on tablets; on phones the header stays an empty
		// strip of the same height.
		if (DeviceInfo.isTablet()) {
			logoEditore = new ImageView(getContext());
			ContentRequest request1 = new ContentRequest();
			request1.url = (String) databaseInstance.getSetting(ConfigsWithDefaults.LOGO);
			request1.mime = MIME.IMAGE;
			request1.cache = CacheStates.CACHE;

			logoEditoreBmp = (Bitmap) ContentCenter.getInstance().newRequest(request1);

			logoEditore.setScaleType(ImageView.ScaleType.CENTER_CROP);
			logoEditore.setImageBitmap(logoEditoreBmp);
			logoEditore.setId(IDUtils.getNewID());

			LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params2.bottomMargin = UnitUtils.dpToPX(10);
			params2.leftMargin = UnitUtils.dpToPX(10);

			headerContainer.addView(logoEditore, params2);

			// An empty default means that an unset urlMiniFeed gives no web view at all.
			String url = (String) databaseInstance.getSetting("urlMiniFeed", "");
			if (!url.equals("")) {
				RSSHome = new WebView(getContext());
				// swallow move events so the feed cannot be scrolled
				RSSHome.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_MOVE is consumed; returning false for every other action
						// lets taps still reach the WebView.
						if (event.getAction() == MotionEvent.ACTION_MOVE)
							return true;
						return false;
					}
				});
				RSSHome.getSettings().setJavaScriptEnabled(true);
				RSSHome.getSettings().setDomStorageEnabled(true);
				RSSHome.getSettings().setAppCacheEnabled(false);
				RSSHome.getSettings().setSupportZoom(false);
				RSSHome.setId(IDUtils.getNewID());
				// On a load error the feed is made INVISIBLE, so the broken page is hidden while
				// its space in the header is kept.
				RSSHome.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						view.setVisibility(View.INVISIBLE);
						super.onReceivedError(view, errorCode, description, failingUrl);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
				});

				// Aligning to both parent top and bottom stretches the feed over the full header
				// height, in the space right of the logo.
				LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				params3.addRule(RelativeLayout.RIGHT_OF, logoEditore.getId());
				params3.bottomMargin = UnitUtils.dpToPX(10);
				params3.rightMargin = UnitUtils.dpToPX(10);

				/* Transparent background, no scrollbars */
				RSSHome.setBackgroundColor(Color.TRANSPARENT);
				RSSHome.getSettings().setJavaScriptEnabled(true);
				RSSHome.setVerticalScrollBarEnabled(false);
				RSSHome.setHorizontalScrollBarEnabled(false);
				RSSHome.loadUrl(url);

				headerContainer.addView(RSSHome, params3);
			}
		}

		/**
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 * FIRST, Initialize gallery
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 */
		pager = new ExtendedGallery(getContext());

		// The gallery fills everything below the header; the margins leave room for the heading
		// bar and layout buttons drawn over it.
		LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params2.addRule(RelativeLayout.BELOW, headerContainer.getId());

		// Needed so that we can see the change edition button that
		// stays over the carousel
		if (databaseInstance.changeEditionLayoutOnTop()) {
			// With the bar on top, 60dp is reserved above and 60dp below; otherwise 120dp is
			// reserved at the bottom only.
			params2.bottomMargin = UnitUtils.dpToPX(60);
			params2.topMargin = UnitUtils.dpToPX(60);
		} else {
			params2.bottomMargin = UnitUtils.dpToPX(120);
		}

		addView(pager, params2);

		/**
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 * second button / sezioni edizione
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 */
		buttonsHolder = new RelativeLayout(getContext());

		// change edition text
		if (databaseInstance.getSetting("changeEditionActive") != null && databaseInstance.getSetting("changeEditionActive").toString().equals("true")) {
			// Colour settings use a "0x" prefix; replaceAll turns a value like "0xFF336699" into
			// "#FF336699", a form Color.parseColor accepts.
			GradientDrawable gd = new GradientDrawable(Orientation.BOTTOM_TOP, new int[] {
					Color.parseColor(databaseInstance.getSetting("changeEditionColorTop").toString().replaceAll("0x", "#")),
							Color.parseColor(databaseInstance.getSetting("changeEditionColorBottom").toString().replaceAll("0x", "#")) });

			// setBackground exists only from JELLY_BEAN on; older releases need the deprecated
			// setBackgroundDrawable.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
				buttonsHolder.setBackground(gd);
			} else {
				buttonsHolder.setBackgroundDrawable(gd);
			}

			changeEdition = new TextView(getContext());
			changeEdition.setId(IDUtils.getNewID());
			LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params3.addRule(RelativeLayout.CENTER_VERTICAL);
			// Raw pixels, unlike the dp margins used elsewhere.
			params3.leftMargin = 10;

			changeEdition.setText(currentHeading.getLabel());
			changeEdition.setGravity(Gravity.LEFT);
			changeEdition.setTextSize(18);
			changeEdition.setTypeface(VNPApplication.getInstance().getFont());
			changeEdition.setTextColor(((RGBColor) databaseInstance.getSetting(ConfigsWithDefaults.COLOR)).getColor());
			// The label, the separator and the caption all call changeEditionClick, so the whole
			// bar acts as one button.
			changeEdition.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeEditionClick(v);
				}
			});

			buttonsHolder.addView(changeEdition, params3);

			// separator text
			TextView separatorText = new TextView(getContext());
			separatorText.setId(IDUtils.getNewID());
			LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params4.addRule(RelativeLayout.RIGHT_OF, changeEdition.getId());
			params4.addRule(RelativeLayout.ALIGN_TOP, changeEdition.getId());
			params4.leftMargin = 10;

			separatorText.setText(" | ");
			separatorText.setGravity(Gravity.LEFT);
			separatorText.setTextSize(16);
			separatorText.setTextColor(Color.parseColor(databaseInstance.getSetting("changeEditionColorLabel").toString().replaceAll("0x", "#")));
			separatorText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeEditionClick(v);
				}
			});

			buttonsHolder.addView(separatorText, params4);

			// Change Edition label
			TextView changeEditionText = new TextView(getContext());
			changeEditionText.setId(IDUtils.getNewID());
			LayoutParams params5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params5.addRule(RelativeLayout.RIGHT_OF, separatorText.getId());
			params5.addRule(RelativeLayout.CENTER_VERTICAL);
			params5.leftMargin = 10;

			changeEditionText.setText(databaseInstance.getSetting("changeEditionText").toString() + "  ");
			changeEditionText.setGravity(Gravity.LEFT);
			changeEditionText.setTextSize(18);
			changeEditionText.setTypeface(VNPApplication.getInstance().getFont());
			changeEditionText.setTextColor(Color.parseColor(databaseInstance.getSetting("changeEditionColorLabel").toString().replaceAll("0x", "#")));
			changeEditionText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeEditionClick(v);
				}
			});

			buttonsHolder.addView(changeEditionText, params5);

			// INVISIBLE rather than GONE, so the hidden bar still takes up its place in the
			// layout.
			if (changeEditionVisible == false)
				buttonsHolder.setVisibility(View.INVISIBLE);
		}
		// END Change Edition

		params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// With the bar on top, tablets put it just below the header while phones keep it at the
		// bottom with a raw 20px margin; otherwise it sits at the bottom, 20dp up on phones and
		// 100dp up on tablets.
		if (databaseInstance.changeEditionLayoutOnTop()) {
			if (DeviceInfo.isTablet()) {
				params2.addRule(RelativeLayout.BELOW, headerContainer.getId());
			} else {
				params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params2.bottomMargin = 20;
			}
		} else {
			params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			int bottomMargin = 20;
			if (DeviceInfo.isTablet())
				bottomMargin = 100;

			params2.bottomMargin = UnitUtils.dpToPX(bottomMargin);
		}

		addView(buttonsHolder, params2);

		/**
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 * bottom buttons to change layout between one edition view and the other
		 * ---------------------------------------------------------------------------------------
		 * ---------------------------------------------------------------------------------------
		 */
		if (databaseInstance.getSetting("layoutCanChange") != null) {
			// Only the exact string "true" enables the buttons; any other value, or a missing
			// setting, skips them.
			if (databaseInstance.getSetting("layoutCanChange").toString().equals("true")) {
				RelativeLayout layoutChangeContainer = new RelativeLayout(getContext());

				gridView = new ImageView(getContext());
				gridView.setId(IDUtils.getNewID());
				// ImageView.setAlpha(int) takes 0 to 255, so 80 draws the grid icon at about a
				// third of full opacity.
				gridView.setAlpha(80);				

				ContentRequest request1 = new ContentRequest();
				request1.url = (String) databaseInstance.getSetting("layoutButtonGrid");
				request1.mime = MIME.IMAGE;
				request1.cache = CacheStates.CACHE;
				// FileSystemStates.SAVE asks ContentCenter to store the image on disk as well as
				// in the cache.
				request1.save = FileSystemStates.SAVE;

				gridViewBmp = (Bitmap) ContentCenter.getInstance().newRequest(request1);

				gridView.setImageBitmap(gridViewBmp);

				LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params3.rightMargin = 10;
				params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutChangeContainer.addView(gridView, params3);			


				singleView = new ImageView(getContext());
				singleView.setId(IDUtils.getNewID());
				// switchLayout runs synchronously between show and dismiss, so the dialog is
				// visible only while the switch happens.
				singleView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						progress = new ProgressDialog(UniversalGetter.getContext());
						progress.setMessage((String) VNPDatabaseCenter.getInstance().getSetting("strCaricamento"));
						progress.show();
						parent.switchLayout(3);
						progress.dismiss();
					}
				});

				ContentRequest request2 = new ContentRequest();
				request2.url = (String) databaseInstance.getSetting("layoutButtonBig");
				request2.mime = MIME.IMAGE;
				request2.cache = CacheStates.CACHE;
				request2.save = FileSystemStates.SAVE;

				singleViewBmp = (Bitmap) ContentCenter.getInstance().newRequest(request2);

				singleView.setImageBitmap(singleViewBmp);

				LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Placed left of the grid icon, so the two buttons sit side by side at the right
				// edge of their container.
				params4.addRule(RelativeLayout.LEFT_OF, gridView.getId());
				layoutChangeContainer.addView(singleView, params4);


				params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

				// With the bar on top, the buttons go right-aligned just below the header;
				// otherwise they sit at the bottom right, 20dp up on phones and 80dp up on
				// tablets.
				if (databaseInstance.changeEditionLayoutOnTop()) {
					params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params2.addRule(RelativeLayout.BELOW, headerContainer.getId());
				} else {
					int bottomMargin = 20;
					if (DeviceInfo.isTablet())
						bottomMargin = 80;

					params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params2.bottomMargin = UnitUtils.dpToPX(bottomMargin);
				}
				addView(layoutChangeContainer, params2);
			}
		}
	}

	/**
	 * Builds a list dialog of headings and, on a tap, makes the picked one current, saves it in
	 * the session and reloads the carousel.
	 */
	protected void changeEditionClick(View v) {				

		Edizione temp = null;
		// The first edition of the selected page. temp stays null before any editions are loaded
		// or while no page is selected (a heading with no editions). The selection then falls
		// back to the plain heading list below.
		if (edizioniPaged != null && pager != null && pager.getSelectedItemPosition() >= 0)
			temp = edizioniPaged.get(pager.getSelectedItemPosition()).get(0);
		final Edizione edizione = temp;

		// The labels come from the edition's own sections when it lists them, else from
		// getTestate, so the tapped index below is applied to the list that was shown.
		List<Testata> testate = VNPDatabaseCenter.getInstance().getTestate();
		// Default labels, in getTestate order; they are replaced only when the selected edition's
		// section list parses completely.
		CharSequence[] items = new CharSequence[testate.size()];
		for(int x = 0; x < items.length; x++) {
			items[x] = testate.get(x).getLabel();
		}
		boolean listed = false;
		// sections is assigned to items only after the whole loop succeeds, so a JSONException
		// part way through falls back to the full heading list and leaves listed false.
		if(edizione != null && edizione.getJsonAvailableSections() != null)
		{
			try {
				JSONArray array = new JSONArray(edizione.getJsonAvailableSections());
				CharSequence[] sections = new CharSequence[array.length()];
				for(int x = 0; x < sections.length; x++)
					sections[x] = VNPDatabaseCenter.getInstance().getTestata(Testata.getWrappedTestata(array.getJSONObject(x).getString("dir"))).getLabel();
				items = sections;
				listed = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A final copy is needed for use inside the anonymous listener.
		final boolean sectionsShown = listed;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// "Choose an edition:" is used when strSelectEdition is not set.
		builder.setTitle((String)databaseInstance.getSetting("strSelectEdition", "Choose an edition:"));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// When the edition's sections were shown, the tapped index is applied to that JSON
				// array, not to getTestate.
				if(sectionsShown)
				{
					try {
						// The JSON is parsed again here; if that fails, currentHeading keeps its
						// old value but the session is still written and the carousel still
						// reloaded.
						JSONArray array = new JSONArray(edizione.getJsonAvailableSections());
						currentHeading = VNPDatabaseCenter.getInstance().getTestata(Testata.getWrappedTestata(array.getJSONObject(item).getString("dir")));
						changeEdition.setText(currentHeading.getLabel());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					currentHeading = VNPDatabaseCenter.getInstance().getTestate().get(item);
					//change edition button text
					changeEdition.setText(currentHeading.getLabel());
				}

				// init reads LAST_SECTION_NAME on the next start. LAST_SECTION stores the tapped
				// index within whichever list was shown. commit writes synchronously before the
				// reload.
				Editor editor = UniversalGetter.getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE).edit();
				editor.putString("LAST_SECTION_NAME", currentHeading.getDirectory());
				editor.putInt("LAST_SECTION", item);
				editor.commit();							

				// Reloads the carousel for the new currentHeading.
				loadCurrentHeading();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void unload() {
		removeAllViews();
		if (RSSHome != null)
			RSSHome.destroy();

		ContentCenter.getInstance().release(backgroundBmp);
		ContentCenter.getInstance().release(logoEditoreBmp);
		ContentCenter.getInstance().release(changeEditionBmp);
		ContentCenter.getInstance().release(singleViewBmp);
		ContentCenter.getInstance().release(gridViewBmp);		
	}

	/**
	 * --------------------------------------------------------------------------------------------
	 * --------------------------------------------------------------------------------------------
	 * Gallery Setup
	 * --------------------------------------------------------------------------------------------
	 * --------------------------------------------------------------------------------------------
	 */
	@Override
	protected void reloadCarousel() {
		// Split the editions into pages of four
		edizioniPaged = new ArrayList <ArrayList <Edizione>>();
		ArrayList <Edizione> edizioniPage = null;
		// Starts a new page whenever i is a multiple of four and stores the previous one. With 10
		// editions, pages start at i = 0, 4 and 8, giving [0-3], [4-7] and [8, 9].
		for (int i = 0; i < edizioni.size(); i++) {
			if (i % 4 == 0) {
				if (edizioniPage != null)
					edizioniPaged.add(edizioniPage);
				edizioniPage = new ArrayList <Edizione>();
			}

			edizioniPage.add(edizioni.get(i));
		}

		// Adds the last, possibly partial, page. With no editions the loop never runs, so
		// edizioniPaged stays empty and the gallery has no pages.
		if (edizioniPage != null && edizioniPage.size() > 0)
			edizioniPaged.add(edizioniPage);


		// A new adapter is built on every reload, so the gallery shows only the pages just
		// computed.
		adapter = new ListObjectAdapter <ArrayList <Edizione>> (UniversalGetter.getContext(), this, edizioniPaged);
		pager.setAdapter(adapter);
		// Closes the loading dialog that init opened.
		if (progress != null)
			progress.dismiss();
	}	

	/**
	 * --------------------------------------------------------------------------------------------
	 * --------------------------------------------------------------------------------------------
	 * Force the preferred orientation for this layout
	 * --------------------------------------------------------------------------------------------
	 * --------------------------------------------------------------------------------------------
	 */
	private void forceOrientation() {
		// Locks the activity to portrait unless DeviceUtils.isTabletDevice3dot0 returns true;
		// otherwise the orientation is left as it is.
		if (!DeviceUtils.isTabletDevice3dot0())
			UniversalGetter.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void initView(int position, View itemView, ArrayList<Edizione> item) {		
		RelativeLayout paged = new RelativeLayout(getContext());

		View page0 = null;
		// Pages built by reloadCarousel always hold at least one edition, so page0 is set before
		// the later slots use its id in their rules.
		if (item.size() > 0) {
			page0 = new Layout3Page(UniversalGetter.getContext(), item.get(0));
			page0.setId(IDUtils.getNewID());

			// Every slot is half the screen width by half the gallery height; for a 800px-wide
			// screen and a 1000px gallery each slot is 400x500.
			LayoutParams params = new LayoutParams(
					DeviceUtils.getWidth() / 2,
					pager.getHeight() / 2);
			paged.addView(page0, params);
		}

		View page1;
		if (item.size() > 1) {
			page1 = new Layout3Page(UniversalGetter.getContext(), item.get(1));
			page1.setId(IDUtils.getNewID());

			LayoutParams params = new LayoutParams(
					DeviceUtils.getWidth() / 2,
					pager.getHeight() / 2);
			params.addRule(RelativeLayout.RIGHT_OF, page0.getId());
			paged.addView(page1, params);
		} else {
			// An empty LinearLayout fills a missing slot so that its id still anchors the BELOW
			// and RIGHT_OF rules of later slots and the grid keeps its shape.
			page1 = new LinearLayout(UniversalGetter.getContext());
			page1.setId(IDUtils.getNewID());

			LayoutParams params = new LayoutParams(
					DeviceUtils.getWidth() / 2,
					pager.getHeight() / 2);
			params.addRule(RelativeLayout.RIGHT_OF, page0.getId());
			paged.addView(page1, params);
		}

		View page2;
		if (item.size() > 2) {
			page2 = new Layout3Page(UniversalGetter.getContext(), item.get(2));
			page2.setId(IDUtils.getNewID());

			LayoutParams params = new LayoutParams(
					DeviceUtils.getWidth() / 2,
					pager.getHeight() / 2);
			params.addRule(RelativeLayout.BELOW, page0.getId());
			paged.addView(page2, params);
		} else {
			page2 = new LinearLayout(UniversalGetter.getContext());
			page2.setId(IDUtils.getNewID());

			LayoutParams params = new LayoutParams(
					DeviceUtils.getWidth() / 2,
					pager.getHeight() / 2);
			params.addRule(RelativeLayout.BELOW, page0.getId());
			paged.addView(page2, params);
		}

		if (item.size() > 3) {
			View page3 = new Layout3Page(UniversalGetter.getContext(), item.get(3));
			page3.setId(IDUtils.getNewID());

			LayoutParams params = new LayoutParams(
					DeviceUtils.getWidth() / 2,
					pager.getHeight() / 2);
			// Needs both rules: RIGHT_OF places it in the right column and BELOW places it in the
			// bottom row.
			params.addRule(RelativeLayout.RIGHT_OF, page2.getId());
			params.addRule(RelativeLayout.BELOW, page1.getId());			
			paged.addView(page3, params);
		} else {
			View page3 = new LinearLayout(UniversalGetter.getContext());
			page3.setId(IDUtils.getNewID());

			LayoutParams params = new LayoutParams(
					DeviceUtils.getWidth() / 2,
					pager.getHeight() / 2);
			params.addRule(RelativeLayout.RIGHT_OF, page2.getId());
			params.addRule(RelativeLayout.BELOW, page1.getId());			
			paged.addView(page3, params);
		}
		((ViewGroup) itemView).addView(paged);
	}
}
