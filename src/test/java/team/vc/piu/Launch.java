/*
 * Runs the app once and reports its first screen. The singletons and server are reset, VNPActivity
 * is started through its updater, and the test waits until every ImageView holds a drawable. One
 * walk of the view tree then collects the navigation button tags, the open Tab classes and the
 * edition titles under CarouselThumb items for standard output. Finally the decor view is drawn
 * into a bitmap and saved as a PNG.
 */
package team.vc.piu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import GUI.CarouselThumb;
import GUI.NavigationButton;
import GUI.Tab;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -q test -Dtest=Launch): the host's part only. Starts the stand-in server
 * and the app in Robolectric, prints what is on screen and saves target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class Launch {

	@Test
	public void launch() throws Exception {
		TestSupport.reset();
		ActivityController<VNPActivity> main = Robolectric.buildActivity(VNPActivity.class);
		int result = TestSupport.start(main);
		System.out.println("Updater finished: " + (result == android.app.Activity.RESULT_OK ? "RESULT_OK" : "failed (" + result + ")"));
		View root = main.get().getWindow().getDecorView();
		// Images arrive later. await idles the main looper between checks and throws after 60
		// seconds if any ImageView is still without a drawable.
		TestSupport.await(() -> TestSupport.find(root, ImageView.class).stream().allMatch(v -> v.getDrawable() != null));
		// The pause gives background threads time to post their results, and the await that
		// follows idles the looper once to run what they posted.
		Thread.sleep(500);
		TestSupport.await(() -> true);
		StringBuilder tabs = new StringBuilder(), open = new StringBuilder(), editions = new StringBuilder();
		for (View v : TestSupport.find(root, View.class)) {
			if (v instanceof NavigationButton)
				tabs.append(v.getTag()).append(v.getBackground() != null ? "* " : " ");
			if (v instanceof Tab)
				open.append(v.getClass().getSimpleName()).append(' ');
			// The decor view is not a TextView, so every view tested here has a parent. A missing
			// grandparent simply fails instanceof.
			if (v instanceof TextView && v.getParent().getParent() instanceof CarouselThumb)
				editions.append(((TextView) v).getText().toString().trim()).append(" | ");
		}
		System.out.println("Tabs (* = active): " + tabs);
		System.out.println("Open tab: " + open);
		System.out.println("Editions shown: " + editions);
		// The decor size comes from the qualifier: 360dp by 740dp at xhdpi (2x) is 720 by 1480
		// pixels. NATIVE graphics mode makes draw paint real pixels into the bitmap.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and the target directory must already
		// exist there.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}
}
