// Stand-in for the app's HTTP server (the API behind LoginService, WorkService, HomeService and
// TransactionService), which can't be had: JDK HttpServer + Gson, state in memory, every answer
// computed from the requests and `settings`. No SMS gateway: auth codes go to the log. WeChat
// binding is a plain sign-in stand-in (opening the bind link binds). Attestation is a billing
// stand-in that always answers unpaid: only a test's own approveMember(phone) makes a member.
package com.cloud.holdon.server

import com.google.gson.GsonBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import javax.imageio.ImageIO

/** What tests may change. Money in cents, times in seconds. */
class StubSettings {
    var noMemberMin = 0.10                  // commission per second
    var noMemberMax = 0.15
    var memberMin = 0.15
    var memberMax = 0.20
    var earnSecondMaxMember = 12 * 3600L    // work cap of a member
    var earnSecondMaxNoMember = 20 * 60L    // trial cap of a non-member
    var restSeconds = 10 * 3600L            // rest once the cap is reached
    var deposit = 3000                      // attestation deposit
    var payeeName = "李明"
    var cardNumber = "6217000012345678901"
    var versionCode = 2                     // latest release
    var versionName = "1.1"
    var forced = false
    var content = "修复已知问题"
    var releaseDate = "2018-03-20 10:00:00"
    var levelPeople = listOf(0, 3, 10, 30, 100)  // level-1 friends needed for levels 1..5
    var materialTypes = setOf(1, 2, 3)      // material types served (1 video, 2 promotion, 3 help)
    var clock: () -> Long = { System.currentTimeMillis() }
    var host = "localhost"                  // host and port of the links handed out
    var linkPort = 0                        // 0: the port the server listens on
}

class StubServer(private val port: Int = 8088) {
    val settings = StubSettings()

    private class User(val id: Int, val phone: String, var password: String, val inviteCode: String, val inviter: User?) {
        var member = false
        var wechat = false
        val bindKey = UUID.randomUUID().toString().replace("-", "")
        var balance = 0
        var total = 0
        var paidOut = 0
        val daily = HashMap<String, Int>()
        var workedMs = 0L           // worked in the current allowance, current run excluded
        var runStart = -1L          // start of the current run, -1 when not working
        var runs = 0
        var restUntil = 0L
        var allowanceMoney = 0      // earned in the current allowance
        var notices = 0
    }

    private class Record(val id: Int, val logsCode: String, val phone: String, val logsTime: String,
                         val logsContent: String, val amount: Int, val logsType: Int,
                         val timeSure: String = "", val isSure: Int = 0, val falseBack: Int = 0)

    private data class Material(val materialCode: String, val materialTitle: String, val materialImg: String,
                                val materialLink: String, val materialContent: String, val materialType: Int)

    private class Res(val success: Boolean, val message: String, val data: Any? = null)
    private class Refused(message: String) : Exception(message)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val users = LinkedHashMap<String, User>()
    private val codes = HashMap<String, String>()
    private val records = ArrayList<Record>()
    private val materials: List<Material> = javaClass.getResourceAsStream("materials.json")!!.reader(Charsets.UTF_8)
        .use { gson.fromJson(it, Array<Material>::class.java).toList() }
    private var http: HttpServer? = null

    init {
        System.setProperty("java.awt.headless", "true")
    }

