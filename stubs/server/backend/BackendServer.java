// Stand-in for the app's own HTTP backend (Request.SERVER + "/service/*.do", media, share and activity pages),
// written from the app's request classes and screens; JDK HttpServer + fastjson, state in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 后台替身：在 127.0.0.1 上回答 app 的全部接口，数据来自 backend/seed.json，用户、会话、验证码、收藏、点赞、
 * 播放记录与计数都保存在内存里，随请求变化。
 */
public class BackendServer {

    static final int PAGE = 12;
    static final long DAY = 86400000L;
    /** 排行权重：行号为 rankType 的 热门/点击/搜索/下载，列为事件 点击1 搜索2 下载3 点赞4 收藏5。 */
    static final int[][] WEIGHT = {{0, 1, 0, 0, 2, 3}, {0, 1, 0, 0, 0, 0}, {0, 0, 1, 0, 0, 0}, {0, 0, 0, 1, 0, 0}};

    HttpServer server;
    ExecutorService executor;
    JSONObject seed;
    Map<Integer, JSONObject> catalogs = new HashMap<>(), resources = new LinkedHashMap<>(), authors = new LinkedHashMap<>(),
            promotions = new LinkedHashMap<>(), files = new HashMap<>(), users = new HashMap<>();
    Map<Integer, List<JSONObject>> filesOf = new HashMap<>();
    List<JSONObject> newest;
    List<long[]> events = new ArrayList<>();
    Map<Integer, String> pwds = new HashMap<>();
    Map<String, Integer> sessions = new HashMap<>();
    Map<String, String> codes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    Map<String, List<Integer>> lists = new HashMap<>();
    Map<String, byte[]> uploads = new HashMap<>();
    /** 种子数据里出现的图片路径。 */
    Set<String> images = new HashSet<>();
    int nextUserId = 1, uploadNo, hotCalls;
    /** 当前请求的会话与用户（请求在锁内逐个处理）。 */
    String sid;
    JSONObject me;

    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer();
            b.load();
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.server.createContext("/", b::handle);
            b.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            b.server.setExecutor(b.executor);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    // ---- seed ----

    void load() throws IOException {
        String text = new String(read(getClass().getClassLoader().getResourceAsStream("backend/seed.json")), StandardCharsets.UTF_8);
        seed = JSON.parseObject(text);
        for (Matcher m = Pattern.compile("\"(/upload/[^\"]+)\"").matcher(text); m.find(); ) images.add(m.group(1));
        for (Object c : seed.getJSONArray("catalogs")) addCatalog((JSONObject) c, 0, 1);
        for (Object o : seed.getJSONArray("authors")) authors.put(((JSONObject) o).getIntValue("authorId"), (JSONObject) o);
        long now = System.currentTimeMillis();
        for (Object o : seed.getJSONArray("resources")) {
            JSONObject r = (JSONObject) o;
            int id = r.getIntValue("resourceId"), top = r.getJSONArray("catalogIds").getIntValue(0);
            while (catalogs.get(top).getIntValue("parentCatalogId") != 0) top = catalogs.get(top).getIntValue("parentCatalogId");
            r.put("authorName", authors.get(r.getIntValue("authorId")).getString("authorName"));
            r.put("mainCatalogId", top);
            r.put("mainCatalog", catalogs.get(top).getString("catalogName"));
            List<JSONObject> fl = new ArrayList<>();
            JSONArray names = (JSONArray) r.remove("files");
            for (int i = 0; i < names.size(); i++) {
                JSONObject f = new JSONObject(new LinkedHashMap<String, Object>());
                int fid = id * 100 + i + 1, secs = 2 + fid % 2;
                f.put("fileId", fid);
                f.put("resourceId", id);
                f.put("fileName", names.getString(i));
                f.put("extendName", "wav");
                f.put("fileUrl", "/media/" + fid + ".wav");
                f.put("audioTime", secs);
                f.put("audioTimeStr", "00:0" + secs);
                f.put("authorName", r.get("authorName"));
                f.put("sort", i + 1);
                f.put("addTime", r.get("addTime"));
                files.put(fid, f);
                fl.add(f);
            }
            filesOf.put(id, fl);
            r.put("audioCount", fl.size());
            resources.put(id, r);
            // 种子计数记作过去 0–59 天内的事件，月榜与年榜因此不同
            long t = now - (id * 7 % 60) * DAY;
            String[] counters = {null, "readCount", null, "downloadCount", "likeCount", "favCount"};
            for (int k = 1; k < counters.length; k++) if (counters[k] != null) events.add(new long[]{id, k, t, r.getIntValue(counters[k])});
        }
        newest = new ArrayList<>(resources.values());
        newest.sort((a, b) -> b.getString("addTime").compareTo(a.getString("addTime")));
        for (Object o : seed.getJSONArray("promotions")) {
            JSONObject p = (JSONObject) o;
            p.put("audioCount", p.getJSONArray("resourceIds").size());
            promotions.put(p.getIntValue("promotionId"), p);
        }
    }

