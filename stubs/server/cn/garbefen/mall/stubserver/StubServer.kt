/*
 * Stand-in for the shop's backend: a small working replacement of the server that
 * cn.garbefen.mall.api.Apis talks to. A plain JDK HTTP server answering exactly the paths of Apis
 * in the app's RespWrapper shape (code 1 + data; -99 for an unknown member; other codes with a
 * message for refusals), over an in-memory store seeded from stubs/server/shop-data.json.
 * Alipay/WeChat payments only answer pay parameters; payment by balance is done for real.
 */
package cn.garbefen.mall.stubserver

import com.google.gson.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.*
import javax.imageio.ImageIO

/** A refused request: answered as RespWrapper(code, message) with HTTP 200. */
class Refuse(val code: Int, message: String) : Exception(message)

class StubServer(port: Int = 0, private val dataFile: File = defaultDataFile()) {

    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var db: JsonObject = JsonObject()
    private val now get() = System.currentTimeMillis() / 1000
    private val captchas = HashMap<String, String>()
    private val files = HashMap<String, ByteArray>()
    private val routes = HashMap<String, (Req) -> JsonElement>()
    private val random = Random()

    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    /** The store as it stands, e.g. for a test to publish a newer version. */
    val store: JsonObject get() = db

    /** The last captcha issued to a phone, as printed on the console. */
    fun captchaOf(phone: String): String? = synchronized(this) { captchas[phone] }

    init {
        reset()
        routes()
        http.createContext("/") { ex -> synchronized(this) { handle(ex) } }
    }

    /** Back to the seeded store, as if just started. */
    fun reset() = synchronized(this) {
        db = JsonParser.parseString(dataFile.readText()).asJsonObject
        captchas.clear()
        files.clear()
        val start = now
        // Seeded times are relative to the start: 0 stays "not set", -n is n seconds ago.
        fun shift(e: JsonElement) {
            when {
                e.isJsonArray -> e.asJsonArray.forEach(::shift)
                e.isJsonObject -> for ((k, v) in e.asJsonObject.entrySet()) {
                    if (k in TIME_KEYS && v.isJsonPrimitive && v.asLong < 0) e.asJsonObject.addProperty(k, start + v.asLong) else shift(v)
                }
            }
        }
        shift(db)
    }

    fun start(): StubServer = apply { http.start() }
    fun stop() = http.stop(0)

