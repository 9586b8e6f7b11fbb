// Stand-in for the microblog site's api.php, for tests and local runs: the handlers of every mod/code the app sends
// (see shared/api.md), the token request (mod=oauth2&code=token) and the version check (m_version.php).
// Answers are {"code":N,"result":...}; lists page by 20, newest first. mod=public, the token request and the mod-less
// code=info need no token; everything else answers code 13 without a valid __API__[access_token].
package microblog.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import microblog.server.MicroblogServer.Req;
import microblog.server.Store.Pm;
import microblog.server.Store.Post;
import microblog.server.Store.Qun;
import microblog.server.Store.User;

final class Api {
	private static final int PAGE = 20;
	private static final String NICK = "[\\w\\-\\p{IsHan}]{1,30}";
	private static final Pattern AT = Pattern.compile("@(" + NICK + ")");
	/** The app's own #topic# pattern (MBlogHelper). */
	private static final Pattern TAG = Pattern.compile("#([^#\\-\\$\\{\\}\\(\\:\\;\\<\\>\\/]+?)#");

	private final Store st;

	Api(Store store) {
		st = store;
	}

	String handle(Req r) {
		synchronized (st) {
			return dispatch(r);
		}
	}

	private String dispatch(Req r) {
		String mod = r.s("mod"), code = r.s("code");
		User me = st.byToken(r.s("__API__[access_token]"));
		if (mod.equals("oauth2") && code.equals("token")) {
			return token(r);
		}
		if (mod.isEmpty() && code.equals("info")) {
			return info(me);
		}
		if (!mod.equals("public") && me == null) {
			return Json.reply(13, "access_token无效或已过期");
		}
		// the public lists come without a token; the viewer is then the uid they send
		User viewer = me != null ? me : st.users.get(r.i("uid"));
		User uidOrMe = r.i("uid") > 0 ? st.users.get(r.i("uid")) : me;
		switch (mod + "/" + code) {
		case "public/register":
			return register(r);
		case "user/show":
			User shown = r.i("uid") > 0 ? st.users.get(r.i("uid")) : !r.s("nickname").isEmpty() ? st.byNick(r.s("nickname")) : me;
			return shown == null ? noUser() : ok(st.userInfo(shown, me));
		case "user/edit":
			if (r.params.containsKey("signature")) {
				me.signature = r.s("signature");
			}
			if (r.params.containsKey("aboutme")) {
				me.aboutme = r.s("aboutme");
			}
			if (r.s("gender").equals("1") || r.s("gender").equals("2")) {
				me.gender = r.i("gender");
			}
			if (file(r) != null) {
				setFace(me, file(r));
			}
			return ok(st.userInfo(me, me));
		case "user/face":
			if (file(r) == null) {
				return Json.reply(403, "请上传图片");
			}
			setFace(me, file(r));
			return ok(st.userInfo(me, me));
		case "user/followshow":
			User target = st.users.get(r.i("target_id"));
			return target == null ? noUser() : ok(st.relation(me, target));
		case "user/follownew":
		case "user/followdel":
		case "user/blacklist_new":
		case "user/blacklist_del":
			return relation(code, me, st.users.get(r.i("uid")));
		case "user/fans":
			if (uidOrMe == me) {
				me.fansNew = 0;
			}
			return uidOrMe == null ? noUser() : users(r, st.fans(uidOrMe), me);
		case "user/follow":
			return uidOrMe == null ? noUser() : users(r, st.related(uidOrMe.follows), me);
		case "user/blacklist":
			return uidOrMe == null ? noUser() : users(r, st.related(uidOrMe.blacklist), me);
		case "user/atme":
			return uidOrMe == null ? noUser() : users(r, mentioners(uidOrMe), me);
		case "user/refresh":
			return users(r, filterUsers(u -> u != me && !me.follows.containsKey(u.uid) && !me.blacklist.containsKey(u.uid), true), me);
		case "user/validate":
			return users(r, byFans(filterUsers(u -> st.vips.contains(u.nick), false)), me);
		case "user/guanzhu":
			return users(r, byFans(filterUsers(u -> true, false)), me);
		case "search/user":
			String who = r.s("keyword").toLowerCase(Locale.ROOT);
			return short_(who) ? Json.reply(119, "关键字太短") : users(r, filterUsers(u -> u.nick.toLowerCase(Locale.ROOT).contains(who), false), me);

		case "user/myfriendtopic":
			return topics(r, select(p -> !p.isReply() && (p.uid == me.uid || me.follows.containsKey(p.uid))), me);
		case "user/atmy":
			me.atNew = 0;
			return topics(r, select(p -> p.mentions.contains(me.uid)), me);
		case "user/commentmy":
			me.commentNew = 0;
			return topics(r, select(p -> isComment(p) && p.touid == me.uid && p.uid != me.uid), me);
		case "user/myfavorite":
			List<Post> favs = new ArrayList<Post>();
			for (Integer tid : Store.newestFirst(me.favorites)) {
				favs.add(st.posts.get(tid));
			}
			return topics(r, favs, me);
		case "user/topic":
			if (uidOrMe == me) {
				me.digNew = 0;
			}
			return uidOrMe == null ? noUser() : topics(r, select(p -> p.uid == uidOrMe.uid && !p.isReply()), viewer);
		case "public/topic":
			int qid = r.s("item").equals("qun") ? r.i("item_id") : 0;
			return topics(r, select(p -> !p.isReply() && (qid == 0 || p.qid == qid)), viewer);
		case "public/hot_reply":
			return topics(r, hot(select(p -> !p.isReply()), p -> p.replys), viewer);
		case "public/hot_forward":
			return topics(r, hot(select(p -> !p.isReply()), p -> p.forwards), viewer);
		case "public/dig_recommend":
			return topics(r, hot(select(p -> !p.isReply()), p -> p.digs), viewer);
		case "public/tag":
			String tag = "#" + r.s("tag") + "#";
			return topics(r, select(p -> !p.isReply() && p.content.contains(tag)), viewer);
		case "public/top":
			return ok(page(r, select(p -> !p.isReply() && st.isAdmin(st.users.get(p.uid))), "topics", p -> {
				Map<String, Object> m = st.topic(p, viewer, true);
				m.put("title", p.content.length() > 30 ? p.content.substring(0, 30) : p.content);
				m.put("rec_time", (int) p.addtime);
				return m;
			}));
		case "channel/topic":
			int ch = r.i("id");
			return topics(r, order(select(p -> !p.isReply() && st.inChannel(p, ch)), r.s("orderby")), me);
		case "channel/followtopic":
			me.channelNew = 0;
			return topics(r, order(select(p -> !p.isReply() && me.channels.stream().anyMatch(c -> st.inChannel(p, c))),
					r.s("orderby")), me);
		case "search/topic":
			String what = r.s("keyword").toLowerCase(Locale.ROOT);
			return short_(what) ? Json.reply(119, "关键字太短")
					: topics(r, select(p -> p.content.toLowerCase(Locale.ROOT).contains(what)), me);
		case "topic/comment":
			int of = r.i("id");
			List<Post> comments = select(p -> isComment(p) && (p.totid == of || p.roottid == of));
			if (r.s("orderby").equals("dig")) {
				comments.sort(Comparator.comparingInt((Post p) -> -p.lastDig));
			}
			return ok(page(r, comments, "comments", p -> st.topic(p, me, true)));

		case "topic/add":
			return publish(r, me);
		case "topic/show":
			if (r.s("id").isEmpty()) {
				return Json.reply(102, "微博ID不能为空");
			}
			Post shownPost = st.posts.get(r.i("id"));
			if (shownPost == null) {
				return noPost();
			}
			Map<String, Object> shownTopic = st.topic(shownPost, me, true);
			shownTopic.put("raw_content", Store.html(shownPost.content));
			return ok(shownTopic);
		case "topic/delete":
			Post doomed = st.posts.get(r.i("id"));
			if (doomed == null || doomed.uid != me.uid && !st.isAdmin(me)) {
				return noPost();
			}
			delete(doomed);
			return ok("1");
		case "topic/favorite":
			Post fav = st.posts.get(r.i("id"));
			if (fav == null) {
				return noPost();
			}
			if (r.s("act").equals("add")) {
				me.favorites.put(fav.tid, ++st.seq);
			} else if (r.s("act").equals("delete")) {
				me.favorites.remove(fav.tid);
			} else {
				return ok(me.favorites.containsKey(fav.tid) ? 1 : 0);
			}
			return ok(1);
		case "topic/isdig":
		case "topic/dig":
			Post dug = st.posts.get(r.i("tid"));
			if (dug == null) {
				return noPost();
			}
			if (code.equals("dig")) {
				if (dug.uid == me.uid) {
					return Json.reply(403, "不能赞自己的微博");
				}
				if (dug.diggers.add(me.uid)) {
					dug.digs++;
					dug.lastDig = ++st.seq;
					st.users.get(dug.uid).digNew++;
				}
			}
			return ok(Json.obj("digcounts", dug.digs, "isdig", dug.diggers.contains(me.uid) ? "1" : "0"));

		case "user/tag_favorite":
			if (uidOrMe == null) {
				return noUser();
			}
			Map<String, Object> tags = page(r, Store.newestFirst(uidOrMe.tags), "tags", t -> Json.obj("id", "" + tagId(t), "tag", t));
			tags.put("total", "" + tags.get("total"));
			return ok(tags);
		case "user/tag_favorite_new":
			if (r.s("tag").isEmpty()) {
				return Json.reply(403, "话题不能为空");
			}
			me.tags.put(r.s("tag"), ++st.seq);
			return ok(Json.obj("id", "" + tagId(r.s("tag")), "tag", r.s("tag")));
		case "user/tag_favorite_del":
			me.tags.remove(r.s("tag"));
			return ok(1);
		case "user/tag_is_favorite":
			return ok(me.tags.containsKey(r.s("tag")) ? Json.obj("id", "" + tagId(r.s("tag")), "tag", r.s("tag")) : false);

		case "channel/channel":
			List<Object> first = new ArrayList<Object>(), second = new ArrayList<Object>(), mine = new ArrayList<Object>();
			for (Store.Channel c : st.channels.values()) {
				(c.parent == 0 ? first : second).add(st.channel(c));
				if (me.channels.contains(c.id)) {
					mine.add(st.channel(c));
				}
			}
			return ok(Json.obj("first", first, "second", second, "mychannel", mine));
		case "channel/followadd":
			if (!st.channels.containsKey(r.i("id"))) {
				return Json.reply(103, "频道不存在");
			}
			me.channels.add(r.i("id"));
			return ok(1);
		case "channel/followdel":
			me.channels.remove(r.i("id"));
			return ok(1);
		case "channel/isfollow":
			return ok(me.channels.contains(r.i("id")) ? 1 : 0);

		case "qun/my":
			me.qunNew = 0;
			return quns(r, q -> q.members.contains(me.uid));
		case "qun/list":
			return quns(r, q -> st.inQunCat(q, r.i("cat_id")));
		case "qun/category":
			List<Object> cats = new ArrayList<Object>(), subs = new ArrayList<Object>();
			for (Store.QunCat c : st.qunCats.values()) {
				(c.parent == 0 ? cats : subs).add(st.qunCat(c));
			}
			return ok(Json.obj("first", cats, "second", subs));

		case "user/pm":
			return r.i("uid") > 0 ? conversation(r, me, r.i("uid")) : conversations(r, me);
		case "user/pmnew":
			User to = st.byNick(r.s("to_user"));
			if (to == null) {
				return noUser();
			}
			if (to == me || r.s("text").isEmpty()) {
				return Json.reply(to == me ? 403 : 420, to == me ? "不能给自己发私信" : "内容不能为空");
			}
			Pm pm = new Pm();
			pm.pmid = st.pms.size() + 1;
			pm.from = me.uid;
			pm.to = to.uid;
			pm.text = r.s("text");
			pm.time = Store.now();
			st.pms.add(pm);
			to.newpm++;
			return ok(pmView(pm));
		case "user/delmsg":
			for (Pm m : st.pms) {
				if (m.pmid == r.i("pmid") && (m.from == me.uid || m.to == me.uid)) {
					m.hiddenFor.add(me.uid);
					return ok(1);
				}
			}
			return Json.reply(103, "私信不存在");

		case "user/notice":
			return ok(Json.obj("uid", "" + me.uid, "username", me.nick, "nickname", me.nick, "at_new", me.atNew,
					"comment_new", me.commentNew, "fans_new", me.fansNew, "newpm", me.newpm, "dig_new", me.digNew,
					"channel_new", me.channelNew, "qun_new", me.qunNew, "topic_new", newTopics(me)));
		case "user/newtopic":
			if (r.s("list").equals("1")) {
				me.readMark = st.nextTid - 1;
			}
			return ok(Json.obj("total", newTopics(me)));
		default:
			return Json.reply(404, "未知的接口 " + mod + "/" + code);
		}
	}