    void addCatalog(JSONObject c, int parent, int level) {
        int id = c.getIntValue("catalogId");
        c.put("parentCatalogId", parent);
        c.put("catalogLevel", level);
        if (!c.containsKey("catalogVisable")) c.put("catalogVisable", "SHOW");
        catalogs.put(id, c);
        JSONArray ch = c.getJSONArray("childCatalogList");
        if (ch != null) for (Object o : ch) addCatalog((JSONObject) o, id, level + 1);
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            Object out;
            synchronized (this) {
                List<String> cookies = ex.getRequestHeaders().get("Cookie");
                Matcher m = Pattern.compile("(?:^|[;,]\\s*)SID=\"?([^;\",]+)").matcher(cookies == null ? "" : String.join("; ", cookies));
                sid = m.find() ? m.group(1) : null;
                me = users.get(sessions.get(sid));
                out = route(path, p, ex);
            }
            if (out == null) send(ex, 404, "text/plain;charset=UTF-8", "未找到".getBytes(StandardCharsets.UTF_8));
            else if (out instanceof byte[]) sendRange(ex, path.startsWith("/upload/") ? "image/jpeg" : "audio/wav", (byte[]) out);
            else if (out instanceof JSONObject) send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(out,
                    SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    Object route(String path, Map<String, String> p, HttpExchange ex) {
        Matcher m = Pattern.compile("/media/(\\d+)\\.wav").matcher(path);
        if (path.equals("/service/fileDownload.do") || m.matches()) {
            JSONObject f = files.get(path.startsWith("/media/") ? Integer.parseInt(m.group(1)) : num(p, "fileId", 0));
            if (f == null) return null;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (path.startsWith("/service/") && (range == null || range.matches("bytes=0-.*"))) {
                count(resources.get(f.getIntValue("resourceId")), 3, "downloadCount", 1);
                f.put("downloadCount", f.getIntValue("downloadCount") + 1);
            }
            return wav(f.getIntValue("fileId"));
        }
        if (path.startsWith("/service/") && path.endsWith(".do")) {
            try {
                return api(path.substring(9, path.length() - 3), p, ex);
            } catch (Fail e) {
                return env(1, e.getMessage(), null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return env(2, "参数错误", null);
            }
        }
        if (path.equals("/shareDetail.do")) {
            JSONObject r = resources.get(num(p, "resourceId", 0));
            if (r == null) return null;
            return page(r.getString("resourceName"), "<img src=\"" + r.getString("coverUrl") + "\" width=\"160\"><p>"
                    + r.getString("authorName") + "</p>" + r.getString("resourceDesc") + "<audio controls src=\"/media/"
                    + filesOf.get(r.getIntValue("resourceId")).get(0).getIntValue("fileId") + ".wav\"></audio>");
        }
        if ((m = Pattern.compile("/activity/item-(\\d+)-\\d+").matcher(path)).matches()) {
            for (Object o : seed.getJSONArray("activities")) {
                JSONObject a = (JSONObject) o;
                if (a.getString("activityId").equals(m.group(1))) {
                    StringBuilder li = new StringBuilder();
                    for (JSONObject r : byIds(a.getJSONArray("resourceIds"))) li.append("<li>").append(r.getString("resourceName")).append("</li>");
                    return page(a.getString("activityName"), "<img src=\"" + a.getString("coverUrl") + "\" width=\"100%\"><p>"
                            + a.getString("activityTime") + "</p><p>" + a.getString("activityDesc") + "</p><ul>" + li + "</ul>");
                }
            }
            return null;
        }
        return images.contains(path) ? image(path) : uploads.get(path);
    }

    JSONObject api(String name, Map<String, String> p, HttpExchange ex) {
        JSONObject res = new JSONObject(new LinkedHashMap<String, Object>());
        switch (name) {
            case "login": {
                checkSign(p);
                String type = p.containsKey("type") ? p.get("type") : "local", key = openKey(type);
                JSONObject u;
                if ("local".equals(type)) {
                    u = find("loginName", p.get("loginName"));
                    if (u == null || !String.valueOf(p.get("userPwd")).equals(pwds.get(u.getIntValue("userId"))))
                        throw new Fail("用户名或密码错误");
                } else {
                    if (key == null || empty(p.get("openId"))) throw new Fail("第三方登录失败");
                    u = find(key, p.get("openId"));
                    if (u == null) {
                        u = newUser("", p.get("nickName"));
                        u.put("userSource", type);
                        u.put(key, p.get("openId"));
                        u.put(key.replace("OpenId", "RefreshToken"), p.get("refreshToken"));
                        if (!empty(p.get("sex"))) u.put("sex", p.get("sex"));
                    }
                }
                login(ex, u);
                return ok(u);
            }
            case "autoLogin":
                if (me == null) return ok(null);
                login(ex, me);
                return ok(me);
            case "logout":
                sessions.remove(sid);
                ex.getResponseHeaders().add("Set-Cookie", "SID=; Max-Age=0; Path=/");
                return ok("ok");
            case "sendCode":
                if (!String.valueOf(p.get("loginName")).matches("1\\d{10}")) throw new Fail("手机号格式不正确");
                codes.put(p.get("loginName"), String.valueOf(100000 + random.nextInt(900000)));
                System.out.println("[backend] 验证码 " + p.get("loginName") + " : " + codes.get(p.get("loginName")));
                return ok(null);
            case "register": {
                String phone = p.get("loginName");
                checkCode(phone, p);
                JSONObject other = find("loginName", phone);
                if ("bind".equals(p.get("regType")) || (me != null && empty(me.getString("loginName")))) {
                    if (me == null) throw new Fail("未登录");
                    if (other != null && other != me) throw new Fail("该手机号已注册");
                    me.put("loginName", phone);
                } else {
                    if (other != null) throw new Fail("该手机号已注册");
                    me = newUser(phone, phone);
                }
                if (!empty(p.get("userPwd"))) pwds.put(me.getIntValue("userId"), p.get("userPwd"));
                codes.remove(phone);
                login(ex, me);
                return ok(me);
            }
            case "forgetPwd": {
                JSONObject u = find("loginName", p.get("loginName"));
                if (u == null) throw new Fail("用户不存在");
                checkCode(p.get("loginName"), p);
                if (empty(p.get("userPwd"))) throw new Fail("密码不能为空");
                pwds.put(u.getIntValue("userId"), p.get("userPwd"));
                codes.remove(p.get("loginName"));
                return env(0, "修改成功", null);
            }
            case "modifyNickName":
                user();
                if (p.getOrDefault("nickName", "").trim().isEmpty()) throw new Fail("昵称不能为空");
                // fall through: modifyUsers sets the fields that were sent
            case "modifyUsers":
                for (String k : new String[]{"nickName", "sex", "birthday", "area", "summary"}) if (p.containsKey(k)) user().put(k, p.get(k));
                if (p.containsKey("nickName")) me.put("showName", p.get("nickName"));
                if (p.containsKey("birthday")) {
                    String[] d = p.get("birthday").split("-");
                    for (int i = 0; i < 3 && i < d.length; i++) me.put(new String[]{"pyear", "pmonth", "pday"}[i], d[i]);
                }
                return ok(user());
            case "uploadHeadImg":
            case "uploadBackground": {
                boolean head = name.equals("uploadHeadImg");
                String data = String.valueOf(p.get(head ? "headData" : "backgroundData"));
                byte[] img = Base64.getMimeDecoder().decode(data.substring(data.indexOf(',') + 1));
                if (img.length == 0) throw new Fail("图片为空");
                String path = "/upload/" + (head ? "head/" : "bg/") + user().getIntValue("userId") + "-" + (++uploadNo) + ".jpg";
                uploads.put(path, img);
                me.put(head ? "headImgUrl" : "bgImgUrl", path);
                return ok(me);
            }
            case "bind": {
                String key = openKey(p.get("bindType")), openId = p.get("openId");
                user();
                if (key == null) throw new Fail("不支持的绑定类型");
                if (empty(openId)) {
                    me.remove(key);
                    me.remove(key.replace("OpenId", "RefreshToken"));
                } else {
                    JSONObject other = find(key, openId);
                    if (other != null && other != me) throw new Fail("该账号已绑定其他用户");
                    me.put(key, openId);
                    me.put(key.replace("OpenId", "RefreshToken"), p.get("refreshToken"));
                }
                return ok(me);
            }
            case "versionUpdate":
                return ok(seed.get("version"));
            case "searchList": {
                String key = String.valueOf(p.containsKey("key") ? p.get("key") : "").toLowerCase();
                boolean byAuthor = "authorName".equals(p.get("searchType"));
                List<JSONObject> hits = byAuthor ? filter(authors.values(), a -> a.getString("authorName").toLowerCase().contains(key))
                        : filter(newest, r -> (r.getString("resourceName") + "\n" + r.getString("authorName")).toLowerCase().contains(key));
                res = paged(byAuthor ? "authorList" : "resourceList", byAuthor ? hits : views(hits), p);
                if (!res.containsKey(byAuthor ? "authorList" : "resourceList")) return ok(null);
                if (!byAuthor) for (Object r : res.getJSONArray("resourceList")) count(resources.get(((JSONObject) r).getIntValue("resourceId")), 2, null, 1);
                res.put("key", p.get("key"));
                res.put("searchType", p.get("searchType"));
                return ok(res);
            }
            case "getCodeAreas": {
                int parent = num(p, "parentAreaId", 0);
                if (parent == 0) return ok(seed.get("areas"));
                for (Object a : seed.getJSONArray("areas"))
                    if (((JSONObject) a).getIntValue("areaId") == parent) return ok(((JSONObject) a).get("childCodeArea"));
                return ok(new JSONArray());
            }
            case "getCodeAreaAll":
                return ok(seed.get("areas"));
            case "getHotWords": {
                JSONArray w = seed.getJSONArray("hotWords"), out = new JSONArray();
                int from = hotCalls++ * 8;
                for (int i = 0; i < Math.min(8, w.size()); i++) out.add(w.get((from + i) % w.size()));
                return ok(out);
            }
            case "index": {
                res.put("bannerList", banners("index"));
                res.put("catalogList", seed.get("catalogs"));
                List<JSONObject> shown = filter(promotions.values(), x -> "SHOW".equals(x.getString("visable")));
                res.put("promotionList", shown.subList(0, Math.min(4, shown.size())));
                res.put("newList", views(newest.subList(0, 6)));
                return ok(res);
            }
            case "catalogList":
                return ok(Collections.singletonList(filter(seed.getJSONArray("catalogs"), c -> c.getIntValue("catalogId") != 51)));
            case "resourceList": {
                int cid = num(p, "catalogId", 0);
                String loc = empty(p.get("location")) ? null : p.get("location").replaceAll("(00)+$", "");
                if (cid != 0 && !catalogs.containsKey(cid)) throw new Fail("分类不存在");
                res = paged("resourceList", views(filter(newest, r -> (cid == 0 || inCatalog(r, cid))
                        && (loc == null || String.valueOf(r.getString("location")).startsWith(loc)))), p);
                res.put("catalog", catalogs.get(cid));
                return ok(res);
            }
            case "rank": {
                String[] kinds = {"hot", "click", "search", "down"};
                for (int k = 0; k < 4; k++) res.put(kinds[k] + "MonthResourceList", ranked(k, 30).subList(0, Math.min(5, resources.size())));
                return ok(res);
            }
            case "rankList": {
                int type = num(p, "rankType", 0);
                if ((type < 10 || type > 13) && (type < 18 || type > 21)) throw new Fail("排行类型错误");
                return ok(paged("resourceList", ranked(type % 8 - 2, type < 18 ? 30 : 365), p));
            }
            case "promotionList":
            case "getMorePromotions":
                res = paged("promotionList", filter(promotions.values(), x -> "SHOW".equals(x.getString("visable"))), p);
                if (name.equals("promotionList") && num(p, "cpage", 1) <= 1) res.put("bannerList", banners("promotion"));
                return ok(res);
            case "promotionDetail": {
                JSONObject pr = promotions.get(num(p, "promotionId", 0));
                if (pr == null) throw new Fail("专题不存在");
                res = paged("resourceList", views(byIds(pr.getJSONArray("resourceIds"))), p);
                res.put("promotion", pr);
                return ok(res);
            }
            case "resourceDetail":
                return ok(view(res(p)));
            case "resourceFiles": {
                JSONObject r = res(p);
                res = paged("resourceFileList", filesOf.get(r.getIntValue("resourceId")), p);
                res.put("resource", view(r));
                res.put("authorName", r.getString("authorName"));
                res.put("fileUrls", "");
                return ok(res);
            }
            case "resourceFileAll": {
                List<String> all = new ArrayList<>();
                for (JSONObject f : filesOf.get(res(p).getIntValue("resourceId"))) all.add(f.getString("fileId") + ";" + f.getString("fileName"));
                if (all.isEmpty()) throw new Fail("暂无音频");
                return ok(String.join("|", all));
            }
            case "getRelationList": {
                JSONObject r = res(p);
                List<JSONObject> rel = filter(newest, x -> x != r && (x.getIntValue("mainCatalogId") == r.getIntValue("mainCatalogId")
                        || x.getIntValue("authorId") == r.getIntValue("authorId")));
                res.put("resourceList", views(rel.subList(0, Math.min(9, rel.size()))));
                res.put("promotionList", filter(promotions.values(), x -> x.getJSONArray("resourceIds").contains(r.getIntValue("resourceId"))));
                return ok(res);
            }
            case "getLocalCatalogList":
                return ok(catalog(p).get("childCatalogList"));
            case "getLocalChildCatalog": {
                JSONObject c = catalog(p), e = ok(null);
                e.put("catalogList", c.get("childCatalogList"));
                return e;
            }
            case "getAuthorResourceList": {
                String an = String.valueOf(p.get("authorName"));
                List<JSONObject> found = filter(authors.values(), a -> a.getString("authorName").equals(an));
                if (found.isEmpty()) found = filter(authors.values(), a -> a.getString("authorName").equalsIgnoreCase(an));
                if (found.isEmpty()) throw new Fail("作者不存在");
                JSONObject a = found.get(0);
                res = paged("resourceList", views(filter(newest, r -> r.getIntValue("authorId") == a.getIntValue("authorId"))), p);
                res.put("author", a);
                res.put("authorName", a.getString("authorName"));
                return ok(res);
            }
            case "addFav":
            case "doLike": {
                JSONObject r = res(p);
                boolean fav = name.equals("addFav");
                List<Integer> l = list(fav ? "fav" : "like");
                if (!l.contains(r.getInteger("resourceId"))) {
                    l.add(0, r.getInteger("resourceId"));
                    count(r, fav ? 5 : 4, fav ? "favCount" : "likeCount", 1);
                }
                return env(0, fav ? "收藏成功" : "点赞成功", "ok");
            }
            case "delFavResourceIds":
            case "delRecently": {
                boolean fav = name.equals("delFavResourceIds");
                List<Integer> l = list(fav ? "fav" : "recent");
                String ids = p.containsKey("resourceIds") ? p.get("resourceIds") : p.containsKey("ids") ? p.get("ids") : p.get("resourceId");
                for (String s : String.valueOf(ids).split(",")) {
                    Integer id = s.trim().matches("\\d+") ? Integer.valueOf(s.trim()) : null;
                    if (l.remove(id) && fav) count(resources.get(id), 5, "favCount", -1);
                }
                return env(0, "删除成功", "ok");
            }
            case "activityIndex":
                return ok(paged("activityList", filter(seed.getJSONArray("activities"), a -> "SHOW".equals(a.getString("visibled"))), p));
            case "myIndex":
                res.put("latelyCount", list("recent").size());
                // fall through: the rank list is the public one
            case "noLoginRank": {
                res.put("rankList", ranked(0, 30).subList(0, Math.min(10, resources.size())));
                JSONObject e = ok(res);
                if (name.equals("myIndex")) e.put("user", me);
                return e;
            }
            case "getRecentlyPlayList":
            case "getUserFavManagerList":
            case "getLikeList":
                return ok(paged("resourceList", views(byIds(list(name.equals("getLikeList") ? "like" : name.equals("getRecentlyPlayList") ? "recent" : "fav"))), p));
            case "filePlay": {
                JSONObject f = files.get(num(p, "fileId", 0));
                if (f == null) throw new Fail("文件不存在");
                count(resources.get(f.getIntValue("resourceId")), 1, "readCount", 1);
                f.put("readCount", f.getIntValue("readCount") + 1);
                if (me != null) {
                    List<Integer> l = list("recent");
                    l.remove(f.getInteger("resourceId"));
                    l.add(0, f.getInteger("resourceId"));
                }
                return ok("/media/" + f.getIntValue("fileId") + ".wav");
            }
            default:
                throw new Fail("接口不存在");
        }
    }

    // ---- helpers ----

    static JSONObject env(int code, String msg, Object result) {
        JSONObject e = new JSONObject(new LinkedHashMap<String, Object>());
        e.put("code", code);
        e.put("msg", msg);
        e.put("result", result);
        return e;
    }

    static JSONObject ok(Object result) {
        return env(0, "ok", result);
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static int num(Map<String, String> p, String key, int def) {
        return empty(p.get(key)) ? def : Integer.parseInt(p.get(key).trim());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String openKey(String type) {
        return "qq".equals(type) ? "qqOpenId" : "wechat".equals(type) ? "wxOpenId" : "blog".equals(type) ? "weiboOpenId" : null;
    }

    static List<JSONObject> filter(Collection<?> c, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : c) if (f.test((JSONObject) o)) out.add((JSONObject) o);
        return out;
    }

    /** 当前会话用户；没有时报“未登录”。 */
    JSONObject user() {
        if (me == null) throw new Fail("未登录");
        return me;
    }

    List<Integer> list(String kind) {
        return lists.computeIfAbsent(kind + user().getIntValue("userId"), k -> new ArrayList<>());
    }

    JSONObject find(String key, String value) {
        for (JSONObject u : users.values()) if (!empty(value) && value.equals(u.getString(key))) return u;
        return null;
    }

    JSONObject newUser(String phone, String nickName) {
        JSONObject u = new JSONObject(new LinkedHashMap<String, Object>());
        u.put("userId", nextUserId);
        u.put("loginName", phone);
        u.put("nickName", nickName);
        u.put("showName", nickName);
        u.put("sex", "SECRET");
        u.put("userSource", "local");
        u.put("addTime", now());
        users.put(nextUserId++, u);
        return u;
    }

    void login(HttpExchange ex, JSONObject u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.getInteger("userId"));
        u.put("lastLoginTime", now());
        me = u;
        ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Max-Age=315360000; Path=/");
    }

    void checkCode(String phone, Map<String, String> p) {
        if (empty(phone) || empty(p.get("validateCode")) || !p.get("validateCode").equals(codes.get(phone))) throw new Fail("验证码错误");
    }

    /** sign = MD5("twsm" + 按键名排序的非空 accessToken, headURL, openId, refreshToken, sex)，十六进制，不分大小写。 */
    void checkSign(Map<String, String> p) {
        if (empty(p.get("sign"))) return;
        StringBuilder s = new StringBuilder("twsm");
        for (String k : new String[]{"accessToken", "headURL", "openId", "refreshToken", "sex"}) if (!empty(p.get(k))) s.append(p.get(k));
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.toString().getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new java.math.BigInteger(1, d)).equalsIgnoreCase(p.get("sign"))) throw new Fail("签名错误");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject res(Map<String, String> p) {
        JSONObject r = resources.get(num(p, "resourceId", 0));
        if (r == null) throw new Fail("资源不存在");
        return r;
    }

    JSONObject catalog(Map<String, String> p) {
        JSONObject c = catalogs.get(num(p, "catalogId", 0));
        if (c == null) throw new Fail("分类不存在");
        return c;
    }

    boolean inCatalog(JSONObject r, int cid) {
        for (Object o : r.getJSONArray("catalogIds"))
            for (int c = (Integer) o; c != 0; c = catalogs.get(c).getIntValue("parentCatalogId")) if (c == cid) return true;
        return false;
    }

    List<JSONObject> byIds(List<?> ids) {
        List<JSONObject> out = new ArrayList<>();
        for (Object id : ids) if (resources.containsKey(id)) out.add(resources.get(id));
        return out;
    }

    List<JSONObject> banners(String position) {
        List<JSONObject> b = filter(seed.getJSONArray("banners"), x -> position.equals(x.getString("position")));
        b.sort(Comparator.comparingInt(x -> x.getIntValue("sort")));
        return b;
    }

    /** 资源的完整输出：作者、播放数（界面以 audioTime 显示为“播放”）、会话用户的收藏/点赞标记。 */
    JSONObject view(JSONObject r) {
        JSONObject v = new JSONObject(new LinkedHashMap<>(r));
        Integer id = r.getInteger("resourceId");
        v.put("author", authors.get(r.getIntValue("authorId")));
        v.put("audioTime", r.getIntValue("readCount"));
        v.put("readCountStr", r.getString("readCount"));
        v.put("faved", me != null && list("fav").contains(id) ? 1 : 0);
        v.put("liked", me != null && list("like").contains(id) ? 1 : 0);
        return v;
    }

    List<JSONObject> views(List<JSONObject> l) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : l) out.add(view(r));
        return out;
    }

