// Stand-in for the platform's server, which cannot be had: an in-process HTTP server on okhttp's
// MockWebServer that answers the endpoints the app's Retrofit interfaces declare, with its state in
// memory, seeded from stand-in-data.json beside this file.
package com.elberex.stubs.server

import com.elberex.core.data.Reward
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class StandInServer {
    private val gson = Gson()
    private val server = MockWebServer()
    private val data: JsonObject = javaClass.getResourceAsStream("/stand-in-data.json")!!.reader().use {
        JsonParser.parseReader(it).asJsonObject
    }

    private val favorites = data.getAsJsonArray("favorites").map { it.asJsonObject }.toMutableList()
    private val rewards = data.getAsJsonArray("rewards").map { it.asJsonObject }
    private val seenTests = mutableSetOf<Int>()
    private val programs = data.getAsJsonArray("learning_programs").map { it.asJsonObject }
    private val statistics = programs.flatMap { it.getAsJsonArray("statistic") }.map { it.asJsonObject }
        .associateBy { it.get("materialId").asInt }.toMutableMap()

    /** The base URL that the app's setting base_url takes. */
    val baseUrl: String get() = server.url("/api/").toString()

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StandInServer) { answer(request) }
        }
        server.start()
        origin = server.url("/").toString().removeSuffix("/")
    }

    /**
     * The server's own address, taken at start: MockWebServer's url() waits on the lock that its shutdown
     * holds while it waits for the answers under way, so an answer that called it would hold the shutdown.
     */
    private lateinit var origin: String

    private fun url(path: String) = origin + path

    fun shutdown() = server.shutdown()

    private val paths = mutableListOf<String>()

    /** How many requests reached the path. */
    fun requestsOf(path: String) = synchronized(this) { paths.count { it == path } }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath().also { paths += it }
        return when {
            path == "/api/configuration" ->
                data.getAsJsonObject("configurations").get(url.queryParameter("company_id"))?.let { success(it) } ?: notFound()
            path == "/api/builds/last" && request.method == "POST" -> lastBuild(body(request))
            path.startsWith("/files/") -> file(path.removePrefix("/files/"), request)
            path == "/api/favorites" -> favoritesOf(url.queryParameter("type"))
            path.startsWith("/api/favorites/") && request.method == "POST" ->
                updateFavorites(path.removePrefix("/api/favorites/"), body(request))
            path == "/api/rewards" ->
                success(gson.toJsonTree(rewardsJson((url.queryParameter("user_id") ?: url.queryParameter("manager_id"))!!.toInt())))
            path.startsWith("/api/rewards/") && path.endsWith("/viewed") && request.method == "POST" ->
                rewards.firstOrNull { it.get("id").asString == path.split('/')[3] }
                    ?.let { it.addProperty("is_new", false); success(JsonObject()) } ?: notFound()
            path == "/api/info/catalog" -> infoCatalog(url.queryParameter("material_id")?.toIntOrNull())
            path == "/api/links/adaptation" && request.method == "POST" -> withToken(body(request).get("url").asString)
            path == "/api/attestation" -> success(attestation())
            path == "/api/attestation/tests/clear-is-new" && request.method == "POST" -> {
                JsonParser.parseString(request.body.readUtf8()).asJsonArray.forEach { seenTests += it.asInt }
                success(JsonObject())
            }
            path == "/api/files/upload" && request.method == "POST" -> upload(request)
            path.startsWith("/api/tasks/") -> task(path.removePrefix("/api/tasks/").split('/'), request)
            path.startsWith("/api/learning-programs/materials/") && path.endsWith("/longread") ->
                longread(path.split('/')[4].toInt(), request)
            path.startsWith("/api/learning-programs/materials/") && path.endsWith("/statistic") ->
                addStatistic(path.split('/')[4].toInt(), body(request))
            path == "/api/learning-programs/materials/scorm-data" -> success(gson.toJsonTree(
                url.queryParameter("ids").orEmpty().split(',').mapNotNull { statistics[it.toIntOrNull()] }
                    .map { mapOf("materialId" to it.get("materialId").asInt, "data" to it.get("data")?.takeIf { d -> !d.isJsonNull }?.asString) }))
            path.startsWith("/api/learning-programs/") && path.endsWith("/rating") && request.method == "POST" ->
                rate(path.split('/')[3].toInt(), body(request).get("rating").asInt)
            path == "/api/trainings" -> success(withFullUrls(data.getAsJsonArray("trainings")))
            path.startsWith("/api/learning-programs/") -> program(path.removePrefix("/api/learning-programs/").toIntOrNull())
            else -> notFound()
        }
    }

    /** A program with the user's statistic of its materials, its files' paths made full URLs. */
    private fun program(id: Int?): MockResponse {
        val program = programs.firstOrNull { it.get("id").asInt == id }?.deepCopy() ?: return notFound()
        val ids = program.getAsJsonArray("materials").map { it.asJsonObject.get("id").asInt }
        program.add("statistic", gson.toJsonTree(ids.mapNotNull { statistics[it] }))
        return success(withFullUrls(program))
    }

    private fun withFullUrls(json: JsonElement): JsonElement = when {
        json.isJsonObject -> JsonObject().apply {
            json.asJsonObject.entrySet().forEach { (key, value) ->
                if (key == "url" && value.isJsonPrimitive && value.asString.startsWith("/files/")) addProperty(key, url(value.asString))
                else add(key, withFullUrls(value))
            }
        }
        json.isJsonArray -> com.google.gson.JsonArray().apply { json.asJsonArray.forEach { add(withFullUrls(it)) } }
        else -> json
    }

    /** Keeps the best progress; a finished material earns its scores. */
    private fun addStatistic(materialId: Int, body: JsonObject): MockResponse {
        val material = programs.flatMap { it.getAsJsonArray("materials") }.map { it.asJsonObject }
            .firstOrNull { it.get("id").asInt == materialId } ?: return notFound()
        val old = statistics[materialId]
        val progress = maxOf(body.get("progress").asFloat, old?.get("progress")?.asFloat ?: 0f)
        statistics[materialId] = JsonObject().apply {
            addProperty("materialId", materialId)
            addProperty("progress", progress)
            addProperty("points", if (progress >= 100) material.get("scores")?.asInt ?: 0 else 0)
            add("data", body.get("data")?.takeIf { !it.isJsonNull } ?: old?.get("data"))
        }
        return success(JsonObject())
    }

    private val longreads = data.getAsJsonObject("longreads")

    /**
     * GET: the pages with the user's percent of each. POST: a page's percent (the best is kept, and the
     * material's progress is the share of pages read through), the last watched page, a visit's duration.
     */
    private fun longread(id: Int, request: RecordedRequest): MockResponse {
        val longread = longreads.getAsJsonObject(id.toString()) ?: return notFound()
        if (request.method != "POST") return success(withFullUrls(longread))
        val body = body(request)
        val pages = longread.getAsJsonArray("pages").map { it.asJsonObject }
        body.get("page")?.let { uuid -> pages.firstOrNull { it.get("uuid") == uuid } }?.let { page ->
            page.addProperty("percent", maxOf(page.get("percent")?.asInt ?: 0, body.get("percent").asInt))
            val read = pages.count { (it.get("percent")?.asInt ?: 0) >= 100 }
            addStatistic(id, JsonObject().apply { addProperty("progress", read * 100f / pages.size) })
        }
        body.get("last_page")?.let { longread.add("last_page", it) }
        body.get("duration")?.let { longread.add("duration", it) }
        return success(JsonObject())
    }

    /** A longread as the server holds it now. */
    fun longreadOf(id: Int): JsonObject = synchronized(this) { longreads.getAsJsonObject(id.toString()) }

    /** The user's rating joins the program's reviews. */
    private fun rate(id: Int, rating: Int): MockResponse {
        val program = programs.firstOrNull { it.get("id").asInt == id } ?: return notFound()
        val count = program.get("reviewsCount").asInt
        program.addProperty("averageScore", (program.get("averageScore").asFloat * count + rating) / (count + 1))
        program.addProperty("reviewsCount", count + 1)
        program.addProperty("userRating", rating)
        return success(JsonObject())
    }

    /** A program as the server holds it now. */
    fun programOf(id: Int): JsonObject = synchronized(this) { programs.first { it.get("id").asInt == id } }

    private fun lastBuild(query: JsonObject): MockResponse {
        val build = data.getAsJsonArray("builds").map { it.asJsonObject }.lastOrNull {
            it.get("os").asString == query.get("os")?.asString && it.get("company_id").asInt == query.get("company_id")?.asInt
        } ?: return notFound()
        val file = build.get("file").asString
        return success(JsonObject().apply {
            addProperty("url", url("/files/$file"))
            addProperty("file_size", fileSize(file))
        })
    }

    /** The user's favorites that the server holds, of one type or all; the catalog only names them. */
    private fun favoritesOf(type: String?): MockResponse {
        val list = gson.toJsonTree(favorites.filter { type == null || it.get("entity_type").asString == type })
        return success(JsonObject().apply { add("favorites", list) })
    }

    /** Adds the items whose is_favorite is true, named from the catalog, and takes the others away. */
    private fun updateFavorites(type: String, body: JsonObject): MockResponse {
        for (item in body.getAsJsonArray("items").map { it.asJsonObject }) {
            val id = item.get("id").asInt
            favorites.removeAll { it.get("entity_type").asString == type && it.get("entity_id").asInt == id }
            if (item.get("is_favorite").asBoolean) favorites += JsonObject().apply {
                addProperty("entity_type", type)
                addProperty("entity_id", id)
                addProperty("name", catalog().getAsJsonObject(type)?.get(id.toString())?.asString ?: "")
                addProperty("created_at", System.currentTimeMillis() / 1000)
            }
        }
        return success(JsonObject())
    }

    /**
     * The user's attestation: the tests the user has seen are new no more, favorites as the server
     * holds them, images as files of this server.
     */
    private fun attestation(): JsonObject = data.getAsJsonObject("attestation").deepCopy().apply {
        for (kind in listOf("tests", "interviews")) getAsJsonArray(kind).map { it.asJsonObject }.forEach { item ->
            val id = item.get("id").asInt
            if (kind == "tests") {
                if (id in seenTests) item.addProperty("is_new", 0)
                item.addProperty("isFavorite", if (id in favoriteIds("test")) 1 else 0)
            }
            item.getAsJsonArray("questions").map { it.asJsonObject }.forEach { question ->
                question.remove("image")?.let { question.add("image", image(it.asString)) }
                question.getAsJsonArray("options").map { it.asJsonObject }.forEach { option ->
                    option.remove("image_answer")?.let { option.add("image_answer", image(it.asString)) }
                }
            }
        }
    }

    private fun image(file: String) = JsonObject().apply {
        add("origin", JsonObject().apply {
            addProperty("url", url("/files/$file"))
            addProperty("size", fileSize(file))
        })
    }

    private val tasks = data.getAsJsonArray("tasks").map { it.asJsonObject }
    private val uploads = mutableMapOf<String, ByteArray>()

    /** GET tasks/{id}; POST tasks/{id}/fields/{field}/check, tasks/{id}/answers, tasks/{id}/seen. */
    private fun task(parts: List<String>, request: RecordedRequest): MockResponse {
        val task = tasks.firstOrNull { it.get("id").asString == parts[0] } ?: return error(19001, "Task not found", null)
        val answers = task.getAsJsonArray("answers")
        return when (parts.getOrNull(1)) {
            null -> success(withFullUrls(task).asJsonObject.apply {
                addProperty("answers_limit_reached", if (answers.size() >= get("answers_limit").asInt) 1 else 0)
            })
            "seen" -> success(JsonPrimitive(1)).also { task.addProperty("is_new", 0) }
            "fields" -> {
                val field = fieldsOf(task).firstOrNull { it.get("id").asString == parts[2] }
                    ?: return error(19002, "Field not found", null)
                if (isValid(field, body(request).get("value")?.asString.orEmpty())) success(JsonPrimitive(1))
                else error(19003, "Check the value", listOf(field.get("id").asInt))
            }
            "answers" -> sendAnswers(task, body(request).getAsJsonObject("answers"))
            else -> notFound()
        }
    }

    private fun fieldsOf(task: JsonObject) = task.getAsJsonArray("fields").map { it.asJsonObject }

    private fun isValid(field: JsonObject, value: String): Boolean = when (field.get("type").asString) {
        "number" -> value.toBigDecimalOrNull() != null
        "phone" -> value.matches(Regex("\\+?[0-9 ()-]{5,20}"))
        "email" -> value.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
        "image", "file" -> value in uploads
        else -> field.get("pattern")?.asString?.let { value.matches(Regex(it)) } ?: true
    }

    /**
     * Keeps the answers when every required field has one and each value passes its check; else
     * names the fields at fault in the error's log (2012 when a file was not uploaded).
     */
    private fun sendAnswers(task: JsonObject, answers: JsonObject): MockResponse {
        val list = task.getAsJsonArray("answers")
        if (list.size() >= task.get("answers_limit").asInt) return error(19009, "The answers limit is reached", null)
        val wrong = fieldsOf(task).filter { field ->
            val answer = answers.getAsJsonObject(field.get("id").asString)
            val value = answer?.get("value")?.takeUnless { it.isJsonNull }?.asString.orEmpty()
            val options = answer?.getAsJsonArray("option_ids")?.size() ?: 0
            if (value.isEmpty() && options == 0) field.get("is_required")?.asInt == 1
            else value.isNotEmpty() && !isValid(field, value)
        }.map { it.get("id").asInt }
        if (wrong.isNotEmpty()) {
            val files = fieldsOf(task).filter { it.get("id").asInt in wrong && it.get("type").asString in setOf("image", "file") }
            return if (files.isNotEmpty()) error(2012, "The file was not uploaded", wrong) else error(19003, "Check the answers", wrong)
        }
        list.add(answers)
        return success(JsonObject().apply {
            add("task", JsonObject().apply {
                add("id", task.get("id"))
                add("name", task.get("name"))
                addProperty("message", "Your answers were sent")
            })
        })
    }

    /** The answers sent to a task so far, in order. */
    fun answersOf(taskId: Int): List<JsonObject> = synchronized(this) {
        tasks.first { it.get("id").asInt == taskId }.getAsJsonArray("answers").map { it.asJsonObject }
    }

    /** Keeps the multipart body's file part and answers its token; an empty file is refused. */
    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        val body = request.body.readString(Charsets.ISO_8859_1)
        val part = body.split("--$boundary").first { "name=\"file\"" in it }
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        if (bytes.isEmpty()) return error(2013, "The file is empty", null)
        val token = "upload-${uploads.size + 1}"
        uploads[token] = bytes
        return success(JsonObject().apply { addProperty("token", token) })
    }

    /** The bytes uploaded under a token. */
    fun uploaded(token: String): ByteArray? = synchronized(this) { uploads[token] }

    private fun error(code: Int, message: String, log: List<Int>?) = MockResponse()
        .setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(JsonObject().apply {
            add("error", JsonObject().apply {
                addProperty("code", code)
                addProperty("message", message)
                log?.let { add("log", gson.toJsonTree(it)) }
            })
        }))

    /** The favorites of this type that the server holds now, by id. */
    fun favoriteIds(type: String): List<Int> =
        synchronized(this) { favorites.filter { it.get("entity_type").asString == type }.map { it.get("entity_id").asInt } }

    /** The user's badges, each icon named by its URL here. */
    private fun rewardsJson(userId: Int) = rewards.filter { it.get("user_id").asInt == userId }.map { reward ->
        reward.deepCopy().apply { get("icon").takeUnless { it.isJsonNull }?.let { addProperty("icon", url("/files/${it.asString}")) } }
    }

    /** The user's badges as the server holds them now. */
    fun rewardsOf(userId: Int): List<Reward> =
        synchronized(this) { rewardsJson(userId).map { gson.fromJson(it, Reward::class.java) } }

    private fun catalog() = data.getAsJsonObject("catalog")

    /** The info category that holds the material, its files named by their URLs here. */
    private fun infoCatalog(materialId: Int?): MockResponse {
        val materials = { category: JsonObject ->
            category.getAsJsonArray("subcategories").flatMap { it.asJsonObject.getAsJsonArray("materials") }.map { it.asJsonObject }
        }
        val category = data.getAsJsonArray("info").map { it.asJsonObject }
            .firstOrNull { c -> materials(c).any { it.get("id").asInt == materialId } }?.deepCopy() ?: return notFound()
        for (material in materials(category)) {
            material.get("attachment")?.let { material.addProperty("attachment", url("/files/${it.asString}")) }
            material.get("image")?.let { image ->
                material.add("image", JsonObject().apply {
                    add("origin", JsonObject().apply { addProperty("url", url("/files/${image.asString}")) })
                })
            }
        }
        return success(category)
    }

    /** The link with a new one-time token of the user. */
    private fun withToken(link: String): MockResponse {
        val token = java.util.UUID.randomUUID().toString()
        return success(JsonPrimitive(link + (if ('?' in link) "&" else "?") + "token=" + token))
    }

    /**
     * A file, as many bytes as data.json gives it: a picture or a web package's zip padded up to that size,
     * other files' bytes made from the name. A Range from byte N gets the rest.
     */
    private fun file(name: String, request: RecordedRequest): MockResponse {
        // A web package: its index.html, or its zip.
        val page = data.getAsJsonObject("packages").get(name.substringBefore('/').removeSuffix(".zip"))?.asString
        if (page != null && name.endsWith("/index.html")) return MockResponse().setHeader("Content-Type", "text/html").setBody(page)
        val size = data.getAsJsonObject("files").get(name)?.asInt
        val bytes = when {
            name.endsWith(".png") -> image().let { it.copyOf(maxOf(it.size, size ?: 0)) }
            page != null && name.endsWith(".zip") -> zip(page, size ?: 0)
            else -> ByteArray(size ?: return notFound()) { (it * 31 + name.hashCode()).toByte() }
        }
        if (request.method == "HEAD") return MockResponse().setHeader("Content-Length", bytes.size)
        val from = request.getHeader("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull()
            ?.takeIf { it in 1 until bytes.size } ?: return MockResponse().setBody(Buffer().write(bytes))
        return MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
            .setBody(Buffer().write(bytes, from, bytes.size - from))
    }

    /** The zip's comment pads it up to the size. */
    private fun zip(page: String, size: Int): ByteArray {
        fun zip(comment: String) = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.setComment(comment); it.putNextEntry(ZipEntry("index.html")); it.write(page.toByteArray()) }
        }.toByteArray()
        return zip("").let { if (it.size < size) zip(" ".repeat(size - it.size)) else it }
    }

    /** Images are one plain colour. */
    private fun image(): ByteArray {
        val image = BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = Color(0x5C8DD6); fillRect(0, 0, 320, 180) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun fileSize(name: String) = data.getAsJsonObject("files").get(name).asLong

    private fun body(request: RecordedRequest): JsonObject =
        JsonParser.parseString(request.body.readUtf8().ifEmpty { "{}" }).asJsonObject

    private fun success(value: JsonElement) = MockResponse()
        .setHeader("Content-Type", "application/json")
        .setBody(gson.toJson(JsonObject().apply { add("success", value) }))

    private fun notFound() = MockResponse().setResponseCode(404)
        .setHeader("Content-Type", "application/json")
        .setBody("""{"error":"not found"}""")
}
