/* Part of the stand-in for the app's server (server.BabyServer): the parents' community posts. */
package server;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class QuanEndpoints {
	static final int PAGE_SIZE = 10;
	static final int POST_COINS = 10;
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** A post, with who liked, reported and commented on it. */
	static final class Post {
		final Map<String, Object> fields = new LinkedHashMap<>();
		final Set<String> likes = new HashSet<>();
		final Set<String> reports = new HashSet<>();
		final List<Map<String, Object>> comments = new ArrayList<>();
		int clicks;
	}

	private QuanEndpoints() {
	}

	static void register(BabyServer server) {
		final List<Post> posts = new ArrayList<>();
		server.register("appBabyNews/list", (request, answer) -> {
			List<Object> newestFirst = new ArrayList<>();
			for (int i = posts.size() - 1; i >= 0; i--) {
				Post post = posts.get(i);
				Map<String, Object> item = new LinkedHashMap<>(post.fields);
				item.put("clickNum", post.clicks);
				item.put("likeNum", post.likes.size());
				item.put("commentNum", post.comments.size());
				newestFirst.add(item);
			}
			page(newestFirst, request, answer);
			answer.put("preUserUri", server.fileUrlPrefix());
		});
		server.register("appBabyNews/add", (request, answer) -> {
			Family family = server.profile(request);
			String[] keys = request.text("uri").split("<>");
			String[] tags = request.text("str").split("<>", -1);
			if (family.parentPhotoKey.isEmpty()) {
				throw new BabyServer.Refusal("添加一张与孩子的合照后才能发布心得");
			}
			if (request.text("title").length() < 5 || request.text("content").length() < 10) {
				throw new BabyServer.Refusal("标题至少5个字，内容至少10个字");
			}
			if (keys.length < 2 || keys.length > 4 || request.text("uri").contains("null")) {
				throw new BabyServer.Refusal("请上传两到四张照片");
			}
			for (int i = 0; i < keys.length; i++) {
				if (i >= tags.length || tags[i].isEmpty()) {
					throw new BabyServer.Refusal("图片描述不能为空");
				}
			}
			Post post = new Post();
			post.fields.put("id", String.valueOf(posts.size() + 1));
			post.fields.put("userId", family.userId);
			post.fields.put("nickName", family.name + "妈妈");
			post.fields.put("photoUri", family.parentPhotoKey);
			post.fields.put("title", request.text("title"));
			post.fields.put("content", request.text("content"));
			post.fields.put("createTime", Family.now().format(MINUTE));
			post.fields.put("address", request.text("address"));
			post.fields.put("lat", request.text("lat"));
			post.fields.put("lng", request.text("lng"));
			post.fields.put("imgUri", request.text("uri"));
			post.fields.put("imgTag", request.text("str"));
			posts.add(post);
			family.parentCoins += POST_COINS;
			family.walletMove(family.parentWallet, "发布心得奖励", POST_COINS, true);
			answer.put("addCoinNum", POST_COINS);
		});
		server.register("appBabyNews/detail", (request, answer) -> {
			Post post = post(posts, request);
			Map<String, Object> info = new LinkedHashMap<>(post.fields);
			info.put("likeNum", post.likes.size());
			answer.put("preUserUri", server.fileUrlPrefix());
			answer.put("info", info);
		});
		server.register("appCount/babyNewsClick", (request, answer) -> post(posts, request).clicks++);
		server.register("appBabyNews/like", (request, answer) -> {
			if (!post(posts, request).likes.add(request.text("userId"))) {
				throw new BabyServer.Refusal("您已经赞过了");
			}
			answer.put("addCoinNum", 0);
		});
		server.register("appBabyNews/jubao", (request, answer) -> {
			if (!post(posts, request).reports.add(request.text("userId"))) {
				throw new BabyServer.Refusal("您已经举报过了");
			}
		});
		server.register("appBabyNews/addComment", (request, answer) -> {
			Family family = server.profile(request);
			Post post = post(posts, request);
			if (request.text("content").trim().isEmpty()) {
				throw new BabyServer.Refusal("请输入需要评论的内容");
			}
			Map<String, Object> comment = new LinkedHashMap<>();
			comment.put("userId", family.userId);
			comment.put("photoUri", family.parentPhotoKey);
			comment.put("nickName", family.name + "妈妈");
			comment.put("content", request.text("content"));
			comment.put("createTime", Family.now().format(MINUTE));
			post.comments.add(comment);
			answer.put("addCoinNum", 0);
		});
		server.register("appBabyNews/commentPaging", (request, answer) -> {
			Post post = post(posts, request);
			List<Object> newestFirst = new ArrayList<Object>(post.comments);
			Collections.reverse(newestFirst);
			page(newestFirst, request, answer);
			answer.put("totalRows", post.comments.size());
			answer.put("preUserUri", server.fileUrlPrefix());
		});
	}

	private static Post post(List<Post> posts, Request request) {
		int id = request.number("id", 0);
		if (id < 1 || id > posts.size()) {
			throw new BabyServer.Refusal("该心得不存在");
		}
		return posts.get(id - 1);
	}

	private static void page(List<Object> all, Request request, Map<String, Object> answer) {
		int totalPages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int currPage = Math.min(Math.max(1, request.number("currPage", 1)), totalPages);
		answer.put("currPage", currPage);
		answer.put("totalPages", totalPages);
		answer.put("list", all.subList((currPage - 1) * PAGE_SIZE, Math.min(all.size(), currPage * PAGE_SIZE)));
	}
}