    /** 记一次事件（点击1 搜索2 下载3 点赞4 收藏5），并改资源上的计数。 */
    void count(JSONObject r, int kind, String counter, int delta) {
        events.add(new long[]{r.getIntValue("resourceId"), kind, System.currentTimeMillis(), delta});
        if (counter != null) r.put(counter, r.getIntValue(counter) + delta);
    }

    /** rank 0 热门 1 点击 2 搜索 3 下载，按最近 days 天内的事件排序（同分按 id）。 */
    List<JSONObject> ranked(int rank, int days) {
        long since = System.currentTimeMillis() - days * DAY;
        Map<Integer, Long> score = new HashMap<>();
        for (long[] e : events) if (e[2] >= since) score.merge((int) e[0], e[3] * WEIGHT[rank][(int) e[1]], Long::sum);
        List<JSONObject> l = new ArrayList<>(resources.values());
        l.sort(Comparator.comparingLong(r -> -score.getOrDefault(r.getIntValue("resourceId"), 0L)));
        return views(l);
    }

    /** 第 cpage 页（缺省 1，每页 12 条）；越过末页时不放列表。 */
    static JSONObject paged(String key, List<JSONObject> all, Map<String, String> p) {
        int cp = Math.max(1, num(p, "cpage", 1)), from = (cp - 1) * PAGE, total = all.size();
        JSONObject r = new JSONObject(new LinkedHashMap<String, Object>());
        if (from < total) r.put(key, new ArrayList<>(all.subList(from, Math.min(total, from + PAGE))));
        JSONObject page = new JSONObject(new LinkedHashMap<String, Object>());
        page.put("cpage", cp);
        page.put("pageSize", PAGE);
        page.put("start", from);
        page.put("end", Math.min(total, from + PAGE) - 1);
        page.put("totalPage", (total + PAGE - 1) / PAGE);
        page.put("totalRow", total);
        page.put("link", "");
        r.put("page", page);
        r.put("totalCount", total);
        return r;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
    }

    /** 为文件生成 2–3 秒 8 kHz 单声道 16 位的正弦音，音高随 id 变。 */
    static byte[] wav(int fileId) {
        int rate = 8000, n = rate * (2 + fileId % 2);
        double hz = 220 + (fileId % 24) * 20;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    /** 种子里的图片：160×160 的纯色 JPEG，颜色取自路径的 hash。 */
    static byte[] image(String path) {
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[160 * 160];
        Arrays.fill(px, path.hashCode() & 0xffffff);
        img.setRGB(0, 0, 160, 160, px, 0, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        for (String s : (ex.getRequestURI().getRawQuery() + "&" + body).split("&")) {
            int i = s.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
        }
        return p;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void sendRange(HttpExchange ex, String type, byte[] data) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(range).trim().toLowerCase());
        if (!m.matches()) {
            send(ex, 200, type, data);
        } else if (Integer.parseInt(m.group(1)) >= data.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
        } else {
            int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? data.length - 1 : Math.min(data.length - 1, Integer.parseInt(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
