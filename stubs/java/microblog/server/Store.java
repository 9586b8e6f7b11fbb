// Stand-in for the microblog site's api.php, for tests and local runs: the in-memory data (users, posts, private
// messages, channels, groups, pictures), the data file that seeds channels/groups/version/admins, and the JSON views
// of these objects in the shapes the app parses (Topic, UserItem, UserInfo, Channel, Qun, QunCat).
//
// Data file, one entry a line, fields split by blanks, '#' starts a comment line:
//   channel <ch_id> <parent_id: 0 = first level> <name> [purview: comma list of role ids; none = anyone may post]
//   quncat <cat_id> <parent_id: 0 = first level> <name>
//   qun <qid> <cat_id> <name>
//   version <latest version, e.g. 1.1> <upgrade tips, rest of the line>
//   admin <nickname>     (role admin, id 2, once registered; everyone else is normal, id 1)
//   vip <nickname>       (VIP badge, listed in user/validate)
package microblog.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

final class Store {
	static final String UPDATE_PATH = "/download/belritec.apk";
	static final String ROLE_ADMIN = "2";
	static final String ROLE_NORMAL = "1";
	static final int LONG_TEXT = 140;
	/** Solid GIFs at the size the app shows them: a user with no face, the VIP mark, a group's icon. */
	private static final Map<String, byte[]> PLACEHOLDERS = Map.of(
			"/images/noavatar.gif", Base64.getDecoder().decode("R0lGODlhMAAwAIEAAFuGtQAAAAAAAAAAACwAAAAAMAAwAAACMYSPqcvtD6OctNqLs968+w+G4kiW5omm6sq27gvH8kzX9o3n+s73/g8MCofEovHoKQAAOw=="),
			"/images/vip.gif", Base64.getDecoder().decode("R0lGODlhDgAOAIEAAPW3AAAAAAAAAAAAACwAAAAADgAOAAACDISPqcvtD6OctNqrCgA7"),
			"/images/qun.gif", Base64.getDecoder().decode("R0lGODlhMAAwAIEAAEWwagAAAAAAAAAAACwAAAAAMAAwAAACMYSPqcvtD6OctNqLs968+w+G4kiW5omm6sq27gvH8kzX9o3n+s73/g8MCofEovHoKQAAOw=="));

	final String base;
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final TreeMap<Integer, Post> posts = new TreeMap<Integer, Post>();
	final List<Pm> pms = new ArrayList<Pm>();
	final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
	final Map<Integer, QunCat> qunCats = new LinkedHashMap<Integer, QunCat>();
	final Map<Integer, Qun> quns = new LinkedHashMap<Integer, Qun>();
	final Map<String, Integer> tagIds = new HashMap<String, Integer>();
	final Set<String> admins = new HashSet<String>();
	final Set<String> vips = new HashSet<String>();
	private final Map<Integer, Image> images = new HashMap<Integer, Image>();
	String version;
	String tips = "";
	/** Event counter: orders follows, favourites and digs ("newest first") without clock ties. */
	int seq;
	int nextTid = 1;
	private int nextImage = 1;

	Store(String base) {
		this.base = base;
	}

	static final class User {
		int uid;
		int gender;
		String nick, email, password, token, face;
		String signature = "", aboutme = "", province = "", city = "";
		int atNew, commentNew, fansNew, newpm, digNew, channelNew, qunNew;
		/** Highest tid the user has seen in the home timeline (user/newtopic). */
		int readMark;
		final Map<Integer, Integer> follows = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Integer> blacklist = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Integer> favorites = new LinkedHashMap<Integer, Integer>();
		final Map<String, Integer> tags = new LinkedHashMap<String, Integer>();
		final Set<Integer> channels = new LinkedHashSet<Integer>();
	}

	static final class Post {
		int tid, uid, roottid, totid, touid, chId, qid, image;
		int replys, forwards, digs, lastDig;
		long addtime;
		String content, type;
		final Set<Integer> diggers = new HashSet<Integer>();
		final Set<Integer> mentions = new LinkedHashSet<Integer>();

		boolean isReply() {
			return "reply".equals(type);
		}
	}

	static final class Pm {
		int pmid, from, to;
		long time;
		String text;
		boolean read;
		final Set<Integer> hiddenFor = new HashSet<Integer>();
	}

	static final class Channel {
		int id, parent;
		String name, purview = "";
	}

	static final class QunCat {
		int id, parent;
		String name;
	}

	static final class Qun {
		int id, cat;
		String name;
		final Set<Integer> members = new LinkedHashSet<Integer>();
	}

	static final class Image {
		final byte[] data;
		final String type;

		Image(byte[] data) {
			this.data = data;
			type = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' ? "image/png"
					: data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' ? "image/gif" : "image/jpeg";
		}

