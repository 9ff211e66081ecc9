package com.ixrerix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** What the host does for the tests: lets time pass, and answers the album and crop screens. */
public final class Host {
	private Host() {
	}

	/**
	 * Runs the main looper until the condition holds (network answers come on worker threads),
	 * its clock keeping pace with the real one.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of a row of a wallet's coin list. */
	public static String coinRowText(Activity screen, int listId, int row) {
		ListView list = screen.findViewById(listId);
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.coin_info_tv)).getText().toString();
	}

	/** Lets that much real time pass on the main looper (the app's timers are real-time). */
	public static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The user's pull past the list's end (or top): what the widget calls when the pull is released. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void pull(PullToRefreshBase view) {
		((PullToRefreshBase.OnRefreshListener) ReflectionHelpers.getField(view, "mOnRefreshListener")).onRefresh(view);
	}

	/** Writes a real small image file (a PNG from the JDK's encoder). */
	public static File picture(File file) throws IOException {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0x2196F3);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Answers the album pick the activity started, then the crop screen that follows. */
	public static void pickAndCrop(Activity activity) throws IOException {
		Intent pick = shadowOf(activity).getNextStartedActivity();
		Uri picked = Uri.fromFile(picture(File.createTempFile("album", ".png")));
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		if (crop.getComponent() == null || !crop.getComponent().getClassName().contains("Crop")) {
			fail("no crop screen: " + crop);
		}
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
	}
}