    fun start() {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    /** The auth code last sent to [phone] (there is no SMS gateway; it is also logged). */
    @Synchronized
    fun authCodeOf(phone: String): String? = codes[phone]

    /** The only way to become a member: attestation is billing and never reports paid. */
    @Synchronized
    fun approveMember(phone: String) {
        user(phone).member = true
    }

    /** How many attestation notices [phone] has sent. */
    @Synchronized
    fun noticesOf(phone: String): Int = user(phone).notices

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val p = params(ex.requestURI.rawQuery) + params(if (ex.requestMethod == "POST") body else null)
            val path = ex.requestURI.path.trimStart('/')
            val file = synchronized(this) { file(path, p) }
            if (file != null) return send(ex, 200, file.first, file.second)
            val answer = try {
                synchronized(this) { answer(path, p) }
            } catch (e: Refused) {
                Res(false, e.message!!)
            }
            if (answer == null) send(ex, 404, "application/json; charset=utf-8", gson.toJson(Res(false, "未知接口")).toByteArray())
            else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { send(ex, 500, "text/plain", (e.message ?: "error").toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun params(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val kv = it.split('=', limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    private fun answer(path: String, p: Map<String, String>): Any? {
        val phone = p["phone"].orEmpty()
        val s = settings
        return when (path) {
            "user/authCode" -> {
                need(phone.isNotBlank(), "请输入手机号")
                val code = "%06d".format(random.nextInt(1000000))
                codes[phone] = code
                println("StubServer: auth code for $phone is $code")
                Res(true, "验证码已发送")
            }
            "user/register" -> {
                need(codes[phone] != null && codes[phone] == p["authCode"], "验证码错误")
                need(phone !in users, "该手机号已注册")
                need(!p["password"].isNullOrBlank(), "密码无效")
                codes.remove(phone)
                val inviter = users.values.find { it.inviteCode == p["invitationCode"] }
                var code: String
                do code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")
                while (users.values.any { it.inviteCode == code })
                users[phone] = User(users.size + 1, phone, p["password"]!!, code, inviter)
                Res(true, "注册成功")
            }
            "user/login" -> {
                val u = users[phone]
                need(u != null && u.password == p["password"], "手机号或密码错误")
                Res(true, "登录成功", mapOf("clientId" to u!!.id, "phone" to phone, "token" to UUID.randomUUID().toString(),
                    "timestamp" to now(), "member" to flag(u.member)))
            }
            "user/changePassword" -> {
                val u = user(phone)
                need(u.password == p["currentPassword"], "原密码错误")
                need(!p["newPassword"].isNullOrBlank(), "新密码无效")
                u.password = p["newPassword"]!!
                Res(true, "修改成功")
            }
            "work/secondMoney" -> Res(true, "", mapOf("noMemberMax" to s.noMemberMax, "memberMax" to s.memberMax,
                "noMemberMin" to s.noMemberMin, "memberMin" to s.memberMin,
                "earnSecondMaxMember" to s.earnSecondMaxMember, "earnSecondMaxNoMember" to s.earnSecondMaxNoMember))
            "work/info" -> Res(true, "", workInfo(work(phone)))
            "work/state" -> {
                val u = work(phone)
                when (p["state"]) {
                    "0" -> endRun(u)
                    "1" -> if (u.runStart < 0 && u.restUntil == 0L && u.workedMs < cap(u)) startRun(u)
                    else -> throw Refused("状态无效")
                }
                Res(true, "状态已更新")
            }
            "work/start" -> {
                val u = work(phone)
                need(u.restUntil == 0L, "休息中,${hms((u.restUntil - now() + 999) / 1000)}后可开始工作")
                need(u.workedMs < cap(u), "已达工作时长上限")
                if (u.runStart < 0) startRun(u)
                Res(true, "开始工作")
            }
            "work/update" -> {
                val u = work(phone)
                val money = p["money"]?.toIntOrNull()
                need(u.runStart >= 0, "当前未在工作")
                need(money != null && money >= 0, "佣金无效")
                u.balance += money!!
                u.total += money
                u.allowanceMoney += money
                u.daily[day(now())] = (u.daily[day(now())] ?: 0) + money
                Res(true, "结算成功", money)
            }
            "work/end" -> {
                val u = work(phone)
                val running = u.runStart >= 0
                endRun(u)
                Res(true, if (running) "工作已结束" else "当前未在工作")
            }
            "money/withdrawList" -> Res(true, "", records.filter { it.phone == user(phone).phone }.reversed())
            "money/canTakeOut" -> {
                val u = user(phone)
                Res(true, "", mapOf("allMoney" to u.paidOut, "levelMoney" to u.total, "level" to level(u),
                    "cashTime" to records.count { it.phone == phone }))
            }
            "money/takeOut" -> {
                val u = user(phone)
                val amount = p["amount"]?.toIntOrNull() ?: 0
                val fee = if (u.member) (amount + 4999) / 5000 * 100 else 0
                need(u.wechat, "请先绑定微信")
                need(amount >= 100, "提现金额至少1元")
                need(amount + fee <= u.balance, "余额不足" + if (fee > 0) "(含手续费${yuan(fee)}元)" else "")
                payOut(u, amount + fee, amount, 1, "提现到微信" + if (fee > 0) ",手续费${yuan(fee)}元" else "")
                Res(true, "提现申请已提交")
            }
            "money/apply" -> {
                val u = user(phone)
                need(u.balance > 0, "余额为0,无法申请提现")
                val amount = u.balance
                payOut(u, amount, amount, 2, "申请提现全部余额")
                Res(true, "已申请提现全部余额${yuan(amount)}元,请等待审核")
            }
            "home/info" -> {
                val u = user(phone)
                val f1 = friends(listOf(u))
                val f2 = friends(f1)
                Res(true, "", mapOf("allMoney" to u.total, "nowAllMoney" to u.balance, "yesMoney" to (u.daily[day(now() - 86400000L)] ?: 0),
                    "firMoney" to f1.sumOf { it.total }, "secMoney" to f2.sumOf { it.total },
                    "thrMoney" to friends(f2).sumOf { it.total }, "is_member" to flag(u.member)))
            }
            "home/carousel" -> Res(true, "", records.takeLast(10).reversed())
            "home/version" -> Res(true, "", if ((p["versionCode"]?.toIntOrNull() ?: 0) >= s.versionCode) null else
                mapOf("forced" to s.forced, "versionName" to s.versionName, "downUrl" to link("files/holdon-${s.versionName}.apk"),
                    "versionCode" to s.versionCode, "id" to s.versionCode, "content" to s.content, "updateTime" to s.releaseDate))
            "wechat/bindCode" -> Res(true, "", link("wechat/bind?key=" + user(phone).bindKey))
            "wechat/bind" -> {
                val u = users.values.find { it.bindKey == p["key"] } ?: throw Refused("绑定链接无效")
                u.wechat = true
                Res(true, "微信绑定成功")
            }
            "wechat/isBind" -> Res(true, "", flag(user(phone).wechat))
            "attestation/payCode" -> user(phone).let {
                Res(true, "", mapOf("bankCode" to s.cardNumber, "amount" to yuan(s.deposit), "bankName" to s.payeeName))
            }
            "attestation/notice" -> {
                val u = user(phone)
                u.notices++
                Res(true, if (u.member) "您已认证" else "认证申请已提交,暂未查到您的押金付款,到账后客服会为您认证")
            }
            "attestation/toPay" -> Res(true, "", mapOf("code" to link("attestation/qr.png?phone=" + user(phone).phone)))
            "invite/url" -> user(phone).let { Res(true, "", mapOf("url" to link("register?invitationCode=" + it.inviteCode), "code" to it.inviteCode)) }
            "register" -> {
                val code = p["invitationCode"].orEmpty()
                need(users.values.any { it.inviteCode == code }, "邀请码无效")
                Res(true, "下载应用后使用邀请码 $code 注册", code)
            }
            "mine/info" -> {
                val u = user(phone)
                val f1 = friends(listOf(u))
                val f2 = friends(f1)
                val level = level(u)
                val next = minOf(level + 1, s.levelPeople.size)
                Res(true, "", mapOf("phone" to phone, "friFriend" to f1.size, "secFriend" to f2.size, "thrFriend" to friends(f2).size,
                    "levelSchedule" to mapOf("currentPeople" to f1.size, "needPeople" to s.levelPeople[next - 1],
                        "stLevel" to level, "enLevel" to next)))
            }
            "mine/materials" -> Res(true, "", materials.filter { it.materialType.toString() == p["type"] && it.materialType in s.materialTypes }
                .map { it.copy(materialImg = local(it.materialImg), materialLink = local(it.materialLink)) })
            else -> null
        }
    }

    /** Files served: the pay QR code and placeholders (PNG image, video bytes, APK bytes). */
    private fun file(path: String, p: Map<String, String>): Pair<String, ByteArray>? = when {
        path == "attestation/qr.png" -> users[p["phone"]]?.let { u ->
            val text = "收款人:${settings.payeeName} 卡号:${settings.cardNumber} 金额:${yuan(settings.deposit)}元 手机:${u.phone}"
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
            "image/png" to png(m.width, m.height) { x, y -> if (m[x, y]) 0x000000 else 0xFFFFFF }
        }
        !path.startsWith("files/") -> null
        path.endsWith(".png") -> "image/png" to png(160, 90) { _, _ -> path.hashCode() and 0x7F7F7F or 0x404040 }
        path.endsWith(".mp4") -> "video/mp4" to "placeholder video $path".toByteArray()
        path.endsWith(".apk") -> "application/vnd.android.package-archive" to "placeholder apk $path".toByteArray()
        else -> null
    }

    private fun png(w: Int, h: Int, rgb: (Int, Int) -> Int): ByteArray {
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) image.setRGB(x, y, rgb(x, y))
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun workInfo(u: User): Map<String, Any> {
        val now = now()
        val running = u.runStart >= 0
        val worked = u.workedMs + if (running) now - u.runStart else 0
        val left = ((cap(u) - worked) / 1000).toInt().coerceAtLeast(0)
        val (have, allow, msg) = when {
            u.restUntil > 0 -> Triple(1, ((u.restUntil - now + 999) / 1000).toInt(), "已达工作时长上限,休息中")
            running -> Triple(4, left, "工作中")
            u.workedMs > 0 -> Triple(3, left, "可继续工作")
            else -> Triple(2, left, "可以开始工作")
        }
        val table = mapOf("id" to "${u.id}-${u.runs}", "phone" to u.phone, "startTime" to (if (running) time(u.runStart) else ""),
            "allTime" to (worked / 1000).toInt(), "earnMoney" to u.allowanceMoney.toString(),
            "endTime" to (if (running) time(now + left * 1000L) else ""), "member" to flag(u.member),
            "tableCode" to "W%05d%04d".format(u.id, u.runs), "state" to flag(running), "remainTime" to left, "updateTime" to time(now))
        return mapOf("workedMoney" to u.allowanceMoney, "is_have" to have, "allowTime" to allow, "msg" to msg, "WorkTable" to table)
    }

    /** The user with the work clock brought up to now: a run that reached the cap ends and rest begins; rest over, a new allowance. */
    private fun work(phone: String): User {
        val u = user(phone)
        val now = now()
        if (u.runStart >= 0 && now >= u.runStart + cap(u) - u.workedMs) {
            u.restUntil = u.runStart + cap(u) - u.workedMs + settings.restSeconds * 1000
            u.workedMs = cap(u)
            u.runStart = -1
        }
        if (u.restUntil in 1..now) {
            u.restUntil = 0
            u.workedMs = 0
            u.allowanceMoney = 0
        }
        return u
    }

    private fun startRun(u: User) {
        u.runStart = now()
        u.runs++
    }

    private fun endRun(u: User) {
        if (u.runStart < 0) return
        u.workedMs += now() - u.runStart
        u.runStart = -1
    }

    private fun payOut(u: User, debit: Int, amount: Int, type: Int, content: String) {
        u.balance -= debit
        u.paidOut += debit
        val id = records.size + 1
        records.add(Record(id, "TX" + SimpleDateFormat("yyyyMMddHHmmss").format(Date(now())) + "%04d".format(id), u.phone,
            time(now()) + ".0", content, amount, type))
    }

    private fun friends(of: List<User>) = users.values.filter { u -> of.any { it === u.inviter } }
    private fun level(u: User) = settings.levelPeople.count { it <= friends(listOf(u)).size }.coerceIn(1, 5)
    private fun cap(u: User) = 1000 * if (u.member) settings.earnSecondMaxMember else settings.earnSecondMaxNoMember
    private fun user(phone: String) = users[phone] ?: throw Refused("用户不存在")
    private fun need(ok: Boolean, message: String) { if (!ok) throw Refused(message) }
    private fun flag(b: Boolean) = if (b) 1 else 0
    private fun now() = settings.clock()
    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))
    private fun day(ms: Long) = SimpleDateFormat("yyyy-MM-dd").format(Date(ms))
    private fun hms(s: Long) = "%02d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
    private fun yuan(cents: Int) = "%d.%02d".format(cents / 100, cents % 100)
    private fun link(path: String) = "http://${settings.host}:${if (settings.linkPort != 0) settings.linkPort else http?.address?.port ?: port}/$path"
    private fun local(s: String) = if (s.startsWith("/")) link(s.substring(1)) else s

    companion object {
        /** Runs the server on its own: port from args, default 8088. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.firstOrNull()?.toInt() ?: 8088)
            server.start()
            println("StubServer: listening on " + server.link(""))
        }
    }
}