		String ext() {
			return type.substring(6).replace("jpeg", "jpg");
		}
	}

	void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+", line.startsWith("version") ? 3 : 5);
			switch (f[0]) {
			case "channel":
				Channel c = new Channel();
				c.id = Integer.parseInt(f[1]);
				c.parent = Integer.parseInt(f[2]);
				c.name = f[3];
				c.purview = f.length > 4 ? f[4] : "";
				channels.put(c.id, c);
				break;
			case "quncat":
				QunCat qc = new QunCat();
				qc.id = Integer.parseInt(f[1]);
				qc.parent = Integer.parseInt(f[2]);
				qc.name = f[3];
				qunCats.put(qc.id, qc);
				break;
			case "qun":
				Qun q = new Qun();
				q.id = Integer.parseInt(f[1]);
				q.cat = Integer.parseInt(f[2]);
				q.name = f[3];
				quns.put(q.id, q);
				break;
			case "version":
				version = f[1];
				tips = f.length > 2 ? f[2] : "";
				break;
			case "admin":
				admins.add(f[1]);
				break;
			case "vip":
				vips.add(f[1]);
				break;
			default:
				throw new IllegalArgumentException("bad line in " + file + ": " + line);
			}
		}
	}

	// ---------------------------------------------------------------- users

	User register(String nick, String email, String password) {
		User u = new User();
		u.uid = users.size() + 1;
		u.nick = nick;
		u.email = email;
		u.password = password;
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.readMark = nextTid - 1;
		users.put(u.uid, u);
		return u;
	}

	User byToken(String token) {
		for (User u : users.values()) {
			if (u.token.equals(token)) {
				return u;
			}
		}
		return null;
	}

	User byNick(String nick) {
		for (User u : users.values()) {
			if (u.nick.equals(nick)) {
				return u;
			}
		}
		return null;
	}

	boolean isAdmin(User u) {
		return u != null && admins.contains(u.nick);
	}

	String roleId(User u) {
		return u == null ? "0" : isAdmin(u) ? ROLE_ADMIN : ROLE_NORMAL;
	}

	String roleType(User u) {
		return u == null ? "guest" : isAdmin(u) ? "admin" : "normal";
	}

	/** -1 self, 0 none, 1 viewer follows target, 2 target follows viewer only, 3 mutual. */
	int relation(User viewer, User target) {
		if (viewer == null) {
			return 0;
		}
		if (viewer == target) {
			return -1;
		}
		boolean a = viewer.follows.containsKey(target.uid), b = target.follows.containsKey(viewer.uid);
		return a && b ? 3 : a ? 1 : b ? 2 : 0;
	}

	/** Users following u, newest relation first. */
	List<User> fans(User u) {
		List<User> list = new ArrayList<User>();
		for (User f : users.values()) {
			if (f.follows.containsKey(u.uid)) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparingInt((User f) -> -f.follows.get(u.uid)));
		return list;
	}

	/** The users of a relation map (uid to event number), newest first. */
	List<User> related(Map<Integer, Integer> relation) {
		List<User> list = new ArrayList<User>();
		for (Integer id : newestFirst(relation)) {
			list.add(users.get(id));
		}
		return list;
	}

	/** The keys of a map to event numbers (seq), newest first. */
	static <K> List<K> newestFirst(Map<K, Integer> map) {
		List<K> keys = new ArrayList<K>(map.keySet());
		keys.sort(Comparator.comparingInt((K k) -> -map.get(k)));
		return keys;
	}

	int topicCount(User u) {
		int n = 0;
		for (Post p : posts.values()) {
			if (p.uid == u.uid && !p.isReply()) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- pictures

	int addImage(byte[] data) {
		images.put(nextImage, new Image(data));
		return nextImage++;
	}

	/** Rendition size s (small), p (middle), b (big), o (original); all serve the uploaded bytes. */
	String imageUrl(int id, char size) {
		return base + "/img/" + id + "_" + size + "." + images.get(id).ext();
	}

	/** The picture at a path: /img/<id>_<size>.<ext> (uploads) or /images/*.gif (placeholders). */
	Image image(String path) {
		if (PLACEHOLDERS.containsKey(path)) {
			return new Image(PLACEHOLDERS.get(path));
		}
		if (path.startsWith("/img/") && path.indexOf('_') > 5) {
			try {
				return images.get(Integer.parseInt(path.substring(5, path.indexOf('_'))));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	String face(User u) {
		return u.face != null ? u.face : base + "/images/noavatar.gif";
	}

	byte[] updateFile() {
		return ("microblog client update " + (version == null ? "" : version) + "\n").getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- JSON views

	/** A post as the app's Topic: every id and time a string; root_topics for forwards and replies (one level). */
	Map<String, Object> topic(Post p, User viewer, boolean withRoot) {
		User u = users.get(p.uid);
		User to = users.get(p.touid);
		List<Object> imageList = null;
		if (p.image > 0) {
			imageList = new ArrayList<Object>();
			imageList.add(Json.obj("image_small", imageUrl(p.image, 's'), "image_middle", imageUrl(p.image, 'p'),
					"image_big", imageUrl(p.image, 'b'), "image_original", imageUrl(p.image, 'o')));
		}
		Channel ch = channels.get(p.chId);
		// a long text (over LONG_TEXT chars) is cut in every view but topic/show, and marked with longtextid
		boolean longText = p.content.length() > LONG_TEXT;
		Map<String, Object> m = Json.obj("tid", "" + p.tid, "uid", "" + p.uid, "nickname", u.nick, "raw_content",
				html(longText ? p.content.substring(0, LONG_TEXT) + "…" : p.content), "face", face(u), "vip_pic", vipPic(u),
				"image_list", imageList, "roottid", "" + p.roottid,
				"totid", "" + p.totid, "touid", "" + p.touid, "tousername", to == null ? "" : to.nick, "parent_id", "" + p.totid,
				"replys", p.replys, "forwards", p.forwards, "digcounts", p.digs, "is_follow_relation", relation(viewer, u),
				"longtextid", longText ? p.tid : 0, "addtime", "" + p.addtime, "from", "android", "type", p.type, "from_string", "来自Android客户端",
				"ch_id", p.chId, "ch_name", ch == null ? null : ch.name, "ch_purview", ch == null ? null : ch.purview);
		Post root = posts.get(p.roottid);
		if (withRoot && root != null) {
			m.put("root_topics", topic(root, viewer, false));
		}
		return m;
	}

	Map<String, Object> userItem(User u, User viewer) {
		return Json.obj("uid", "" + u.uid, "nickname", u.nick, "face", face(u), "vip_pic", vipPic(u), "province",
				u.province, "city", u.city, "fans_count", fans(u).size(), "topic_count", topicCount(u), "is_follow_relation",
				relation(viewer, u));
	}

	Map<String, Object> userInfo(User u, User viewer) {
		Map<String, Object> m = userItem(u, viewer);
		m.putAll(Json.obj("email", viewer == u ? u.email : null, "face_original", face(u), "signature", u.signature,
				"aboutme", u.aboutme, "role_id", roleId(u), "role_type", roleType(u), "gender", u.gender, "follow_count",
				u.follows.size(), "tag_favorite_count", u.tags.size(), "topic_favorite_count", u.favorites.size(),
				"is_blacklist_relation", viewer != null && viewer.blacklist.containsKey(u.uid) ? 1 : 0));
		return m;
	}

	Map<String, Object> channel(Channel c) {
		int own = 0, total = 0;
		for (Post p : posts.values()) {
			own += p.chId == c.id ? 1 : 0;
			total += inChannel(p, c.id) ? 1 : 0;
		}
		return Json.obj("ch_id", "" + c.id, "ch_name", c.name, "parent_id", "" + c.parent, "purview", c.purview,
				"description", "", "display_list", "1", "display_order", "" + c.id, "display_view", "1", "filter", "",
				"in_home", "1", "picture", "", "topic_num", "" + own, "total_topic_num", "" + total, "verify", "0");
	}

	/** A post is in a channel when posted there or in one of its sub-channels. */
	boolean inChannel(Post p, int chId) {
		Channel c = channels.get(p.chId);
		return c != null && (c.id == chId || c.parent == chId);
	}

	Map<String, Object> qun(Qun q) {
		int threads = 0;
		for (Post p : posts.values()) {
			threads += p.qid == q.id && !p.isReply() ? 1 : 0;
		}
		return Json.obj("qid", "" + q.id, "name", q.name, "icon", base + "/images/qun.gif", "thread_num", "" + threads,
				"member_num", "" + q.members.size(), "closed", "0");
	}

	/** A group is in a category when filed there or in one of its sub-categories. */
	boolean inQunCat(Qun q, int catId) {
		QunCat c = qunCats.get(q.cat);
		return q.cat == catId || c != null && c.parent == catId;
	}

	Map<String, Object> qunCat(QunCat c) {
		int n = 0;
		for (Qun q : quns.values()) {
			n += inQunCat(q, c.id) ? 1 : 0;
		}
		return Json.obj("cat_id", "" + c.id, "cat_name", c.name, "qun_num", "" + n, "parent_id", "" + c.parent,
				"display_order", "" + c.id);
	}

	private String vipPic(User u) {
		return vips.contains(u.nick) ? base + "/images/vip.gif" : null;
	}

	/** Post and message text goes through Html.fromHtml in the app. */
	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
