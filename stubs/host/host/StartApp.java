/*
 * The start launcher (the host's part, under Robolectric): serves the sample data through the servers'
 * stand-in, starts the app's launcher activity, lets its start-up work finish, prints the toolbar title
 * and the drawer entries and writes a picture of the screen to target/screen.png.
 * Run: mvn -B test -Dtest=StartApp -Dmaven.test.redirectTestOutputToFile=false (see README.md).
 */
package host;

import com.zenmemex.cytacare.CytaInfo_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.server.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServers.start(new File("stubs/host/sample-data.json"));
		CytaInfo_MainActivity activity = AppHost.start();
		System.out.println("Toolbar title: " + AppHost.toolbarTitle(activity));
		System.out.println("Drawer entries: " + AppHost.drawerEntries(activity));
		File png = new File("target/screen.png");
		AppHost.screenshot(activity, png);
		System.out.println("Screen: " + png.getAbsolutePath());
		StubServers.stop();
	}
}
