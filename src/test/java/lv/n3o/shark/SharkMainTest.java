/*
 * Checks what SharkMain does at launch: it shows default tcpdump parameters, copies the raw
 * tcpdump resource byte for byte into its files directory, and restores typed parameters on the
 * next launch.
 */
package lv.n3o.shark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SharkMainTest {

	@Test
	public void launchShowsDefaultParametersAndInstallsTcpdump() throws Exception {
		SharkMain shark = Robolectric.buildActivity(SharkMain.class).setup().get();
		assertEquals("-vv -s 0", shark.param.getText().toString());
		InputStream is = shark.getResources().openRawResource(R.raw.tcpdump);
		// Compares the whole installed file with the resource, so a partial copy fails.
		assertArrayEquals(is.readAllBytes(), Files.readAllBytes(new File(shark.getFilesDir(), "tcpdump").toPath()));
	}

	@Test
	public void typedParametersShowOnTheNextLaunch(){
		ActivityController<SharkMain> first = Robolectric.buildActivity(SharkMain.class).setup();
		first.get().param.setText("-n port 53");
		// The first activity is paused and stopped before the second is built, so the typed text
		// has to be saved by then.
		first.pause().stop();
		SharkMain next = Robolectric.buildActivity(SharkMain.class).setup().get();
		assertEquals("-n port 53", next.param.getText().toString());
	}
}
