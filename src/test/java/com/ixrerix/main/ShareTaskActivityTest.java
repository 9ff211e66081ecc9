/*
 * Follows sharing a task result. The share button refuses an unfinished task. After a quick finish
 * it asks for a photo, uploads it and starts the card screen with the task id, class name and
 * uploaded picture URL. The card screen then starts a share chooser whose link names an uploaded
 * card that the local file server answers. When the picture can't be loaded or the card can't be
 * saved, the card screen ends with a toast and a closed dialog.
 */
package com.ixrerix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evbeno.ixrerix.R;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.ixrerix.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ShareTaskActivityTest {

	/**
	 * Used to check that once a photo exists, a reopened task goes straight to the card screen.
	 */
	private static Intent shareFrom(DoTaskActivity task) {
		task.findViewById(R.id.share_iv).performClick();
		return shadowOf(task).getNextStartedActivity();
	}

	@Test
	public void shareNeedsADoneTaskThenAPhotoAndSharesTheUploadedCard() throws Exception {
		String userId = Server.newFamily(4);
		DoTaskActivity task = DoTaskActivityTest.open("2");
		task.findViewById(R.id.share_iv).performClick();
		assertEquals("您还未完成今天的任务，请先完成再分享", ShadowToast.getTextOfLatestToast());

		Server.quickFinish(userId, 2);
		final DoTaskActivity done = DoTaskActivityTest.open("2");
		done.findViewById(R.id.share_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.pickAndCrop(done);
		// A one-element array lets the polled lambda hand the popped intent out, since a lambda
		// can't assign a local variable.
		final Intent[] started = new Intent[1];
		Host.waitUntil(() -> (started[0] = shadowOf(done).getNextStartedActivity()) != null);
		Intent share = started[0];
		assertEquals(ShareTaskActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("2", share.getStringExtra("taskId"));
		assertEquals("中班", share.getStringExtra("banJi"));
		assertTrue(share.getStringExtra("tuyaUrl").startsWith("http://127.0.0.1:"));

		assertEquals(ShareTaskActivity.class.getName(),
				shareFrom(DoTaskActivityTest.open("2")).getComponent().getClassName());

		final ShareTaskActivity card = Robolectric.buildActivity(ShareTaskActivity.class, share).setup().get();
		assertEquals("完成科目：收拾玩具", ((android.widget.TextView) card.findViewById(R.id.task_name_tv)).getText().toString());
		Host.waitUntil(() -> (started[0] = shadowOf(card).getNextStartedActivity()) != null);
		String text = started[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// The text must hold Constants.URL followed by the baby share path with this user id and a
		// uri; group 1 captures the uri up to the first whitespace.
		Matcher link = Pattern.compile(Pattern.quote(Constants.URL + "appShare/baby?from=a&userId=" + userId + "&uri=") + "(\\S+)").matcher(text);
		assertTrue(text, link.find());
		// Swaps everything after files/ in the picture URL for the captured uri, so
		// .../files/a.jpg with uri b.jpg becomes .../files/b.jpg, which must answer 200.
		HttpURLConnection snapshot = (HttpURLConnection) new URL(share.getStringExtra("tuyaUrl")
				.replaceFirst("files/.*", "files/" + link.group(1))).openConnection();
		assertEquals(200, snapshot.getResponseCode());

		// the picture does not load: the wait ends with a message
		Robolectric.buildActivity(ShareTaskActivity.class, new Intent(share).putExtra("tuyaUrl", share.getStringExtra("tuyaUrl") + ".gone")).setup();
		Host.waitUntil(() -> "你的网络不给力噢".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the card cannot be saved: nothing is uploaded or shared
		File folder = new File(Constants.SaveAppFilePath);
		// Moving the save folder away makes saving fail, and renameTo returning true shows that
		// the folder existed.
		assertTrue(folder.renameTo(new File(folder.getPath() + ".moved")));
		final ShareTaskActivity unsaved = Robolectric.buildActivity(ShareTaskActivity.class, share).setup().get();
		Host.waitUntil(() -> "未找到存储卡，无法存储照片！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(unsaved).getNextStartedActivity());
	}
}
