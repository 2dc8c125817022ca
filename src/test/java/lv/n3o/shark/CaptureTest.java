/*
 * Checks SharkMain's capture screen under Robolectric. Each test launches it with tcpdump
 * parameters, taps Start and writes a 42-byte dump at the path the activity reports. It then
 * checks the status, size and log text, the logged root commands, and Open's view intent or error
 * toast. The shared fields are set by start, which every test calls before the @After cleanup uses
 * them.
 */
package lv.n3o.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	SharkMain shark;
	File dump;

	// Launches, types the parameters and taps Start; the dump stands for the one tcpdump writes on the phone.
	void start(String parameters) throws IOException {
		shark = Robolectric.buildActivity(SharkMain.class).setup().get();
		shark.param.setText(parameters);
		shark.start.performClick();
		dump = new File("/sdcard/" + shark.file);
		dump.getParentFile().mkdirs();
		// Forty-two zero bytes, so a size check expects "Size: 42 bytes".
		Files.write(dump.toPath(), new byte[42]);
	}

	@After
	public void stopAndRemoveDump(){
		shark.stop.performClick();
		dump.delete();
		// A directory delete only succeeds when the directory is empty, so /sdcard is removed only
		// if nothing else is left in it.
		new File("/sdcard").delete();
	}

	void pollAfter(long millis) throws InterruptedException {
		Thread.sleep(millis);
		// Sleeps in real time, then runs the tasks waiting on the main looper so the views are
		// updated before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheRunningCaptureAndStopItsSize() throws Exception {
		start("-n -c 7 port 53");
		assertEquals("Status: Running", shark.status.getText().toString());
		assertTrue(shark.filename.getText().toString().matches("Filename: /sdcard/shark_dump_\\d+\\.pcap"));
		// Before Stop the size reads undefined, even though the dump already exists.
		assertEquals("Size: undefined", shark.filesize.getText().toString());
		assertEquals("Log:\nStarted", shark.tlog.getText().toString());
		shark.stop.performClick();
		assertEquals("Status: Stopped", shark.status.getText().toString());
		assertEquals("Size: 42 bytes", shark.filesize.getText().toString());
	}

	@Test
	public void pollShowsTheDumpSizeAndWhatTheRootShellGot() throws Exception {
		start("-n -c 7 port 53");
		pollAfter(6000);
		assertEquals("Size: 42 bytes", shark.filesize.getText().toString());
		// Start's root command makes the installed tcpdump executable, then runs it writing to the
		// same /sdcard file with the typed parameters appended.
		assertTrue(shark.tlog.getText().toString().contains("su: chmod 700 /data/data/lv.n3o.shark/files/tcpdump && "
				+ "/data/data/lv.n3o.shark/files/tcpdump -w /sdcard/" + shark.file + " -n -c 7 port 53"));
		shark.stop.performClick();
		pollAfter(6000);
		assertTrue(shark.tlog.getText().toString().contains("su: killall tcpdump"));
	}

	@Test
	public void openViewsTheDumpAsPcap() throws Exception {
		start("-vv -s 0");
		shark.open.performClick();
		Intent view = shadowOf(shark).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file:///sdcard/" + shark.file, view.getDataString());
		assertEquals("application/x-pcap", view.getType());
	}

	@Test
	public void openToastsWhenNoAppViewsPcapOrTheDumpIsMissing() throws Exception {
		// Makes startActivity throw when no activity resolves the intent, as on a phone with no
		// pcap viewer.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start("-vv -s 0");
		shark.open.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Shark error:\nNo Application Available to view pcap files."));
		dump.delete();
		shark.open.performClick();
		// Once the dump is deleted, Open reports the missing file instead, and the toast text must
		// match exactly.
		assertEquals("Shark error:\nFile " + shark.file + " not found or unavailable.", ShadowToast.getTextOfLatestToast());
	}
}
