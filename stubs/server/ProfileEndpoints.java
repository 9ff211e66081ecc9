/* Part of the stand-in for the app's server (server.BabyServer): the child's profile. */
package server;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

final class ProfileEndpoints {
	private ProfileEndpoints() {
	}

	static void register(BabyServer server) {
		server.register("appUser/addBabyInfo", (request, answer) -> {
			String name = request.text("name").trim();
			String photo = request.text("photoUri").trim();
			if (name.isEmpty()) {
				throw new BabyServer.Refusal("请填写宝宝姓名");
			}
			if (photo.isEmpty()) {
				throw new BabyServer.Refusal("请上传宝宝照片");
			}
			LocalDate birthday;
			try {
				birthday = LocalDate.parse(request.text("dateStr"));
			} catch (DateTimeParseException badDate) {
				throw new BabyServer.Refusal("请正确选择宝宝的生日");
			}
			LocalDate today = Family.today();
			Family family = server.family(request.text("userId"));
			boolean firstSetUp = !family.hasProfile();
			family.name = name;
			family.photoKey = photo;
			family.birthday = birthday;
			int age = family.age(today);
			family.plan = Family.planFor(age);
			if (firstSetUp) {
				family.setupDate = today;
				family.parentCoins += Family.START_GIFT;
				family.walletMove(family.parentWallet, "新用户注册奖励", Family.START_GIFT, true);
			}
			answer.put("babyAge", age + "岁");
			answer.put("className", Family.className(age));
		});
	}
}
