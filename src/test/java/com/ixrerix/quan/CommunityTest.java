/*
 * Exercises the parents' community against the test Server. It covers posting a story with
 * described photos and a typed place, the checks a new post must pass, and paging the story list
 * down and back to the top. It also covers a story's detail with view counts, likes, reports,
 * comment pages, new comments and sharing. Server data is set up with Server.post, screens are
 * built under Robolectric, and activity results are handed back by hand with receiveResult.
 * MainActivity.FLAG is static state shared by the screens; in these tests, false makes posting and
 * commenting ask for the parent-and-child photo.
 */
package com.ixrerix.quan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbeno.ixrerix.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixrerix.Host;
import com.ixrerix.Server;
import com.ixrerix.calendar.MyMoneyActivity;
import com.ixrerix.main.MainActivity;
import com.ixrerix.utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	/** A parent with the parent-and-child photo, signed in. */
	static String parentWithPhoto() throws Exception {
		// Records the photo on the server through appUser/modify with type 3 and sets FLAG so the
		// screens treat the photo as present; the new family's id is returned.
		String userId = Server.newFamily(4);
		Server.post("appUser/modify", new JSONObject().put("userId", userId).put("type", 3).put("str", "pc.jpg"));
		MainActivity.FLAG = true;
		return userId;
	}

	/** Posts through the server as another parent; answers the new post's id. */
	static void postAs(String userId, String title) throws Exception {
		// The reply is discarded, and tests read the new post's id from page 1 of appBabyNews/list
		// instead. Tags and photo names are joined with <> and end with it, two of each here.
		Server.post("appBabyNews/add", new JSONObject().put("userId", userId).put("title", title)
				.put("content", "今天宝宝自己收拾了玩具，很棒").put("str", "玩具<>书架<>").put("uri", "a.jpg<>b.jpg<>")
				.put("address", "上海").put("lat", "31.2").put("lng", "121.5"));
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static int rows(HuMaQuanActivity list) {
		// The pull-to-refresh list adds a header row and a footer row to the ListView's adapter,
		// so 2 is subtracted; by the same offset, item position 1 is the first post.
		return ((ListView) ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView()).getAdapter().getCount() - 2;
	}

	@Test
	public void postingNeedsThePhotoThenPostsWithPlaceAndPhotosAndTheListReloads() throws Exception {
		Server.newFamily(4);
		// With FLAG false, sending is answered by the photo dialog, whose positive button opens
		// the wallet screen.
		MainActivity.FLAG = false;
		HuMaQuanActivity list = Robolectric.buildActivity(HuMaQuanActivity.class).setup().get();
		click(list, R.id.send_iv);
		AlertDialog needPhoto = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("添加一张与孩子的合照后才能发布心得", shadowOf(needPhoto).getMessage().toString());
		needPhoto.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(() -> true);
		assertEquals(MyMoneyActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		parentWithPhoto();
		final HuMaQuanActivity quan = Robolectric.buildActivity(HuMaQuanActivity.class).setup().get();
		click(quan, R.id.send_iv);
		// The post screen is started for a result, and that result is later passed back to the
		// list by hand.
		Intent newPost = shadowOf(quan).getNextStartedActivityForResult().intent;
		final FaBaoLiaoActivity post = Robolectric.buildActivity(FaBaoLiaoActivity.class, newPost).setup().get();
		((EditText) post.findViewById(R.id.input_biaoti_et)).setText("宝宝学会叠衣服");
		((EditText) post.findViewById(R.id.input_content_et)).setText("每天晚上自己叠好第二天的衣服");
		for (int i = 0; i < 2; i++) {
			click(post, R.id.pick_pic_iv);
			Host.pickAndCrop(post);
		}
		ViewGroup pictures = post.findViewById(R.id.multi_upload_pic_ll);
		assertEquals(2, pictures.getChildCount());
		((EditText) pictures.getChildAt(0).findViewById(R.id.input_miaoshu_et)).setText("衣柜");
		((EditText) pictures.getChildAt(1).findViewById(R.id.input_miaoshu_et)).setText("叠好的衣服");

		// The place picker returns what was typed when Done is pressed, and receiveResult delivers
		// it to the post screen.
		click(post, R.id.location_tv);
		Intent placeRequest = shadowOf(post).getNextStartedActivityForResult().intent;
		FaBaoLiaoLocListActivity places = Robolectric.buildActivity(FaBaoLiaoLocListActivity.class, placeRequest).setup().get();
		EditText typed = places.findViewById(R.id.my_location_et);
		typed.setText("人民公园");
		typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(places.isFinishing());
		shadowOf(post).receiveResult(placeRequest, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals("人民公园", ((TextView) post.findViewById(R.id.location_tv)).getText().toString());

		click(post, R.id.send_baoliao_bt);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitUntil(post::isFinishing);
		// The reward toast has a custom view, so 10 is read from its money label.
		assertEquals("10", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.pay_pop_money_tv)).getText().toString());
		shadowOf(quan).receiveResult(newPost, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		Host.waitUntil(() -> rows(quan) > 0);
		// The newest post comes first on page 1; the picture descriptions are stored in picking
		// order, joined by <> with a trailing one.
		JSONObject newest = Server.post("appBabyNews/list", new JSONObject().put("currPage", 1)).getJSONArray("list").getJSONObject(0);
		assertEquals("宝宝学会叠衣服", newest.getString("title"));
		assertEquals("人民公园", newest.getString("address"));
		assertEquals("衣柜<>叠好的衣服<>", newest.getString("imgTag"));
	}

	@Test
	public void aNewPostIsCheckedBeforeAnythingIsSent() throws Exception {
		parentWithPhoto();
		FaBaoLiaoActivity post = Robolectric.buildActivity(FaBaoLiaoActivity.class).setup().get();
		EditText title = post.findViewById(R.id.input_biaoti_et);
		EditText content = post.findViewById(R.id.input_content_et);
		// Each step fixes the previous complaint so the next check is reached: a title under 5
		// characters, then content under 10, then fewer than two photos.
		String[][] steps = { { "四个字的", "", "标题至少填写5个字" }, { "五个字标题", "九个字的内容而已", "内容至少填写10个字" },
				{ "五个字标题", "十个字的内容刚刚好的", "至少上传两张图片" } };
		for (String[] step : steps) {
			title.setText(step[0]);
			content.setText(step[1]);
			click(post, R.id.send_baoliao_bt);
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		for (int i = 0; i < 2; i++) {
			click(post, R.id.pick_pic_iv);
			Host.pickAndCrop(post);
		}
		click(post, R.id.send_baoliao_bt);
		assertEquals("图片描述不能为空", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 2; i++) {
			click(post, R.id.pick_pic_iv);
			Host.pickAndCrop(post);
		}
		// This is the fifth pick after four photos, so the click is refused and no picker runs.
		click(post, R.id.pick_pic_iv);
		assertEquals("最多上传4张照片", ShadowToast.getTextOfLatestToast());
		// The counter shows the ten-character content from the last step against the 800 limit.
		assertEquals("10/800", ((TextView) post.findViewById(R.id.left_content_text_size_tv)).getText().toString());
	}

	@Test
	public void listPagesDownRefreshesFromTheTopAndOpensAPost() throws Exception {
		String other = parentWithPhoto();
		// Posting 10 * before + 2 more stories makes more pages than existed before, at 10 rows a
		// page; for example, before = 1 posts 12.
		int before = Server.post("appBabyNews/list", new JSONObject().put("currPage", 1)).getInt("totalPages");
		for (int i = 0; i < 10 * before + 2; i++) {
			postAs(other, "第" + i + "篇心得标题");
		}
		final HuMaQuanActivity quan = Robolectric.buildActivity(HuMaQuanActivity.class).setup().get();
		final PullToRefreshListView pull = quan.findViewById(R.id.pull_refresh_list);
		Host.waitUntil(() -> rows(quan) == 10);
		for (int page = 2; !"已经最后一页啦".equals(ShadowToast.getTextOfLatestToast()); page++) {
			final int shown = rows(quan);
			// mCurrentMode is a private field of the library; setting it by reflection picks
			// whether the pull loads the next page or refreshes from the top.
			ReflectionHelpers.setField(pull, "mCurrentMode", PullToRefreshBase.Mode.PULL_FROM_END);
			Host.pull(pull);
			Host.waitUntil(() -> rows(quan) > shown || "已经最后一页啦".equals(ShadowToast.getTextOfLatestToast()));
			// Caps the loop so a list that never reports its last page fails instead of spinning.
			assertTrue(page < 50);
		}
		ReflectionHelpers.setField(pull, "mCurrentMode", PullToRefreshBase.Mode.PULL_FROM_START);
		Host.pull(pull);
		Host.waitUntil(() -> rows(quan) == 10);
		shadowOf(pull.getRefreshableView()).performItemClick(1);
		Intent detail = shadowOf(quan).getNextStartedActivity();
		assertEquals(BaoLiaoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Stories are numbered from 0, so the last one posted is number 10 * before + 1; it is the
		// newest and sits first after the refresh.
		assertEquals("第" + (10 * before + 1) + "篇心得标题", detail.getStringExtra("title"));
	}

	@Test
	public void detailCountsTheViewLikesReportsCommentsPagesAndShares() throws Exception {
		String writer = parentWithPhoto();
		postAs(writer, "宝宝学会叠衣服了");
		final String id = Server.post("appBabyNews/list", new JSONObject().put("currPage", 1)).getJSONArray("list").getJSONObject(0).getString("id");
		// Eleven comments fill one page of 10 plus one more, so the second page holds a single
		// comment.
		for (int i = 0; i < 11; i++) {
			Server.post("appBabyNews/addComment", new JSONObject().put("userId", writer).put("id", id).put("content", "评论" + i));
		}
		parentWithPhoto();
		final BaoLiaoDetailActivity detail = Robolectric.buildActivity(BaoLiaoDetailActivity.class,
				new Intent().putExtra("baoLiaoId", id).putExtra("userId", writer)).setup().get();
		final TextView likes = detail.findViewById(R.id.zan_tv);
		final ViewGroup comments = detail.findViewById(R.id.multi_comments_ll);
		Host.waitUntil(() -> ((TextView) detail.findViewById(R.id.title_tv)).getText().toString().equals("宝宝学会叠衣服了") && comments.getChildCount() == 10);
		// Opening the detail is expected to raise the story's clickNum on the server to 1.
		Host.waitUntil(() -> Server.post("appBabyNews/list", new JSONObject().put("currPage", 1)).getJSONArray("list").getJSONObject(0).getInt("clickNum") == 1);

		likes.performClick();
		Host.waitUntil(() -> likes.getText().toString().equals("1"));
		likes.performClick();
		Host.waitUntil(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, R.id.jubao_iv);
		click(detail, R.id.jubao_iv);
		Host.waitUntil(() -> "您已经举报过了".equals(ShadowToast.getTextOfLatestToast()));

		// The first pull loads the eleventh comment, and the second one finds no more pages.
		Host.pull(detail.findViewById(R.id.scrollpullrefreshview));
		Host.waitUntil(() -> comments.getChildCount() == 11);
		Host.pull(detail.findViewById(R.id.scrollpullrefreshview));
		assertEquals("已经最后一页了", ShadowToast.getTextOfLatestToast());

		click(detail, R.id.pinglun_iv);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.fabu_rl).getVisibility());
		click(detail, R.id.fabu_iv);
		assertEquals("请输入需要评论的内容", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.input_pinglun_et)).setText("学习了");
		click(detail, R.id.fabu_iv);
		Host.waitUntil(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The 11 earlier comments plus the new one give 12; the list goes back to its first 10,
		// now headed by the new comment.
		Host.waitUntil(() -> ((TextView) detail.findViewById(R.id.comment_size_tv)).getText().toString().equals("12条评论"));
		assertEquals(10, comments.getChildCount());
		assertEquals("学习了", ((TextView) comments.getChildAt(0).findViewById(R.id.comments_tv)).getText().toString());

		click(detail, R.id.share_iv);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		// The link carries the signed-in user id from SharedPrefer as i and the story id as id.
		assertTrue(text, text.endsWith(Constants.URL + "appShare/babyNews?from=m&i=" + com.ixrerix.utils.SharedPrefer.getUserId() + "&id=" + id));

		MainActivity.FLAG = false;
		click(detail, R.id.pinglun_iv);
		assertEquals("添加一张与孩子的合照后才能发布评论", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a like whose answer comes after the screen is left
		parentWithPhoto();
		final ActivityController<BaoLiaoDetailActivity> left = Robolectric.buildActivity(BaoLiaoDetailActivity.class,
				new Intent().putExtra("baoLiaoId", id).putExtra("userId", writer)).setup();
		final TextView leftLikes = left.get().findViewById(R.id.zan_tv);
		Host.waitUntil(() -> leftLikes.getText().toString().equals("1"));
		// The like is sent and the screen destroyed at once; the label, kept from before, must
		// still move from 1 to 2 when the answer arrives.
		leftLikes.performClick();
		left.pause().stop().destroy();
		Host.waitUntil(() -> leftLikes.getText().toString().equals("2"));
	}
}
