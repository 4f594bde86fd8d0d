package launcher;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (the README's start command: mvn -q test -Dtest=AppLauncher): the API stand-in, the
 * launcher activity under the manifest's application, on to the screen the app ends on; prints that
 * screen's visible texts and writes a PNG of it (-Dlauncher.png=file, default target/launcher/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppHost host = AppHost.launch();
		// Null when every activity has finished.
		Activity screen = host.top();
		System.out.println("== screen: " + (screen == null ? "none" : screen.getClass().getName()));
		for (String text : host.texts())
			System.out.println(text);
		File png = host.png(new File(System.getProperty("launcher.png", "target/launcher/screen.png")));
		System.out.println("== png: " + png.getAbsolutePath());
		// Ends the activities and the app's background tasks and closes the server, so none of
		// them run on into the next test.
		host.stop();
	}
}
