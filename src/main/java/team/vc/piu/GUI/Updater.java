/*
 * A full-screen splash activity that builds its whole layout in code during onCreate. It hands its
 * progress bar, spinner and label to VersioningCenter, then starts the update. It listens for the
 * update's end and finishes with RESULT_OK on success or RESULT_GENERIC_FAIL on failure. Back
 * presses are swallowed while it runs. onDestroy recycles the header bitmap, releases the splash
 * content and unregisters the listener.
 */
package team.vc.piu.GUI;

import Configs.ConfigsWithDefaults;

import Networking.VersioningCenter;

import GarleNo.VNPDatabaseCenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garriRel.ContentCenter.ContentCenter;
import garriRel.ContentCenter.ContentRequest;
import garriRel.ContentCenter.MIME;
import garriRel.Events.Listeners.UpdateEndedListener;
import garriRel.Events.UpdateFailedEvent;
import garriRel.Events.UpdateSucceededEvent;
import garriRel.Helper.Develop;
import garriRel.Helper.UniversalGetter;
import garriRel.Utils.IDUtils;
import garriRel.Utils.RGBColor;
import garriRel.Utils.UnitUtils;

import team.vc.piu.VNPApplication;

public class Updater extends Activity implements

UpdateEndedListener {

	/**
	 * Contiene il codice di return dell'activityUpdater quando l'aggiornamento
	 * e' fallito.
	 */
	public static final int RESULT_GENERIC_FAIL = 1;

	private ImageView virtualcomLogo = null;
	private ImageView testataLogo = null;
	private DoubleProgress progressBar = null;
	private TextView labelLoading = null;
	private ProgressBar loading = null;
	/**
	 * These static fields are reassigned on every onCreate, so all instances share the latest
	 * value.
	 */
	private static VersioningCenter versioningInstance = null;
	private static VNPDatabaseCenter databaseInstance = null;
	private static ContentCenter contentCenterInstance = null;
	private static RGBColor BGSPLASHSCREEN = null;

	private RelativeLayout container = null;
	private Bitmap testataLogoBmp = null;

	public Updater() {
		super();
		Develop.log(getClass(), "creation");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		container = new RelativeLayout(this);

		setContentView(container);

		versioningInstance = VersioningCenter.getInstance();
		versioningInstance.addUpdateEndedListener(this);

		databaseInstance = VNPDatabaseCenter.getInstance();

		contentCenterInstance = ContentCenter.getInstance();

		try {

			// If the lookup by key gives null, the default setting is used and the splash logo is
			// added. If the lookup or cast throws, the setting is read as text and parsed into an
			// RGBColor.
			BGSPLASHSCREEN = (RGBColor) databaseInstance
					.getSetting(ConfigsWithDefaults.BGSPLASHSCREEN.getKey());

			// Only this branch adds the full-screen splash logo. Because it is added first, the
			// views added later are drawn above it.
			if (BGSPLASHSCREEN == null) {

				BGSPLASHSCREEN = (RGBColor) databaseInstance
						.getSetting(ConfigsWithDefaults.BGSPLASHSCREEN);

				virtualcomLogo = new ImageView(this);

				Bitmap logovirtualcom = (Bitmap) contentCenterInstance
						.newRequest(new ContentRequest("drawable://splash"));

				virtualcomLogo.setImageBitmap(logovirtualcom);

				virtualcomLogo
						.setScaleType(ImageView.ScaleType.CENTER_CROP);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(

				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				container.addView(virtualcomLogo, params);
			}

		} catch (Exception e) {

			BGSPLASHSCREEN = new RGBColor(

			String.valueOf(databaseInstance
					.getSetting(ConfigsWithDefaults.BGSPLASHSCREEN)));

		}

		// The color comes from whichever path ran above: the stored setting, the default setting,
		// or the parsed text fallback.
		container.setBackgroundColor(BGSPLASHSCREEN.getColor());

		Develop.log(getClass(), "INIZIOOOO");

		testataLogo = new ImageView(this);

		// url immagine

		ContentRequest request = new ContentRequest();
		// The header image URL is read from the "Default" setting. When it is null, or the request
		// returns no bitmap, testataLogo is still added to the layout, just without an image.
		request.url = (String) databaseInstance.getSetting("Default");

		if (request.url != null) {

			request.mime = MIME.IMAGE;

			// With NOCACHE, the header image is fetched again on every launch.
			request.cache = ContentRequest.CacheStates.NOCACHE;

			testataLogoBmp = (Bitmap) ContentCenter.getInstance().newRequest(
					request);

			if (testataLogoBmp != null) {

				testataLogo.setImageBitmap(testataLogoBmp);

			}

		}

		testataLogo.setScaleType(ImageView.ScaleType.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		container.addView(testataLogo, params);

		// Passing the horizontal style attribute as defStyle makes a horizontal bar;
		// DoubleProgress's init then replaces its drawable.
		progressBar = new DoubleProgress(this, null,
				android.R.attr.progressBarStyleHorizontal);

		// The bar is 50 px tall and has no placement rules, so it sits at the top left of the
		// layout. Its params must be RelativeLayout params because DoubleProgress casts them when
		// tweening the height.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 50);

		container.addView(progressBar, params1);

		// The spinner starts invisible and gets a generated id so the label can be placed BELOW
		// it.
		loading = new ProgressBar(UniversalGetter.getContext());
		loading.setIndeterminate(true);
		loading.setVisibility(ImageView.INVISIBLE);
		loading.setId(IDUtils.getNewID());
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(loading, params2);

		labelLoading = new TextView(UniversalGetter.getContext());
		labelLoading.setTypeface(VNPApplication.getInstance().getFont());
		labelLoading.setTextSize(18.0f);
		labelLoading.setTextColor(Color.DKGRAY);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.BELOW, loading.getId());
		// 60 dp is converted to pixels so the gap scales with screen density.
		params3.topMargin = UnitUtils.dpToPX(60.0f);
		params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.addView(labelLoading, params3);

		// All three views are handed to VersioningCenter before startUpdate is called.
		versioningInstance.setProgressBar(progressBar);
		versioningInstance.setProgressLoading(loading);
		versioningInstance.setLabelLoading(labelLoading);

		versioningInstance.startUpdate();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes the back key, so the user cannot leave the splash while the
		// update runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onPause() {

		super.onPause();

		Develop.log(getClass(), "onPause");

	}

	@Override
	protected void onStop() {

		super.onStop();

		Develop.log(getClass(), "onStop");

	}

	@Override
	protected void onDestroy() {

		Develop.log(getClass(), "onDestroy");

		// The bitmap is only recycled if the header request returned one.
		if (testataLogoBmp != null)

		{

			testataLogoBmp.recycle();

		}

		// This release is called in every case, including when the splash logo branch was skipped
		// and the splash content was never requested.
		contentCenterInstance.release(new ContentRequest(

		"drawable://splash"));

		// Unregistering stops update-end callbacks from reaching an activity that has been
		// destroyed.
		versioningInstance.removeUpdateEndedListener(this);

		super.onDestroy();

	}

	@Override
	public void onUpdateSucceeded(UpdateSucceededEvent event) {

		Develop.log(getClass(), "Finisco");

		// The result code is delivered to whichever activity started this one for a result.
		setResult(RESULT_OK);

		finish();

	}

	@Override
	public void onUpdateFailed(UpdateFailedEvent event) {

		setResult(Updater.RESULT_GENERIC_FAIL);

		finish();

	}

}