    // region plumbing
    class Req(val path: String, val p: Map<String, String>, val body: JsonObject, val parts: Map<String, Pair<String, ByteArray>>) {
        fun s(k: String): String? = p[k] ?: body.get(k)?.takeUnless { it.isJsonNull }?.asString
        fun i(k: String): Int? = s(k)?.trim()?.toIntOrNull()
        fun int(k: String): Int = i(k) ?: throw Refuse(2, "缺少参数 $k")
        fun str(k: String): String = s(k)?.takeIf { it.isNotBlank() } ?: throw Refuse(2, "缺少参数 $k")
        val page get() = maxOf(i("page") ?: 1, 1)
        val count get() = maxOf(i("count") ?: 20, 1)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trim('/')
        if (path.startsWith("img/") || path.startsWith("files/")) return sendFile(ex, path)
        val raw = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val p = HashMap<String, String>()
        parseForm(ex.requestURI.rawQuery, p)
        var body = JsonObject()
        val parts = HashMap<String, Pair<String, ByteArray>>()
        when {
            type.startsWith("application/json") && raw.isNotEmpty() -> body = JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject
            type.startsWith("application/x-www-form-urlencoded") -> parseForm(String(raw, Charsets.UTF_8), p)
            type.startsWith("multipart/") -> parseMultipart(raw, type.substringAfter("boundary=").trim('"'), parts)
        }
        val out = JsonObject()
        val route = routes[path]
        try {
            if (route == null) throw Refuse(404, "接口不存在：$path")
            out.addProperty("code", 1)
            out.add("data", route(Req(path, p, body, parts)))
        } catch (e: Refuse) {
            out.addProperty("code", e.code)
            out.addProperty("message", e.message)
        } catch (e: Exception) {
            e.printStackTrace()
            out.addProperty("code", 500)
            out.addProperty("message", "服务器错误：$e")
        }
        val json = gson.toJson(out).replace("{img}", "${baseUrl}img").toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, json.size.toLong())
        ex.responseBody.use { it.write(json) }
    }

    private fun parseForm(s: String?, into: MutableMap<String, String>) {
        s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(raw: ByteArray, boundary: String, into: MutableMap<String, Pair<String, ByteArray>>) {
        val text = String(raw, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            into[name] = fileName to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    /** Uploaded files as stored; seeded images are plain solid placeholders, one colour per name. */
    private fun sendFile(ex: HttpExchange, path: String) {
        val bytes = files[path] ?: if (path.startsWith("img/")) placeholder(path) else null
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1); ex.close(); return
        }
        ex.responseHeaders.add("Content-Type", if (path.endsWith(".png")) "image/png" else "application/octet-stream")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun placeholder(path: String): ByteArray {
        val img = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB)
        val rgb = path.hashCode() and 0x7f7f7f or 0x404040
        for (x in 0 until 16) for (y in 0 until 16) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
    // endregion

    // region store helpers
    private fun arr(k: String): JsonArray = db.getAsJsonArray(k) ?: JsonArray().also { db.add(k, it) }
    private fun list(k: String): List<JsonObject> = arr(k).map { it.asJsonObject }
    private fun JsonObject.i(k: String): Int = get(k)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.l(k: String): Long = get(k)?.takeUnless { it.isJsonNull }?.asLong ?: 0
    private fun JsonObject.s(k: String): String? = get(k)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.m(k: String): BigDecimal = s(k)?.toBigDecimalOrNull() ?: BigDecimal.ZERO
    private fun JsonObject.ints(k: String): List<Int> = getAsJsonArray(k)?.map { it.asInt } ?: emptyList()
    private fun money(v: BigDecimal): String = v.setScale(2, RoundingMode.HALF_UP).toPlainString()
    private fun obj(vararg kv: Pair<String, Any?>): JsonObject = JsonObject().apply { kv.forEach { (k, v) -> add(k, gson.toJsonTree(v)) } }
    private fun <T> JsonArray.of(items: Iterable<T>, f: (T) -> JsonElement) = apply { items.forEach { add(f(it)) } }
    private fun jsonList(items: Iterable<JsonObject>, f: (JsonObject) -> JsonElement = { it }) = JsonArray().of(items, f)
    private fun <T> List<T>.page(r: Req): List<T> = drop((r.page - 1) * r.count).take(r.count)
    private fun nextId(k: String, id: String) = (list(k).maxOfOrNull { it.i(id) } ?: 0) + 1
    private fun date(sec: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date(sec * 1000))

    private fun user(r: Req): JsonObject {
        val id = r.i("member_id") ?: throw Refuse(-99, "请先登录")
        return list("users").firstOrNull { it.i("member_id") == id } ?: throw Refuse(-99, "登录状态已失效，请重新登录")
    }

    private fun goods(gid: Int): JsonObject = list("goods").firstOrNull { it.i("gid") == gid } ?: throw Refuse(2, "商品不存在")
    private fun brand(id: Int): JsonObject? = list("brands").firstOrNull { it.i("brand_id") == id }
    private fun brandName(g: JsonObject) = brand(g.i("brand_id"))?.s("brand_name") ?: ""
    private fun img(g: JsonObject, n: Int = 0) = "{img}/goods-${g.i("gid")}-$n.png"
    private fun gidsOf(s: String?): List<Int> = s?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: emptyList()

    private fun goodsCommon(g: JsonObject) = obj("gid" to g.i("gid"), "goods_name" to g.s("goods_name"), "goods_rent" to g.s("goods_rent"),
            "brand_name" to brandName(g), "img" to img(g), "goods_purchase" to g.s("goods_purchase"), "goods_deposit" to g.s("goods_deposit"),
            "goods_marketprice" to g.s("goods_marketprice"), "is_overseas" to g.i("is_overseas"), "is_zero" to g.i("is_zero")).apply {
        add("tag_goods", jsonList(list("goodsTags").filter { it.i("tag_id") in g.ints("tags") }))
    }

    private fun userInfo(u: JsonObject) = obj(*listOf("member_id", "member_name", "member_avatar", "member_sign", "member_nickname", "card_id",
            "review_msg", "member_truename", "member_sex", "certification_state", "member_mobile").map { it to u.get(it) }.toTypedArray())

    private fun areaName(id: Int): String? {
        fun find(a: JsonArray?): String? = a?.map { it.asJsonObject }?.firstNotNullOfOrNull {
            if (it.i("area_id") == id) it.s("area_name") else find(it.getAsJsonArray("area"))
        }
        return find(arr("areas"))
    }

    private fun address(a: JsonObject) = a.deepCopy().apply {
        addProperty("area_info", listOf("province_id", "city_id", "area_id").mapNotNull { areaName(a.i(it)) }.joinToString(" "))
    }

    private fun comment(c: JsonObject): JsonObject {
        val u = list("users").firstOrNull { it.i("member_id") == c.i("member_id") }
        val g = goods(c.i("gid"))
        return obj("geval_id" to c.i("geval_id"), "geval_content" to c.s("content"), "geval_addtime" to c.l("addtime"),
                "geval_image" to c.getAsJsonArray("images"), "geval_frommembername" to (u?.s("member_nickname") ?: "匿名"),
                "member_avatar" to u?.s("member_avatar"), "goods_name" to g.s("goods_name"), "goods_rent" to g.s("goods_rent"),
                "geval_goodsid" to g.i("gid"), "goods_image" to img(g))
    }

    private fun log(u: JsonObject, money: String, name: String) =
            arr("balance_log").add(obj("member_id" to u.i("member_id"), "money" to money, "addtime" to now, "log_name" to name))

    private fun addPoints(u: JsonObject, points: Int, type: Int, item: Int) {
        u.addProperty("points", u.i("points") + points)
        arr("points_log").add(obj("member_id" to u.i("member_id"), "type" to type, "item_id" to item, "points" to points, "op_type" to 1, "take_time" to now))
    }

    /** Pay parameters for the billing services; their stand-ins in the app answer unpaid. */
    private fun payParams(payType: Int, sn: String, amount: String): JsonObject = when (payType) {
        1 -> obj("wx_app" to mapOf("appid" to "wx-stub-app", "partnerid" to "1900000000", "prepayid" to "wx$sn", "package" to "Sign=WXPay",
                "noncestr" to UUID.randomUUID().toString().replace("-", ""), "timestamp" to now.toString(), "sign" to "STUB"))
        2 -> obj("ali_app" to "app_id=stub&method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"$sn\",\"total_amount\":\"$amount\"}&sign=STUB")
        else -> throw Refuse(2, "请选择支付方式")
    }

    private fun pay(u: JsonObject, amount: BigDecimal, name: String) {
        if (u.m("balance") - u.m("freeze") < amount) throw Refuse(3, "余额不足")
        u.addProperty("balance", money(u.m("balance") - amount))
        u.addProperty("used_balance", money(u.m("used_balance") + amount))
        log(u, "-" + money(amount), name)
    }

    private val states = mapOf(2 to "待付款", 3 to "待发货", 4 to "待归还", 5 to "待评价", 6 to "待签收", 7 to "交易完成")

    private fun orderOf(u: JsonObject, id: Int) = list("orders").firstOrNull { it.i("order_id") == id && it.i("member_id") == u.i("member_id") }
            ?: throw Refuse(2, "订单不存在")

    private fun orderSn(o: JsonObject) = "GB%08d".format(o.i("order_id"))

    /** Deposit, the part of it paid by the member's available deposit, and what is left to pay. */
    private fun amounts(u: JsonObject, gs: List<JsonObject>): Triple<BigDecimal, BigDecimal, BigDecimal> {
        val deposit = gs.fold(BigDecimal.ZERO) { a, g -> a + g.m("goods_deposit") }
        val deduct = u.m("deposit").min(deposit)
        return Triple(deposit, deduct, deposit - deduct)
    }

    private fun orderItem(o: JsonObject): JsonObject {
        val gs = o.ints("gids").map(::goods)
        val g = gs.first()
        val rent = gs.fold(BigDecimal.ZERO) { a, x -> a + x.m("goods_rent") }
        val days = if (o.i("state") in listOf(4, 5, 7)) maxOf(o.i("rent_day"), 1) else o.i("rent_day")
        val addr = list("addresses").firstOrNull { it.i("address_id") == o.i("address_id") }
        val deposit = money(gs.fold(BigDecimal.ZERO) { a, x -> a + x.m("goods_deposit") })
        return obj("rec_id" to o.i("order_id"), "order_id" to o.i("order_id"), "gid" to g.i("gid"), "rent_day" to days,
                "add_time" to o.l("add_time"), "payment_time" to o.l("payment_time"), "goods_name" to g.s("goods_name"),
                "goods_fee" to money(rent), "rent_fee" to money(rent * BigDecimal(days)),
                "rent_limit_desc" to (if (o.i("state") == 4) "请在租期结束前预约归还" else null), "goods_image" to img(g),
                "goods_rent" to money(rent), "goods_deposit" to deposit,
                "express_desc" to "往返包邮", "deposit_final" to (o.s("deposit_final") ?: deposit),
                "goods_marketprice" to g.s("goods_marketprice"), "goods_yongjin" to "0.00", "goods_num" to gs.size,
                "goods_pay_price" to (o.s("deposit_final") ?: deposit), "brand_name" to brandName(g), "order_sn" to orderSn(o),
                "rent_edate" to (if (o.l("payment_time") > 0) date(o.l("payment_time") + 30L * 86400).substring(0, 10) else ""),
                "goodsData" to gs.map { mapOf("gid" to it.i("gid"), "goods_name" to it.s("goods_name"), "goods_image" to img(it), "goods_rent" to it.s("goods_rent")) },
                "order_state_array" to mapOf("state" to o.i("state"), "state_value" to (states[o.i("state")] ?: "订单异常")),
                "reciver_info" to addr?.let(::address))
    }

    private fun createOrder(r: Req, u: JsonObject): JsonObject {
        val gs = gidsOf(r.s("gids")).map(::goods)
        if (gs.isEmpty()) throw Refuse(2, "请选择商品")
        val type = r.i("type") ?: 0
        if (type == 1 && (gs.size > 3 || gs.any { it.i("isTryGoods") != 1 })) throw Refuse(2, "定制包箱最多3件定制商品")
        if (type == 2 && gs.size > 2) throw Refuse(2, "全明星包箱最多2件商品")
        val addressId = r.int("address_id")
        if (list("addresses").none { it.i("address_id") == addressId && it.i("member_id") == u.i("member_id") }) throw Refuse(2, "请选择收货地址")
        val (_, deduct, final) = amounts(u, gs)
        return obj("order_id" to nextId("orders", "order_id"), "member_id" to u.i("member_id"), "state" to 2, "gids" to gs.map { it.i("gid") },
                "type" to type, "pay_type" to (r.i("pay_type") ?: 0), "address_id" to addressId, "pgids" to r.s("pgids"), "add_time" to now,
                "payment_time" to 0, "rent_day" to 0, "deposit_deduct" to money(deduct), "deposit_final" to money(final))
    }

    /** The order becomes paid: the deposit offset is taken, the goods sell and the member earns points. */
    private fun paid(u: JsonObject, o: JsonObject) {
        u.addProperty("deposit", money(u.m("deposit") - o.m("deposit_deduct")))
        o.addProperty("state", 3)
        o.addProperty("payment_time", now)
        o.ints("gids").map(::goods).forEach {
            it.addProperty("sales", it.i("sales") + 1)
            addPoints(u, it.i("integral"), 1, o.i("order_id"))
        }
    }

    private fun express(e: JsonObject?): JsonObject? = e?.let {
        val items = it.getAsJsonArray("list").map { x -> x.asJsonObject }.sortedByDescending { x -> x.l("AcceptTime") }
        it.deepCopy().apply {
            add("list", JsonArray().of(items.withIndex()) { (i, x) ->
                obj("AcceptStation" to x.s("AcceptStation"), "AcceptTime" to date(x.l("AcceptTime")), "first" to (i == 0), "last" to (i == items.size - 1))
            })
        }
    }
    // endregion

    private fun routes() {
        val r = routes

        // app
        r["app/version"] = { db["version"] }
        r["app/areas"] = {
            fun fill(a: JsonArray, parent: Int, deep: Int): JsonArray = JsonArray().of(a.map { it.asJsonObject }) { x ->
                x.deepCopy().apply {
                    addProperty("area_parent_id", parent); addProperty("area_deep", deep); addProperty("area_sort", x.i("area_id"))
                    add("area", x.getAsJsonArray("area")?.let { fill(it, x.i("area_id"), deep + 1) })
                }
            }
            fill(arr("areas"), 0, 1)
        }
        val advs: (Req) -> JsonElement = { q ->
            val slots = q.s("stype")?.split(',')?.map { it.trim() } ?: emptyList()
            obj("advs" to JsonObject().apply { slots.forEach { s -> db.getAsJsonObject("advs")[s]?.let { add(s, it) } } })
        }
        r["app/advs/index"] = advs
        r["app/advs"] = advs
        r["app/home"] = {
            val home = db.getAsJsonObject("home")
            obj("topBanner" to home["topBanner"], "topWord" to home["topWord"], "data" to JsonArray().of(home.getAsJsonArray("sections").map { it.asJsonObject }) { s ->
                obj("lunbo" to s["lunbo"], "goodsArr" to JsonArray().of(s.ints("gids").map(::goods)) { g ->
                    goodsCommon(g).apply { remove("tag_goods"); addProperty("goods_commonid", g.i("gid")) }
                })
            })
        }
        r["app/topics"] = {
            JsonObject().apply {
                listOf("app_top", "app_middle", "app_bottom").forEach { slot ->
                    add(slot, jsonList(list("topics").filter { it.s("slot") == slot }) { t ->
                        obj(*listOf("topic_id", "topic_desc", "topic_tag", "topic_special_desc", "topic_view", "topic_img").map { it to t[it] }.toTypedArray())
                    })
                }
            }
        }
        r["app/topics/detail"] = { q ->
            val t = list("topics").firstOrNull { it.i("topic_id") == q.int("topic_id") } ?: throw Refuse(2, "专题不存在")
            JsonObject().apply {
                listOf("tupianzuhe", "dapei", "tuijianshangpin").forEach { k ->
                    add(k, JsonArray().of(t.ints(k).map(::goods)) { g ->
                        obj("gid" to g.i("gid"), "goods_rent" to g.s("goods_rent"), "goods_marketprice" to g.s("goods_marketprice"),
                                "goods_name" to g.s("goods_name"), "brand_name" to brandName(g), "goods_image" to img(g), "is_overseas" to g.i("is_overseas"))
                    })
                }
            }
        }

        // goods
        r["goods/category"] = { obj("category" to db["categories"], "scene" to db["scene"], "season" to db["season"], "newest" to db["newest"]) }
        r["goods/out-category"] = { obj("priceRange" to db["priceRange"], "category" to db["categories"], "goodsSort" to db["goodsSort"]) }
        r["goods/index"] = { q ->
            jsonList(list("goods").sortedBy { it.i("add_day") }.page(q)) { g ->
                val likers = list("carts").filter { it.i("gid") == g.i("gid") }.mapNotNull { c -> list("users").firstOrNull { it.i("member_id") == c.i("member_id") } }
                obj("gid" to g.i("gid"), "goods_name" to g.s("goods_name"), "brand_name" to brandName(g), "goods_marketprice" to g.s("goods_marketprice"),
                        "goods_rent" to g.s("goods_rent"), "is_overseas" to g.i("is_overseas"), "img" to img(g),
                        "avatarList" to likers.map { it.s("member_avatar") ?: "" }, "zan" to likers.size.toString())
            }
        }
        r["goods/overseas"] = { q -> jsonList(list("goods").filter { it.i("is_overseas") == 1 }.page(q), ::goodsCommon) }
        r["goods/recommend"] = { q -> jsonList(list("goods").filter { it.i("recommend") == 1 }.page(q), ::goodsCommon) }
        r["goods/star"] = { q -> jsonList(list("goods").filter { it.i("star") == 1 }.page(q), ::goodsCommon) }
        r["goods/free"] = { q -> jsonList(list("goods").filter { it.i("is_zero") == 1 }.page(q), ::goodsCommon) }
        r["goods/search"] = { q ->
            val cats = gidsOf(q.s("gc_id"))
            val range = list("priceRange").firstOrNull { it.i("price_type") == q.i("price_type") }
            val min = q.i("rent_min") ?: range?.get("rent_min")?.asInt
            val max = q.i("rent_max") ?: range?.get("rent_max")?.asInt
            val kw = q.s("goods_name")?.trim()?.takeIf { it.isNotEmpty() }
            var gs = list("goods").filter { g ->
                (cats.isEmpty() || g.i("gc_id") in cats) &&
                        (q.i("scene_tag_id")?.let { g.i("scene_tag_id") == it } ?: true) &&
                        (q.i("season_tag_id")?.let { g.i("season_tag_id") == it } ?: true) &&
                        (q.i("brand_id")?.let { g.i("brand_id") == it } ?: true) &&
                        (q.i("is_overseas")?.takeIf { it != 2 }?.let { g.i("is_overseas") == it } ?: true) &&
                        (q.i("tryList")?.let { it != 1 || g.i("isTryGoods") == 1 } ?: true) &&
                        (q.i("day")?.let { g.i("add_day") <= it } ?: true) &&
                        (min == null || g.m("goods_rent") >= BigDecimal(min)) && (max == null || g.m("goods_rent") <= BigDecimal(max)) &&
                        (kw == null || g.s("goods_name")!!.contains(kw, true) || brandName(g).contains(kw, true))
            }
            gs = when (q.i("sort_type_value")) {
                3 -> gs.sortedByDescending { it.i("sales") }
                32 -> gs.sortedBy { it.i("sales") }
                4 -> gs.sortedByDescending { it.i("views") }
                5 -> gs.sortedByDescending { it.m("goods_rent") }
                52 -> gs.sortedBy { it.m("goods_rent") }
                else -> gs.sortedBy { it.i("gid") }
            }
            jsonList(gs.page(q), ::goodsCommon)
        }
        r["goods/detail"] = { q ->
            val g = goods(q.int("gid"))
            val u = q.i("member_id")?.let { id -> list("users").firstOrNull { it.i("member_id") == id } }
            g.addProperty("views", g.i("views") + 1)
            if (u != null) {
                arr("history").remove(list("history").firstOrNull { it.i("member_id") == u.i("member_id") && it.i("gid") == g.i("gid") })
                arr("history").add(obj("member_id" to u.i("member_id"), "gid" to g.i("gid"), "browsetime" to now))
            }
            val cart = u?.let { list("carts").firstOrNull { c -> c.i("member_id") == it.i("member_id") && c.i("gid") == g.i("gid") } }
            val texts = db.getAsJsonObject("texts")
            val detail = g.deepCopy().apply {
                listOf("gc_id", "scene_tag_id", "season_tag_id", "add_day", "sales", "views", "star", "recommend", "tags", "is_zero").forEach { remove(it) }
                addProperty("cart_id", cart?.i("cart_id") ?: 0)
                addProperty("goods_image", img(g)); addProperty("brand_name", brandName(g)); addProperty("arrivalDay", 2)
                addProperty("goods_freight", "0.00"); addProperty("goods_deposit_desc", texts.s("deposit_desc"))
                addProperty("tryRentStartDay", if (g.i("isTryGoods") == 1) "3" else null); add("rentDayLimit", texts["rentDayLimit"])
            }
            obj("detail" to detail, "rentCalculate" to texts["rentCalculate"], "sendBack" to texts["sendBack"], "buyBtn" to texts["buyBtn"],
                    "imgs" to (0..2).map { mapOf("goods_image" to img(g, it)) },
                    "commendList" to jsonList(list("comments").filter { it.i("gid") == g.i("gid") }.sortedByDescending { it.l("addtime") }.take(1), ::comment),
                    "recommend" to jsonList(list("goods").filter { it.i("gc_id") == g.i("gc_id") && it !== g }.take(4), ::goodsCommon))
        }
        r["goods/comments"] = { q ->
            val gid = q.int("gid")
            jsonList(list("comments").filter { it.i("gid") == gid }.sortedByDescending { it.l("addtime") }.page(q), ::comment)
        }
        r["brands"] = { jsonList(list("brands")) { b -> obj("brand_id" to b.i("brand_id"), "brand_name" to b.s("brand_name"), "brand_pic" to "{img}/brand-${b.i("brand_id")}.png") } }
        r["brands/initials"] = {
            val groups = list("brands").groupBy { it.s("brand_initial")!! }.toSortedMap()
            obj("alphabet" to groups.keys.toList(), "brandlist" to groups.map { (k, bs) ->
                mapOf("alphabet" to k, "brandlist" to bs.map { b ->
                    mapOf("brand_id" to b.i("brand_id"), "brand_name" to b.s("brand_name"), "brand_pic_square" to "{img}/brand-${b.i("brand_id")}.png", "brand_initial" to k)
                })
            })
        }
        r["brands/advs"] = { db["brandAdv"] }
        r["brands/detail"] = { q ->
            val b = brand(q.int("brand_id")) ?: throw Refuse(2, "品牌不存在")
            b.deepCopy().apply { addProperty("brand_pic", "{img}/brand-${b.i("brand_id")}.png"); addProperty("brand_banner", "{img}/brand-banner-${b.i("brand_id")}.png") }
        }

        // user
        r["user/captcha"] = { q ->
            val phone = q.str("mobile")
            if (!phone.matches(Regex("1\\d{10}"))) throw Refuse(2, "请输入正确的手机号")
            val code = "%04d".format(random.nextInt(10000))
            captchas[phone] = code
            println("[stub server] captcha for $phone: $code")
            JsonNull.INSTANCE
        }
        fun checkCaptcha(q: Req): String {
            val phone = q.str("mobile")
            if (captchas[phone] == null || captchas[phone] != q.s("sms_captcha")) throw Refuse(2, "验证码错误")
            return phone
        }
        fun signIn(phone: String, role: (Boolean) -> String): JsonObject {
            var u = list("users").firstOrNull { it.s("member_mobile") == phone }
            val isNew = u == null
            if (u == null) {
                u = obj("member_id" to nextId("users", "member_id"), "member_mobile" to phone, "member_name" to phone,
                        "member_nickname" to "用户" + phone.takeLast(4), "member_avatar" to null, "member_sign" to null, "member_sex" to 2,
                        "certification_state" to 0, "card_id" to null, "member_truename" to null, "review_msg" to null,
                        "balance" to "0.00", "freeze" to "0.00", "used_balance" to "0.00", "deposit" to "0.00", "points" to 0)
                arr("users").add(u)
            }
            u.addProperty("token", UUID.randomUUID().toString())
            return obj("info" to userInfo(u), "role" to role(isNew), "token" to u.s("token"))
        }
        r["user/login"] = { q -> signIn(checkCaptcha(q)) { if (it) "register" else "login" } }
        r["user/register"] = { q ->
            val phone = checkCaptcha(q)
            val pwd = q.str("pwd")
            signIn(phone) { "login" }.also { list("users").first { it.s("member_mobile") == phone }.addProperty("password", pwd) }
        }
        r["user/info"] = { q -> userInfo(user(q)) }
        r["user/edit"] = { q ->
            val u = user(q)
            val d = JsonParser.parseString(q.str("edit_data")).asJsonObject
            for ((k, v) in d.entrySet()) if (!v.isJsonNull && k in listOf("member_sex", "member_name", "member_nickname", "member_sign", "member_avatar")) u.add(k, v)
            JsonNull.INSTANCE
        }
        r["upload"] = { q ->
            val (fileName, bytes) = q.parts.values.firstOrNull() ?: throw Refuse(2, "请选择图片")
            val name = "u${files.size + 1}-${fileName.ifEmpty { "image.png" }}"
            files["files/$name"] = bytes
            obj("name" to name, "ossurl" to "${baseUrl}files/$name")
        }
        r["user/certify"] = { q ->
            val u = user(q)
            val card = q.str("card_id")
            if (!card.matches(Regex("\\d{17}[\\dXx]"))) throw Refuse(2, "身份证号码格式不正确")
            u.addProperty("member_truename", q.str("member_truename")); u.addProperty("card_id", card)
            u.addProperty("card_hand", q.str("card_hand"))
            u.addProperty("card_front", q.str("card_front")); u.addProperty("card_back", q.str("card_back"))
            u.addProperty("certification_state", 1); u.add("review_msg", JsonNull.INSTANCE)
            JsonNull.INSTANCE
        }
        r["user/cart"] = { q ->
            val u = user(q)
            jsonList(list("carts").filter { it.i("member_id") == u.i("member_id") }.sortedByDescending { it.i("cart_id") }.page(q)) { c ->
                val g = goods(c.i("gid"))
                obj("gid" to g.i("gid"), "goods_name" to g.s("goods_name"), "goods_rent" to g.s("goods_rent"), "brand_name" to brandName(g),
                        "img" to img(g), "cart_id" to c.i("cart_id"))
            }
        }
        r["user/cart/add"] = { q ->
            val u = user(q)
            val g = goods(q.int("gid"))
            val c = list("carts").firstOrNull { it.i("member_id") == u.i("member_id") && it.i("gid") == g.i("gid") }
                    ?: obj("cart_id" to nextId("carts", "cart_id"), "member_id" to u.i("member_id"), "gid" to g.i("gid")).also { arr("carts").add(it) }
            obj("cart_id" to c.i("cart_id"))
        }
        r["user/cart/remove"] = { q ->
            val u = user(q)
            val c = list("carts").firstOrNull { it.i("member_id") == u.i("member_id") && it.i("cart_id") == q.int("cart_id") } ?: throw Refuse(2, "商品不在专柜中")
            arr("carts").remove(c)
            JsonNull.INSTANCE
        }
        r["user/history"] = { q ->
            val u = user(q)
            jsonList(list("history").filter { it.i("member_id") == u.i("member_id") }.sortedByDescending { it.l("browsetime") }.page(q)) { h ->
                val g = goods(h.i("gid"))
                obj("gid" to g.i("gid"), "browsetime" to h.l("browsetime"), "brand_name" to brandName(g), "goods_name" to g.s("goods_name"),
                        "goods_rent" to g.s("goods_rent"), "goods_image" to img(g))
            }
        }
        r["user/comments"] = { q ->
            val u = user(q)
            jsonList(list("comments").filter { it.i("member_id") == u.i("member_id") }.sortedByDescending { it.l("addtime") }.page(q), ::comment)
        }
        r["user/points"] = { q ->
            val u = user(q)
            val logs = list("points_log").withIndex().filter { it.value.i("member_id") == u.i("member_id") }.reversed().page(q)
            obj("integralSum" to u.i("points"), "integralList" to logs.map { (i, p) ->
                mapOf("integral_id" to i + 1, "member_id" to p.i("member_id"), "type" to p.i("type"), "item_id" to p.i("item_id"), "points" to p.i("points"),
                        "op_type" to p.i("op_type"), "take_time" to p.l("take_time"), "create_date" to date(p.l("take_time")), "update_date" to date(p.l("take_time")))
            })
        }
        r["user/vip"] = { q ->
            val u = user(q)
            val price = db.s("vip_price")!!
            val sn = "VIP%06d".format(arr("vip_orders").size() + 1)
            val payType = q.int("pay_type")
            arr("vip_orders").add(obj("sn" to sn, "member_id" to u.i("member_id"), "amount" to price, "paid" to (payType == 3)))
            if (payType == 3) {
                pay(u, BigDecimal(price), "购买会员卡"); u.addProperty("vip", 1); JsonObject()
            } else payParams(payType, sn, price)
        }

        // address
        r["address/list"] = { q ->
            val u = user(q)
            jsonList(list("addresses").filter { it.i("member_id") == u.i("member_id") }.sortedByDescending { it.i("is_default") }, ::address)
        }
        fun edit(a: JsonObject, data: String) {
            val d = JsonParser.parseString(data).asJsonObject
            for ((k, v) in d.entrySet()) if (!v.isJsonNull && k in listOf("true_name", "area_id", "city_id", "province_id", "address", "mob_phone")) a.add(k, v)
            if (a.s("true_name").isNullOrBlank() || a.s("mob_phone").isNullOrBlank() || a.s("address").isNullOrBlank() || a.i("area_id") <= 0)
                throw Refuse(2, "请填写完整的收货地址")
        }
        r["address/add"] = { q ->
            val u = user(q)
            val a = obj("address_id" to nextId("addresses", "address_id"), "member_id" to u.i("member_id"), "tel_phone" to null,
                    "is_default" to if (list("addresses").none { it.i("member_id") == u.i("member_id") }) 1 else 0)
            edit(a, q.str("data"))
            arr("addresses").add(a)
            JsonNull.INSTANCE
        }
        fun addressById(q: Req) = list("addresses").firstOrNull { it.i("address_id") == q.int("address_id") } ?: throw Refuse(2, "地址不存在")
        r["address/edit"] = { q ->
            val a = addressById(q)
            val copy = a.deepCopy()
            edit(copy, q.str("edit_data"))
            copy.entrySet().forEach { (k, v) -> a.add(k, v) }
            JsonNull.INSTANCE
        }
        r["address/delete"] = { q ->
            val a = addressById(q)
            arr("addresses").remove(a)
            if (a.i("is_default") == 1) list("addresses").firstOrNull { it.i("member_id") == a.i("member_id") }?.addProperty("is_default", 1)
            JsonNull.INSTANCE
        }
        r["address/default"] = { q ->
            val a = addressById(q)
            list("addresses").filter { it.i("member_id") == a.i("member_id") }.forEach { it.addProperty("is_default", if (it === a) 1 else 0) }
            JsonNull.INSTANCE
        }

        // order
        r["order/preview"] = { q ->
            val u = user(q)
            val gs = gidsOf(q.s("gids")).map(::goods)
            if (gs.isEmpty()) throw Refuse(2, "请选择商品")
            val (deposit, deduct, final) = amounts(u, gs)
            val g = gs.first()
            obj("gid" to g.i("gid"), "goods_name" to g.s("goods_name"), "goods_image" to img(g), "goods_rent" to g.s("goods_rent"),
                    "goodsData" to gs.map { mapOf("gid" to it.i("gid"), "goods_name" to it.s("goods_name"), "goods_image" to img(it), "goods_rent" to it.s("goods_rent")) },
                    "goods_fee" to money(gs.fold(BigDecimal.ZERO) { a, x -> a + x.m("goods_rent") }), "goods_deposit" to money(deposit),
                    "deposit_deduct" to money(deduct), "deposit_final" to money(final), "depositRule" to db.getAsJsonObject("texts")["depositRule"],
                    "goods_marketprice" to money(gs.fold(BigDecimal.ZERO) { a, x -> a + x.m("goods_marketprice") }), "express_desc" to "往返包邮",
                    "is_balance" to if (u.m("balance") - u.m("freeze") >= final) 1 else 0, "accessoriesMax" to 2)
        }
        r["order/create"] = { q ->
            val u = user(q)
            val o = createOrder(q, u)
            val params = payParams(o.i("pay_type"), orderSn(o), o.s("deposit_final")!!)
            arr("orders").add(o)
            params
        }
        r["order/create-balance"] = { q ->
            val u = user(q)
            val o = createOrder(q, u)
            pay(u, o.m("deposit_final"), "订单支付")
            arr("orders").add(o)
            paid(u, o)
            JsonNull.INSTANCE
        }
        r["order/pay"] = { q ->
            val u = user(q)
            val o = orderOf(u, q.int("order_id"))
            if (o.i("state") != 2) throw Refuse(2, "订单状态已改变，请刷新")
            payParams(if (o.i("pay_type") == 1) 1 else 2, orderSn(o), o.s("deposit_final") ?: "0.00")
        }
        r["order/list"] = { q ->
            val u = user(q)
            val type = q.i("type") ?: 1
            jsonList(list("orders").filter { it.i("member_id") == u.i("member_id") && (type == 1 || it.i("state") == type) }
                    .sortedByDescending { it.l("add_time") }.page(q), ::orderItem)
        }
        r["order/detail"] = { q -> orderItem(orderOf(user(q), q.int("order_id"))) }
        r["order/sum"] = { q ->
            val u = user(q)
            val done = list("orders").filter { it.i("member_id") == u.i("member_id") && it.i("state") == 7 }.map(::orderItem)
            obj("count" to done.sumOf { it.get("goods_num").asInt }, "sum_price" to money(done.fold(BigDecimal.ZERO) { a, x -> a + BigDecimal(x.s("goods_pay_price")) }))
        }
        r["order/remind"] = { q ->
            val o = list("orders").firstOrNull { it.i("order_id") == q.int("order_id") } ?: throw Refuse(2, "订单不存在")
            if (o.i("state") != 3) throw Refuse(2, "该订单不能提醒发货")
            o.addProperty("reminded", o.i("reminded") + 1)
            JsonNull.INSTANCE
        }
        r["order/return"] = { q ->
            val u = user(q)
            val o = orderOf(u, q.int("order_id"))
            if (o.i("state") != 4) throw Refuse(2, "该订单不能预约归还")
            val addressId = q.int("address_id")
            if (list("addresses").none { it.i("address_id") == addressId && it.i("member_id") == u.i("member_id") }) throw Refuse(2, "请选择收货地址")
            val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            val begin = runCatching { f.parse(q.str("begin")) }.getOrNull()
            val end = runCatching { f.parse(q.str("end")) }.getOrNull()
            if (begin == null || end == null || !begin.before(end)) throw Refuse(2, "取件时间不正确")
            val code = "SF2%09d".format(o.i("order_id"))
            o.add("express_send", obj("shipper_code" to "SF", "shipper_name" to "顺丰速运", "shipper_phone" to "95338", "logistic_code" to code, "state" to 1,
                    "list" to listOf(mapOf("AcceptStation" to "已预约上门取件：${q.s("begin")} - ${q.s("end")}", "AcceptTime" to now))))
            o.addProperty("return_address_id", addressId)
            o.addProperty("state", 5)
            obj("shipperCode" to "SF", "logisticCode" to code, "shipperName" to "顺丰速运")
        }
        r["order/express"] = { q ->
            val o = list("orders").firstOrNull { orderSn(it) == q.s("order_sn") } ?: throw Refuse(2, "订单不存在")
            obj("recive" to express(o.getAsJsonObject("express_recive")), "send" to express(o.getAsJsonObject("express_send")))
        }
        r["order/comment"] = { q ->
            val u = user(q)
            val o = orderOf(u, q.int("order_id"))
            if (o.i("state") != 5) throw Refuse(2, "该订单不能评价")
            val content = q.str("content")
            val scores = listOf("scores", "scores_express", "scores_service").map { q.int(it) }
            if (scores.any { it !in 1..5 }) throw Refuse(2, "请为商品评分")
            val gids = q.i("gid")?.let { listOf(it) } ?: o.ints("gids")
            if (gids.any { it !in o.ints("gids") }) throw Refuse(2, "商品不在订单中")
            for (gid in gids) arr("comments").add(obj("geval_id" to nextId("comments", "geval_id"), "gid" to gid, "member_id" to u.i("member_id"),
                    "order_id" to o.i("order_id"), "content" to content, "addtime" to now, "scores" to scores[0],
                    "images" to (q.s("image")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList())))
            o.addProperty("state", 7)
            addPoints(u, 20, 2, o.i("order_id"))
            JsonNull.INSTANCE
        }

        // wallet
        r["wallet/balance"] = { q ->
            val u = user(q)
            obj("balance" to u.s("balance"), "freeze_predeposit" to u.s("freeze"), "can_withdraw" to money(u.m("balance") - u.m("freeze")),
                    "used_balance" to u.s("used_balance"), "in_withdraw_day" to db.s("withdraw_open"),
                    "balance_list" to list("balance_log").filter { it.i("member_id") == u.i("member_id") }.reversed())
        }
        r["wallet/recharge"] = { q ->
            val u = user(q)
            val amount = q.int("amount")
            if (amount <= 0) throw Refuse(2, "请正确输入金额")
            val sn = "RC%06d".format(arr("recharges").size() + 1)
            arr("recharges").add(obj("sn" to sn, "member_id" to u.i("member_id"), "amount" to amount, "paid" to false, "addtime" to now))
            payParams(q.int("pay_type"), sn, money(BigDecimal(amount)))
        }
        r["wallet/cards"] = { q -> obj("cartList" to db["banks"], "balance" to user(q).s("balance")) }
        r["wallet/withdraw"] = { q ->
            val u = user(q)
            val amount = q.s("money")?.toBigDecimalOrNull()?.takeIf { it > BigDecimal.ZERO } ?: throw Refuse(2, "请正确输入金额")
            if (db.s("withdraw_open") != "yes") throw Refuse(2, "当前时间不能提现")
            if (amount > u.m("balance") - u.m("freeze")) throw Refuse(2, "超出可提现金额")
            if (list("banks").none { it.i("cart_code") == q.i("cart_code") }) throw Refuse(2, "请选择银行")
            arr("withdrawals").add(obj("member_id" to u.i("member_id"), "money" to money(amount), "cart_code" to q.i("cart_code"),
                    "bank_no" to q.str("bank_no"), "bank_user" to q.str("bank_user"), "bank_mobile" to q.str("bank_mobile"), "addtime" to now))
            u.addProperty("freeze", money(u.m("freeze") + amount))
            log(u, "-" + money(amount), "申请提现")
            JsonNull.INSTANCE
        }
        fun depositRows(u: JsonObject) = list("orders").filter { it.i("member_id") == u.i("member_id") && it.i("state") != 2 }.sortedByDescending { it.l("add_time") }
        fun canBack(o: JsonObject) = o.s("refund") ?: if (o.i("state") == 7) "yes" else "nodisplay"
        r["deposit/detail"] = { q ->
            val u = user(q)
            val rows = depositRows(u).map(::orderItem)
            val frozen = depositRows(u).filter { it.i("state") != 7 }.map(::orderItem)
            obj("can_deduct_deposit_sum" to u.s("deposit"), "final_amount_deposit_sum" to money(rows.fold(BigDecimal.ZERO) { a, x -> a + BigDecimal(x.s("goods_deposit")) }),
                    "final_amount_sum" to money(frozen.fold(BigDecimal.ZERO) { a, x -> a + BigDecimal(x.s("goods_deposit")) }), "compensation_fee_sum" to "0.00")
        }
        r["deposit/list"] = { q ->
            val u = user(q)
            jsonList(depositRows(u).page(q)) { o ->
                val item = orderItem(o)
                val start = o.l("payment_time")
                val used = item.get("rent_day").asInt
                obj("order_sn" to orderSn(o), "deposit_amount" to item.s("goods_deposit"), "deposit_deduct" to (o.s("deposit_deduct") ?: "0.00"),
                        "service_fee" to "0.00", "rent_sdate" to date(start), "rent_edate" to date(start + 86400L * maxOf(used, 1)),
                        "compensation_fee" to "0.00", "compensation_status" to 0, "deposit_status" to if (o.s("refund") == "no") 2 else if (o.s("refund") == "applying") 1 else 0,
                        "surplus_amount" to item.s("goods_deposit"), "status" to o.i("state"), "goods_name" to item.s("goods_name"), "img" to item.s("goods_image"),
                        "goods_rent" to item.s("goods_rent"), "used_day" to used, "can_back_deposit" to canBack(o),
                        "back_desc" to when (canBack(o)) { "applying" -> "退款审核中，7个工作日内原路退回"; "no" -> "押金已退还"; "yes" -> "商品已归还，可申请退还押金"; else -> "归还商品后可申请退还押金" })
            }
        }
        r["deposit/refund"] = { q ->
            val o = list("orders").firstOrNull { orderSn(it) == q.s("order_sn") } ?: throw Refuse(2, "订单不存在")
            if (canBack(o) != "yes") throw Refuse(2, "该押金不能申请退款")
            o.addProperty("refund", "applying")
            JsonNull.INSTANCE
        }
        r["deposit/free"] = { q ->
            val u = user(q)
            val state = u.i("certification_state")
            val (msg, free) = when {
                state == 0 || state == 3 -> "申请免押需要先完成实名认证" to obj("buttonText" to "去认证", "buttonAction" to 1, "buttonUrl" to "")
                state == 1 -> "实名认证审核中，审核通过后可申请免押" to obj("buttonText" to "我知道了", "buttonAction" to 0, "buttonUrl" to "")
                state == 13 || state == 2 -> {
                    u.addProperty("certification_state", 11)
                    "免押申请已提交，请等待审核" to obj("buttonText" to "我知道了", "buttonAction" to 0, "buttonUrl" to "")
                }
                else -> "免押申请已提交，请勿重复申请" to obj("buttonText" to "我知道了", "buttonAction" to 0, "buttonUrl" to "")
            }
            obj("data" to free, "code" to 1, "type" to 0, "message" to msg)
        }
    }

    companion object {
        private val TIME_KEYS = setOf("add_time", "payment_time", "AcceptTime", "addtime", "browsetime", "take_time")

        /** The seed data: the system property mall.stubData, else stubs/server/shop-data.json under the project folder. */
        @JvmStatic
        fun defaultDataFile(): File = File(System.getProperty("mall.stubData") ?: "stubs/server/shop-data.json").let {
            if (it.isAbsolute || it.exists()) it else File(System.getProperty("basedir") ?: ".", it.path)
        }

        /** Starts the server alone: `StubServer [port]` (default 8080, 0 for a free one). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 8080).start()
            println("[stub server] listening on ${server.baseUrl} (start the app with -Dmall.baseUrl=${server.baseUrl})")
        }
    }
}
