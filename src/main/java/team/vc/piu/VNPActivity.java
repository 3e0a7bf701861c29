/*
 * onCreate prepares shared state before anything else: it registers this activity with
 * UniversalGetter, opens the database and tells FilesystemManager where local drawables live, then
 * launches Updater for a result. onActivityResult builds the screen only on RESULT_OK;
 * RESULT_GENERIC_FAIL closes the activity with a toast, and any other result leaves it empty.
 */
package team.vc.piu;

import Configs.ConfigsWithDefaults;

import GUI.NavigationBar;

import GarleNo.VNPDatabaseCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import garriRel.ContentCenter.FilesystemManager;
import garriRel.Helper.UniversalGetter;
import garriRel.Utils.IDUtils;
import garriRel.Utils.UnitUtils;

import team.vc.piu.GUI.Updater;

/**
 * Launcher: runs the Updater, then shows the tabs above the NavigationBar.
 */
public class VNPActivity extends Activity {

	private static final int REQUEST_UPDATE = 1;

	/**
	 * Static so other screens reach the bar through getNavigationBar; it stays null until an
	 * update succeeds and is replaced on each success.
	 */
	private static NavigationBar navigationBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UniversalGetter.setInstancer(this);
		// The database is opened before ContentCenter, so its tables are made with the others.
		VNPDatabaseCenter.getInstance();
		FilesystemManager.getInstance().setLocalDrawableClass(R.drawable.class);
		startActivityForResult(new Intent(this, Updater.class), REQUEST_UPDATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_UPDATE)
			return;

		if (resultCode == RESULT_OK) {
			RelativeLayout root = new RelativeLayout(this);
			RelativeLayout swapper = new RelativeLayout(this);
			navigationBar = new NavigationBar(this, swapper);
			// A generated id lets the ABOVE rule below refer to the bar.
			navigationBar.setId(IDUtils.getNewID());

			// The setting must be stored as a Float for this cast; the dp value becomes pixels,
			// e.g. 50 dp at density 2 is 100 px.
			float height = (Float) VNPDatabaseCenter.getInstance().getSetting(ConfigsWithDefaults.TABBAR_HOME_HEIGHT);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UnitUtils.dpToPX(height));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			root.addView(navigationBar, params);

			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ABOVE, navigationBar.getId());
			root.addView(swapper, params);
			setContentView(root);

			VNPApplication.getInstance().startSendingStatistics();
			VNPApplication.getInstance().checkRegistrationIdForPush();
			VNPApplication.getInstance().showUpdateMessageIfNewVersionAvailable();
		} else if (resultCode == Updater.RESULT_GENERIC_FAIL) {
			Toast.makeText(this, "Aggiornamento fallito", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public static NavigationBar getNavigationBar() {
		return navigationBar;
	}
}