	/** X2, m_version.php: flat JSON; code 600 when the data file names a newer version than the app's "version". */
	String version(Req r) {
		String have = r.s("version");
		String latest = st.version;
		if (latest != null && compare(latest, have) > 0) {
			return Json.write(Json.obj("code", 600, "version", latest, "upgrade_tips", st.tips, "download_url",
					st.base + Store.UPDATE_PATH, "must_upgrade", 0));
		}
		return Json.write(Json.obj("code", 200, "version", latest == null ? have : latest));
	}

	private static int compare(String a, String b) {
		String[] x = a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(num(x, i), num(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		return i < parts.length && !parts[i].isEmpty() ? Integer.parseInt(parts[i]) : 0;
	}

	/** X1: the nickname (or e-mail) and password give the user's token; no "code" key on success. */
	private String token(Req r) {
		String name = r.s("username");
		String password = r.params.get("password");
		for (User u : st.users.values()) {
			if ((u.nick.equals(name) || u.email.equalsIgnoreCase(name)) && u.password.equals(password)) {
				return Json.write(Json.obj("access_token", u.token, "uid", "" + u.uid));
			}
		}
		return Json.write(Json.obj("code", "10018", "result", "用户名或密码错误"));
	}

	/** E55: site constants; user_role of the token owner (guest without a valid token). */
	private String info(User me) {
		return ok(Json.obj("ajax_time", 45, "regstatus", "1", "uc_face", 0, "channel_must", 0, "changeword",
				Json.obj("n_weibo", "微博", "p_weibo", "微博", "weiqun", "微群", "dig", "赞", "username", "昵称", "account", "帐号"),
				"user_role", Json.obj("role_id", st.roleId(me), "role_type", st.roleType(me))));
	}

	/** E54: fields email, password, nickname; only codes that the app's register screen shows (a blank nickname is invalid). */
	private String register(Req r) {
		String email = r.s("email"), password = r.params.get("password"), nick = r.s("nickname");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Json.reply(329, "邮箱格式不正确");
		}
		if (password == null || password.isEmpty()) {
			return Json.reply(403, "密码不能为空");
		}
		if (!nick.matches(NICK)) {
			return Json.reply(-1, "昵称不合法");
		}
		if (st.byNick(nick) != null) {
			return Json.reply(-3, "昵称已被注册");
		}
		for (User u : st.users.values()) {
			if (u.email.equalsIgnoreCase(email)) {
				return Json.reply(-6, "邮箱已被注册");
			}
		}
		User u = st.register(nick, email, password);
		return ok(Json.obj("uid", "" + u.uid, "nickname", u.nick, "email", u.email));
	}

	private String relation(String code, User me, User other) {
		if (other == null) {
			return noUser();
		}
		if (other != me) {
			if (code.equals("follownew")) {
				if (other.blacklist.containsKey(me.uid)) {
					return Json.reply(403, "对方已将你加入黑名单");
				}
				if (me.follows.put(other.uid, ++st.seq) == null) {
					other.fansNew++;
				}
			} else if (code.equals("followdel")) {
				me.follows.remove(other.uid);
			} else if (code.equals("blacklist_new")) {
				me.blacklist.put(other.uid, ++st.seq);
				me.follows.remove(other.uid);
				other.follows.remove(me.uid);
			} else {
				me.blacklist.remove(other.uid);
			}
		}
		return ok(code + " is ok");
	}

	private String publish(Req r, User me) {
		String content = r.s("content"), type = r.s("type"), item = r.s("item");
		Post target = st.posts.get(r.i("totid"));
		if (type.isEmpty()) {
			type = r.i("totid") > 0 ? "reply" : "first";
		}
		boolean reply = type.equals("reply") || type.equals("both"), forward = type.equals("forward") || type.equals("both");
		if ((reply || forward) && target == null) {
			return noPost();
		}
		byte[] pic = file(r);
		if (content.isEmpty() && !forward && pic == null) {
			return Json.reply(420, "内容不能为空");
		}
		Store.Channel ch = null;
		Qun qun = null;
		if (item.equals("channel") || type.equals("channel")) {
			ch = st.channels.get(r.i("item_id"));
			if (ch == null) {
				return Json.reply(103, "频道不存在");
			}
			if (!ch.purview.isEmpty() && !Arrays.asList(ch.purview.split(",")).contains(st.roleId(me))) {
				return Json.reply(300, "没有在该频道发布的权限");
			}
		}
		if (item.equals("qun") || type.equals("qun")) {
			qun = st.quns.get(r.i("item_id"));
			if (qun == null) {
				return Json.reply(103, "群不存在");
			}
		}
		Post p = new Post();
		p.tid = st.nextTid++;
		p.uid = me.uid;
		p.content = content.isEmpty() ? "转发微博" : content;
		p.type = type;
		p.addtime = Store.now();
		if (reply || forward) {
			p.totid = target.tid;
			p.touid = target.uid;
			p.roottid = target.roottid > 0 ? target.roottid : target.tid;
		}
		if (pic != null) {
			p.image = st.addImage(pic);
		}
		st.posts.put(p.tid, p);
		for (Post t : targets(p)) {
			t.replys += reply ? 1 : 0;
			t.forwards += forward ? 1 : 0;
		}
		if (reply && target.uid != me.uid) {
			st.users.get(target.uid).commentNew++;
		}
		Matcher at = AT.matcher(p.content);
		while (at.find()) {
			// "@张三你好" names 张三 when that is a user: the longest registered prefix wins
			for (int len = at.group(1).length(); len > 0; len--) {
				User u = st.byNick(at.group(1).substring(0, len));
				if (u != null) {
					if (u != me && p.mentions.add(u.uid)) {
						u.atNew++;
					}
					break;
				}
			}
		}
		Matcher tag = TAG.matcher(p.content);
		while (tag.find()) {
			tagId(tag.group(1));
		}
		if (qun != null) {
			p.qid = qun.id;
			qun.members.add(me.uid);
			for (Integer uid : qun.members) {
				st.users.get(uid).qunNew += uid != me.uid ? 1 : 0;
			}
		}
		if (ch != null) {
			p.chId = ch.id;
			for (User u : st.users.values()) {
				u.channelNew += u != me && (u.channels.contains(ch.id) || u.channels.contains(ch.parent)) ? 1 : 0;
			}
		}
		return ok(st.topic(p, me, true));
	}

	private void delete(Post p) {
		st.posts.remove(p.tid);
		boolean reply = isComment(p), forward = p.type.equals("forward") || p.type.equals("both");
		for (Post t : targets(p)) {
			t.replys -= reply ? 1 : 0;
			t.forwards -= forward ? 1 : 0;
		}
		for (User u : st.users.values()) {
			u.favorites.remove(p.tid);
		}
	}

	/** The posts a reply or forward counts on: the one it answers and the thread's root. */
	private Set<Post> targets(Post p) {
		Set<Post> set = new LinkedHashSet<Post>();
		for (int tid : new int[] { p.totid, p.roottid }) {
			if (st.posts.containsKey(tid)) {
				set.add(st.posts.get(tid));
			}
		}
		return set;
	}

	private static boolean isComment(Post p) {
		return p.type.equals("reply") || p.type.equals("both");
	}

	private void setFace(User u, byte[] pic) {
		u.face = st.imageUrl(st.addImage(pic), 'p') + "?v=" + System.currentTimeMillis();
	}

	/** The uploaded file: field "pic", else any file field. */
	private static byte[] file(Req r) {
		return r.files.containsKey("pic") ? r.files.get("pic") : r.files.values().stream().findFirst().orElse(null);
	}

	private int tagId(String tag) {
		return st.tagIds.computeIfAbsent(tag, t -> st.tagIds.size() + 1);
	}

	/** Home-timeline posts of followed users newer than the user's read mark. */
	private int newTopics(User me) {
		return select(p -> p.tid > me.readMark && !p.isReply() && me.follows.containsKey(p.uid)).size();
	}

	private static boolean short_(String keyword) {
		return keyword.getBytes(StandardCharsets.UTF_8).length < 2;
	}

	// ---------------------------------------------------------------- lists

	/** Posts matching, newest first. */
	private List<Post> select(Predicate<Post> filter) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : st.posts.descendingMap().values()) {
			if (filter.test(p)) {
				list.add(p);
			}
		}
		return list;
	}

	/** Only the posts with a non-zero key, biggest first (newest first among equals). */
	private static List<Post> hot(List<Post> list, ToIntFunction<Post> key) {
		list.removeIf(p -> key.applyAsInt(p) == 0);
		list.sort(Comparator.comparingInt((Post p) -> -key.applyAsInt(p)));
		return list;
	}

	/** Channel orders: dig = dug posts by last dig, rec/hot_dig = by dig count, else (new) newest first. */
	private static List<Post> order(List<Post> list, String orderby) {
		return orderby.equals("dig") ? hot(list, p -> p.lastDig)
				: orderby.equals("rec") || orderby.equals("hot_dig") ? hot(list, p -> p.digs) : list;
	}

	private List<User> filterUsers(Predicate<User> filter, boolean newestFirst) {
		List<User> list = new ArrayList<User>();
		for (User u : st.users.values()) {
			if (filter.test(u)) {
				list.add(newestFirst ? 0 : list.size(), u);
			}
		}
		return list;
	}

	private List<User> byFans(List<User> list) {
		Map<User, Integer> fans = new LinkedHashMap<User, Integer>();
		for (User u : list) {
			fans.put(u, st.fans(u).size());
		}
		list.sort(Comparator.comparingInt((User u) -> -fans.get(u)));
		return list;
	}

	/** Users who @-mention u, the most frequent first. */
	private List<User> mentioners(User u) {
		Map<Integer, Integer> count = new LinkedHashMap<Integer, Integer>();
		for (Post p : select(p -> p.mentions.contains(u.uid))) {
			count.merge(p.uid, 1, Integer::sum);
		}
		List<User> list = new ArrayList<User>();
		for (Integer uid : count.keySet()) {
			list.add(st.users.get(uid));
		}
		list.sort(Comparator.comparingInt((User x) -> -count.get(x.uid)));
		return list;
	}

	private String topics(Req r, List<Post> list, User viewer) {
		return ok(page(r, list, "topics", p -> st.topic(p, viewer, true)));
	}

	private String users(Req r, List<User> list, User viewer) {
		return ok(page(r, list, "users", u -> st.userItem(u, viewer)));
	}

	private String quns(Req r, Predicate<Qun> filter) {
		List<Qun> list = new ArrayList<Qun>();
		for (Qun q : st.quns.values()) {
			if (filter.test(q)) {
				list.add(q);
			}
		}
		list.sort(Comparator.comparingInt((Qun q) -> -q.members.size()));
		return ok(page(r, list, "quns", st::qun));
	}

	/** {total, page, page_next, key:[20 rows]}; page_next > page iff there is more. */
	private static <T> Map<String, Object> page(Req r, List<T> all, String key, Function<T, Object> view) {
		int page = Math.max(1, r.i("page")), from = (page - 1) * PAGE;
		List<Object> rows = new ArrayList<Object>();
		for (int i = from; i < Math.min(from + PAGE, all.size()); i++) {
			rows.add(view.apply(all.get(i)));
		}
		return Json.obj("total", all.size(), "page", page, "page_next", from + PAGE < all.size() ? page + 1 : page, key, rows);
	}

	// ---------------------------------------------------------------- private messages

	private List<Pm> pmsOf(User me) {
		List<Pm> list = new ArrayList<Pm>();
		for (int i = st.pms.size() - 1; i >= 0; i--) {
			Pm m = st.pms.get(i);
			if ((m.from == me.uid || m.to == me.uid) && !m.hiddenFor.contains(me.uid)) {
				list.add(m);
			}
		}
		return list;
	}

	/** E49 without uid: one row per correspondent, latest activity first; resets newpm. */
	private String conversations(Req r, User me) {
		me.newpm = 0;
		Map<Integer, List<Pm>> byOther = new LinkedHashMap<Integer, List<Pm>>();
		for (Pm m : pmsOf(me)) {
			byOther.computeIfAbsent(m.from == me.uid ? m.to : m.from, k -> new ArrayList<Pm>()).add(m);
		}
		return pmPage(r, new ArrayList<List<Pm>>(byOther.values()), conv -> {
			Pm last = conv.get(0);
			User other = st.users.get(last.from == me.uid ? last.to : last.from);
			return Json.obj("uid", "" + other.uid, "nickname", other.nick, "face", st.face(other), "message",
					Store.html(last.text), "dateline", "" + last.time, "msgfromid", "" + last.from, "plid", "0", "num",
					conv.size(), "is_new", (int) conv.stream().filter(m -> m.to == me.uid && !m.read).count());
		});
	}

	/** E49 with uid: the messages between me and uid, newest first; those to me become read. */
	private String conversation(Req r, User me, int other) {
		List<Pm> list = new ArrayList<Pm>();
		for (Pm m : pmsOf(me)) {
			if (m.from == other || m.to == other) {
				list.add(m);
				m.read |= m.to == me.uid;
			}
		}
		return pmPage(r, list, this::pmView);
	}

	private <T> String pmPage(Req r, List<T> all, Function<T, Object> view) {
		Map<String, Object> m = page(r, all, "pms", view);
		return ok(Json.obj("page", m.get("page"), "page_count", Math.max(1, (all.size() + PAGE - 1) / PAGE), "pms", m.get("pms")));
	}

	private Map<String, Object> pmView(Pm m) {
		User from = st.users.get(m.from), to = st.users.get(m.to);
		return Json.obj("pmid", "" + m.pmid, "msgfromid", "" + m.from, "msgfrom", from.nick, "msgtoid", "" + m.to, "msgto",
				to.nick, "message", Store.html(m.text), "dateline", "" + m.time, "face", st.face(from));
	}

	// ---------------------------------------------------------------- envelopes

	private static String ok(Object result) {
		return Json.reply(200, result);
	}

	private static String noUser() {
		return Json.reply(122, "用户不存在");
	}

	private static String noPost() {
		return Json.reply(103, "微博不存在或无权操作");
	}
}
