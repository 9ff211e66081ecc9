/*
 * Opens the about screen and checks the version label, that tapping the contact copies its number
 * to the clipboard with a toast, and that back finishes the screen.
 */
package com.ixrerix.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.evbeno.ixrerix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsVersionCopiesContactAndGoesBack() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.version_tv)).getText().toString());

		about.findViewById(R.id.qq_group_tv).performClick();
		// The copied text is read back as the first item of the clipboard's primary clip.
		ClipboardManager cm = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制至剪贴板", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.back_iv).performClick();
		assertTrue(about.isFinishing());
	}
}
