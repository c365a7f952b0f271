// Part of the backend's replacement (stubs/server), which stands in for the app's backend server.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The backend's replacement: the figure show on the figure host (URL_GO_HEROOK). The
 * catalogue of figures and backgrounds (data/figures.tsv, figure_bgs.tsv, figure_themes.tsv), the
 * scraps each user holds (data/figure_scraps.tsv), converting scraps into a figure, recycling
 * scraps, dressing a figure or background, the preview and the draw. A draw costs diamonds from the
 * pay part's balance (0 unless a test sets one), so it mostly answers that there are not enough.
 */
final class FamilyFigures {
    static final class Item {
        final int id;
        final String name;
        final int type;
        final String typeName;
        final int sex;
        final int price;
        final String intro;
        final int theme;
        final boolean background;

        Item(int id, String name, int type, String typeName, int sex, int price, String intro, int theme, boolean background) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.typeName = typeName;
            this.sex = sex;
            this.price = price;
            this.intro = intro;
            this.theme = theme;
            this.background = background;
        }

        String image() {
            return FamilyService.pic((background ? "bg" : "figure") + id);
        }
    }

    static final class Wardrobe {
        final Set<Integer> owned = Collections.synchronizedSet(new LinkedHashSet<>(List.of(1, 5, 101)));
        final Map<Integer, Integer> scraps = new ConcurrentHashMap<>();
        final Set<Integer> worn = Collections.synchronizedSet(new LinkedHashSet<>(List.of(1, 5)));
        int background = 101;
        int points;
    }

    static final Map<Integer, Item> ITEMS = Collections.synchronizedMap(new LinkedHashMap<>());
    static final Map<String, String> THEMES = Collections.synchronizedMap(new LinkedHashMap<>());
    static final Map<String, Wardrobe> WARDROBES = new ConcurrentHashMap<>();
    private static final int ONE_PRICE = 100;
    private static final int TEN_PRICE = 900;

    private FamilyFigures() {
    }

    static void register() {
        for (String line : Server.data("figures.tsv")) {
            String[] f = line.split("\t", -1);
            Item item = new Item(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), f[3], Integer.parseInt(f[4]),
                    Integer.parseInt(f[5]), f[6], Integer.parseInt(f[7]), false);
            ITEMS.put(item.id, item);
        }
        for (String line : Server.data("figure_bgs.tsv")) {
            String[] f = line.split("\t", -1);
            Item item = new Item(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), "背景", 0, Integer.parseInt(f[3]), f[4], 0, true);
            ITEMS.put(item.id, item);
        }
        for (String line : Server.data("figure_themes.tsv")) {
            String[] f = line.split("\t", -1);
            THEMES.put(f[0], f[1]);
        }
        for (String line : Server.data("figure_scraps.tsv")) {
            String[] f = line.split("\t", -1);
            wardrobe(f[0]).scraps.put(Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        }
        Server.prefix("/s6/figures/", FamilyFigures::resources);
        Server.route("/api/GetFigureList", FamilyFigures::list);
        Server.route("/api/GetFigureInfo", FamilyFigures::info);
        Server.route("/api/GetFigureBglist", FamilyFigures::backgrounds);
        Server.route("/api/GetPreviewFigure", FamilyFigures::preview);
        Server.route("/api/GetDrawPageFigure", FamilyFigures::drawPage);
        Server.route("/api/GetDrawResultFigure", FamilyFigures::draw);
        Server.route("/api/DressFigureOrBg", FamilyFigures::dress);
        Server.route("/api/v4/GetDrawCardList", FamilyFigures::drawCards);
        Server.route("/api/ConvertFigure", FamilyFigures::convert);
        Server.route("/api/RecycleFigure", FamilyFigures::recycle);
    }

    static Wardrobe wardrobe(String userId) {
        return WARDROBES.computeIfAbsent(userId, id -> new Wardrobe());
    }

    /** The user's diamonds, kept by the pay part. */
    static int balance(String userId) {
        return PayService.diamonds(userId);
    }

    private static JSONObject o(String code) throws Exception {
        return new JSONObject().put("o", code);
    }

    private static String joined(Set<Integer> ids) {
        StringBuilder out = new StringBuilder();
        synchronized (ids) {
            for (Integer id : ids) {
                out.append(out.length() == 0 ? "" : "|").append(id);
            }
        }
        return out.length() == 0 ? "0" : out.toString();
    }

    private static int sexOf(String userId) {
        Users.User user = Users.get(userId);
        return user == null ? 0 : Integer.parseInt(user.gender.isEmpty() ? "0" : user.gender);
    }

    // userId, themeId: the theme's figures for the user's sex, with the scraps the user holds
    private static Reply list(Request req) throws Exception {
        String userId = req.param("userId");
        if (Users.get(userId) == null) {
            return Reply.json(o("1").put("m", "请先登录"));
        }
        int theme = req.intParam("themeId", 1);
        Wardrobe wardrobe = wardrobe(userId);
        int sex = sexOf(userId);
        JSONArray rows = new JSONArray();
        for (Item item : new ArrayList<>(ITEMS.values())) {
            if (!item.background && item.theme == theme && (item.sex == 0 || item.sex == sex)) {
                rows.put(new JSONObject().put("id", item.id).put("imageUrl", item.image()).put("type", item.type)
                        .put("typeName", item.typeName).put("iconUrl", FamilyService.pic("icon" + item.id)).put("name", item.name)
                        .put("hadScrap", wardrobe.scraps.getOrDefault(item.id, 0)).put("priceScrap", item.price)
                        .put("wearType", wardrobe.worn.contains(item.id) ? 1 : wardrobe.owned.contains(item.id) ? 2 : 0)
                        .put("sex", item.sex));
            }
        }
        JSONArray themes = new JSONArray();
        synchronized (THEMES) {
            for (Map.Entry<String, String> entry : THEMES.entrySet()) {
                themes.put(new JSONObject().put("b1", Integer.parseInt(entry.getKey())).put("b2", entry.getValue())
                        .put("b3", FamilyService.pic("theme" + entry.getKey())).put("b4", FamilyService.pic("themebg" + entry.getKey()))
                        .put("b8", 0));
            }
        }
        String name = THEMES.get(String.valueOf(theme));
        return Reply.json(o("0").put("alreadyPutOnId", joined(wardrobe.worn)).put("figureShowSex", sex)
                .put("tip", name == null ? "" : name).put("c", Server.base() + "/s6/figures/theme" + theme)
                .put("d", 1).put("themeId", theme).put("a", rows).put("b", themes));
    }

    /** /s6/figures/theme<id>: the theme's resource archive, a picture for each figure and theme. */
    private static Reply resources(Request req) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            List<String> names = new ArrayList<>();
            for (Item item : new ArrayList<>(ITEMS.values())) {
                names.add((item.background ? "bg" : "figure") + item.id);
            }
            for (String theme : new ArrayList<>(THEMES.keySet())) {
                names.add("theme" + theme);
            }
            for (String name : names) {
                zip.putNextEntry(new java.util.zip.ZipEntry(name + ".png"));
                zip.write(Media.png(32, 32, Media.colourOf(name)));
                zip.closeEntry();
            }
        }
        return Reply.bytes("application/zip", bytes.toByteArray());
    }

    // userId, id; without an id, the live room's decoration (DecorateInfo.watchUserDecorate: user_id,
    // room_id), of which nothing is kept here: no head dress, stage animation or level icon
    private static Reply info(Request req) throws Exception {
        if (req.param("id").isEmpty()) {
            return Reply.json(o("0"));
        }
        Item item = ITEMS.get(req.intParam("id", -1));
        if (item == null) {
            return Reply.json(o("1").put("m", "形象不存在"));
        }
        Wardrobe wardrobe = wardrobe(req.param("userId"));
        return Reply.json(o("0").put("id", item.id).put("name", item.name).put("intro", item.intro)
                .put("imageUrl", item.image()).put("type", item.type).put("hadScrap", wardrobe.scraps.getOrDefault(item.id, 0))
                .put("priceScrap", item.price).put("wearType", wardrobe.owned.contains(item.id) ? 1 : 0)
                .put("integral", item.price * 10).put("vipLevel", "0").put("multiple", 1));
    }

    // userId, themeId: the backgrounds, the worn one in "e"
    private static Reply backgrounds(Request req) throws Exception {
        String userId = req.param("userId");
        if (Users.get(userId) == null) {
            return Reply.json(o("1").put("m", "请先登录"));
        }
        Wardrobe wardrobe = wardrobe(userId);
        JSONArray rows = new JSONArray();
        for (Item item : new ArrayList<>(ITEMS.values())) {
            if (item.background) {
                rows.put(new JSONObject().put("id", item.id).put("dynamicImgType", 0).put("imageUrl", item.image())
                        .put("name", item.name).put("showType", item.type).put("figureShowBigImg", item.image())
                        .put("figureShowSmallImg", FamilyService.pic("bgsmall" + item.id)).put("intro", item.intro)
                        .put("hadScrap", wardrobe.scraps.getOrDefault(item.id, 0)).put("type", 2)
                        .put("priceScrap", item.price).put("wearType", wardrobe.owned.contains(item.id) ? 1 : 0));
            }
        }
        JSONArray worn = new JSONArray().put(new JSONObject().put("e1", String.valueOf(wardrobe.background))
                .put("e2", FamilyService.today()).put("e3", "永久"));
        return Reply.json(o("0").put("alreadyPutOnId", String.valueOf(wardrobe.background))
                .put("nowImgUrl", ITEMS.get(wardrobe.background).image()).put("a", rows).put("e", worn));
    }

    // figureBgId, figureShowId (ids joined by ","): the pictures of the chosen background and figures
    private static Reply preview(Request req) throws Exception {
        Item bg = ITEMS.get(req.intParam("figureBgId", -1));
        if (bg == null || !bg.background) {
            return Reply.json(o("1").put("m", "背景不存在"));
        }
        JSONArray shows = new JSONArray();
        for (String id : req.param("figureShowId").split("[,|]")) {
            Item item = id.trim().isEmpty() ? null : ITEMS.get(Integer.parseInt(id.trim()));
            if (item != null && !item.background) {
                shows.put(new JSONObject().put("a1", String.valueOf(item.id)).put("a2", item.image()).put("a3", item.name));
            }
        }
        JSONArray bgs = new JSONArray().put(new JSONObject().put("a1", String.valueOf(bg.id)).put("a2", 0)
                .put("a3", bg.type).put("a4", "").put("a5", bg.image()));
        return Reply.json(o("0").put("fs", shows).put("fb", bgs));
    }

    // userId, themeId
    private static Reply drawPage(Request req) throws Exception {
        String userId = req.param("userId");
        if (Users.get(userId) == null) {
            return Reply.json(o("1").put("m", "请先登录"));
        }
        String theme = THEMES.get(req.param("themeId"));
        StringBuilder names = new StringBuilder();
        for (Item item : new ArrayList<>(ITEMS.values())) {
            if (!item.background && String.valueOf(item.theme).equals(req.param("themeId"))) {
                names.append(names.length() == 0 ? "" : "|").append("figure").append(item.id).append(".png");
            }
        }
        return Reply.json(o("0").put("intro", "每次抽奖获得一件" + (theme == null ? "" : "「" + theme + "」") + "形象的碎片")
                .put("freeLottery", 0).put("freeS", 0).put("freeTime", -1).put("vipLevel", 0).put("tenPrice", TEN_PRICE)
                .put("onePrice", ONE_PRICE).put("imgHeadUrl", Server.base() + "/s6/pic/").put("imgName", names.toString())
                .put("residueCardNum", balance(userId)).put("drawType", 1));
    }

    // userId, price, themeId: price is the number of draws the page asks for, one (ONE_PRICE
    // diamonds) or ten (TEN_PRICE), paid from the pay part's diamonds; each draw gives a scrap of a
    // figure of the theme (of any theme when it has none)
    private static Reply draw(Request req) throws Exception {
        String userId = req.param("userId");
        int count = req.intParam("price", 0);
        if (Users.get(userId) == null) {
            return Reply.json(o("1").put("m", "请先登录"));
        }
        if (count != 1 && count != 10) {
            return Reply.json(o("0").put("isSucceed", 0).put("m", "抽奖次数有误"));
        }
        int cost = count == 1 ? ONE_PRICE : TEN_PRICE;
        List<Item> pool = new ArrayList<>();
        List<Item> figures = new ArrayList<>();
        for (Item item : new ArrayList<>(ITEMS.values())) {
            if (!item.background) {
                figures.add(item);
                if (String.valueOf(item.theme).equals(req.param("themeId"))) {
                    pool.add(item);
                }
            }
        }
        pool = pool.isEmpty() ? figures : pool;
        synchronized (PayService.class) {
            int diamonds = PayService.diamonds(userId);
            if (diamonds < cost) {
                return Reply.json(o("0").put("isSucceed", 2).put("m", "钻石不足，请先充值"));
            }
            PayService.setBalance(userId, diamonds - cost, PayService.coins(userId));
        }
        Wardrobe wardrobe = wardrobe(userId);
        JSONArray won = new JSONArray();
        for (int i = 0; i < count; i++) {
            Item item = pool.get(new java.util.Random().nextInt(pool.size()));
            wardrobe.scraps.merge(item.id, 1, Integer::sum);
            won.put(new JSONObject().put("id", item.id).put("imageUrl", item.image()).put("sex", item.sex)
                    .put("intro", item.intro).put("name", item.name).put("typeName", item.typeName)
                    .put("type", item.type).put("iconUrl", item.image()));
        }
        return Reply.json(o("0").put("isSucceed", 1).put("drawNum", -1).put("a", won).put("m", ""));
    }

    // userId, platform: the packs of draws on sale, bought through the pay part (which never pays)
    private static Reply drawCards(Request req) throws Exception {
        if (Users.get(req.param("userId")) == null) {
            return Reply.json(o("1").put("m", "请先登录"));
        }
        JSONArray cards = new JSONArray()
                .put(new JSONObject().put("Id", 1).put("ProductId", "figure_draw_1").put("Num", 1).put("Price", ONE_PRICE))
                .put(new JSONObject().put("Id", 2).put("ProductId", "figure_draw_10").put("Num", 10).put("Price", TEN_PRICE));
        return Reply.json(o("0").put("cardList", cards).put("payModeList", new JSONArray()));
    }

    // userId, id, type (1 figure, 2 background): only what the user owns
    private static Reply dress(Request req) throws Exception {
        String userId = req.param("userId");
        Item item = ITEMS.get(req.intParam("id", -1));
        if (Users.get(userId) == null || item == null) {
            return Reply.json(o("1").put("m", "形象不存在"));
        }
        Wardrobe wardrobe = wardrobe(userId);
        if (!wardrobe.owned.contains(item.id)) {
            return Reply.json(o("0").put("isSucceed", 0).put("m", "还没有拥有「" + item.name + "」，集齐碎片后可以兑换"));
        }
        if (item.background) {
            wardrobe.background = item.id;
            return Reply.json(o("0").put("isSucceed", 1).put("nowImgUrl", item.image()).put("name", item.name)
                    .put("dynamicImgType", 0).put("alreadyPutOnId", String.valueOf(item.id)).put("m", "装扮成功"));
        }
        synchronized (wardrobe.worn) {
            wardrobe.worn.removeIf(id -> ITEMS.get(id).type == item.type);
            wardrobe.worn.add(item.id);
        }
        return Reply.json(o("0").put("isSucceed", 1).put("nowImgUrl", item.image()).put("name", item.name)
                .put("dynamicImgType", 0).put("alreadyPutOnId", joined(wardrobe.worn)).put("m", "装扮成功"));
    }

    // userId, id, type: the scraps the item needs become the item
    private static Reply convert(Request req) throws Exception {
        Item item = ITEMS.get(req.intParam("id", -1));
        if (item == null) {
            return Reply.json(o("1").put("m", "形象不存在"));
        }
        Wardrobe wardrobe = wardrobe(req.param("userId"));
        int held = wardrobe.scraps.getOrDefault(item.id, 0);
        if (wardrobe.owned.contains(item.id)) {
            return Reply.json(o("0").put("id", item.id).put("isSucceed", 0).put("m", "已经拥有「" + item.name + "」"));
        }
        if (held < item.price) {
            return Reply.json(o("0").put("id", item.id).put("isSucceed", 0)
                    .put("m", "碎片不足，还差" + (item.price - held) + "片"));
        }
        wardrobe.scraps.put(item.id, held - item.price);
        wardrobe.owned.add(item.id);
        return Reply.json(o("0").put("id", item.id).put("isSucceed", 1).put("m", "兑换成功，获得「" + item.name + "」"));
    }

    // userId, id, num: each scrap recycled gives 10 points
    private static Reply recycle(Request req) throws Exception {
        Item item = ITEMS.get(req.intParam("id", -1));
        int num = req.intParam("num", 0);
        if (item == null) {
            return Reply.json(o("1").put("m", "形象不存在"));
        }
        Wardrobe wardrobe = wardrobe(req.param("userId"));
        int held = wardrobe.scraps.getOrDefault(item.id, 0);
        if (num <= 0 || num > held) {
            return Reply.json(o("0").put("isSucceed", 0).put("m", "碎片数量不足"));
        }
        wardrobe.scraps.put(item.id, held - num);
        wardrobe.points += num * 10;
        return Reply.json(o("0").put("isSucceed", 1).put("tip", "回收成功，获得" + num * 10 + "积分").put("m", ""));
    }
}
