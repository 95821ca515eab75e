// Stub backend (tests and the start command): the stored state of the app's missing server, filled from seed.json.
package stubserver;

import java.util.*;

public class Model {
	public static class U {
		public long id;
		public String phone, pwd, token, nickname, real_name, photoUrl, cate_id = "", techang, im_qq = "0", userlabel = "", cid;
		public int gender, shengao, tizhong, xiongwei, yaowei, tunwei, serve_type, permission, jifen, auth = 3;
		public long birthday;
		public String authError, authImg, weibo, baike, boke, authMsg;
	}

	public static class Post {
		public long id, uid, time, add_time;
		public int kind;
		public String name, role;
		public List<String> imgs = new ArrayList<>();
		public LinkedHashSet<Long> likes = new LinkedHashSet<>();
	}

	public static class Comment {
		public long id, postId, uid, toUid, add_time;
		public String content;
	}

	public static class Chance {
		public long id, uid, region_id, job_start, job_end, baoming_end_time, create_time;
		public int is_all, push_num;
		public String title, content, cate_id = "", province, city, town, address, latlon, pic = "";
		public LinkedHashMap<Long, Long> viewers = new LinkedHashMap<>();
	}

	public static class Apply {
		public long id, chanceId, uid, apply_time, see_time, invite_time, view_time;
		public int status = 20, is_read;
		public String msg, address;
	}

	public static class Invite {
		public long id, applyId, chanceId, from, to, view_time, create_time;
		public int is_read;
		public String region_name, province, town, address, locationtitle, latlon, link_man, link_mob;
	}

	/** A notice for pushList (NewsBean keys) or an out-of-band one (type 8). */
	public static class Notice {
		public transient long uid;
		public long messageId, time, baoming_end_time;
		public int type, isRead, permission, push_num;
		public String title, hint, nickname, icon, pic;
	}

	public static class Team {
		public long id, add_time;
		public int type;
		public String title, summary, content, img_url, link;
	}

	public static class Banner {
		public int id, type, theme, recommend;
		public String title, img_url, link, des;
		public List<Long> chances = new ArrayList<>();
	}

	public static class Cate {
		public int cate_id, parent_id, template;
		public String cate_name, sort_order;
	}

	public static class Region {
		public int region_id, type, parent_id;
		public String region_name;
	}

	public static class Seed {
		List<Cate> cates;
		List<Region> regions;
		List<Banner> banners;
		List<Team> teams;
		List<U> users;
		List<long[]> follows;
		List<Post> posts;
		List<Chance> chances;
	}
}
