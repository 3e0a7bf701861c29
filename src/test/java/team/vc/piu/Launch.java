package team.vc.piu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import GUI.CarouselThumb;
import GUI.NavigationButton;
import GUI.Tab;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
		List<View> found = new ArrayList<View>();
		TestSupport.await(() -> { found.clear(); collect(root, ImageView.class, found); return found.stream().allMatch(v -> ((ImageView) v).getDrawable() != null); });
		Thread.sleep(500);
		TestSupport.await(() -> true);
		found.clear();
		collect(root, View.class, found);
		StringBuilder tabs = new StringBuilder(), open = new StringBuilder(), editions = new StringBuilder();
		for (View v : found) {
			if (v instanceof NavigationButton)
				tabs.append(v.getTag()).append(v.getBackground() != null ? "* " : " ");
			if (v instanceof Tab)
				open.append(v.getClass().getSimpleName()).append(' ');
			if (v instanceof TextView && v.getParent().getParent() instanceof CarouselThumb)
				editions.append(((TextView) v).getText().toString().trim()).append(" | ");
		}
		System.out.println("Tabs (* = active): " + tabs);
		System.out.println("Open tab: " + open);
		System.out.println("Editions shown: " + editions);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/launch.png");
	}

	private static void collect(View v, Class<?> type, List<View> found) {
		if (type.isInstance(v))
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}
}
