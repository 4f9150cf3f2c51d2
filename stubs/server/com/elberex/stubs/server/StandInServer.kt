// Stand-in for the platform's server, which cannot be had: an in-process HTTP server on okhttp's
// MockWebServer that answers the endpoints the app's Retrofit interfaces declare, with its state in
// memory, seeded from stand-in-data.json beside this file.
package com.elberex.stubs.server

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

class StandInServer {
    private val gson = Gson()
    private val server = MockWebServer()
    private val data: JsonObject = javaClass.getResourceAsStream("/stand-in-data.json")!!.reader().use {
        JsonParser.parseReader(it).asJsonObject
    }

    private val favorites = data.getAsJsonArray("favorites").map { it.asJsonObject }.toMutableList()

    /** The base URL that the app's setting base_url takes. */
    val baseUrl: String get() = server.url("/api/").toString()

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@StandInServer) { answer(request) }
        }
        server.start()
    }

    fun shutdown() = server.shutdown()

    fun requestCount() = server.requestCount

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath()
        return when {
            path == "/api/configuration" ->
                data.getAsJsonObject("configurations").get(url.queryParameter("company_id"))?.let { success(it) } ?: notFound()
            path == "/api/builds/last" && request.method == "POST" -> lastBuild(body(request))
            path.startsWith("/files/") -> file(path.removePrefix("/files/"), request.method == "HEAD")
            path == "/api/favorites" -> favoritesOf(url.queryParameter("type"))
            path.startsWith("/api/favorites/") && request.method == "POST" ->
                updateFavorites(path.removePrefix("/api/favorites/"), body(request))
            path == "/api/files/upload" && request.method == "POST" -> upload(request)
            path.startsWith("/api/tasks/") -> task(path.removePrefix("/api/tasks/").split('/'), request)
            else -> notFound()
        }
    }

    private fun lastBuild(query: JsonObject): MockResponse {
        val build = data.getAsJsonArray("builds").map { it.asJsonObject }.lastOrNull {
            it.get("os").asString == query.get("os")?.asString && it.get("company_id").asInt == query.get("company_id")?.asInt
        } ?: return notFound()
        val file = build.get("file").asString
        return success(JsonObject().apply {
            addProperty("url", server.url("/files/$file").toString())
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

    private val tasks = data.getAsJsonArray("tasks").map { it.asJsonObject }
    private val uploads = mutableMapOf<String, ByteArray>()

    /** GET tasks/{id}; POST tasks/{id}/fields/{field}/check, tasks/{id}/answers, tasks/{id}/seen. */
    private fun task(parts: List<String>, request: RecordedRequest): MockResponse {
        val task = tasks.firstOrNull { it.get("id").asString == parts[0] } ?: return error(19001, "Task not found", null)
        val answers = task.getAsJsonArray("answers")
        return when (parts.getOrNull(1)) {
            null -> success(task.deepCopy().apply {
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

    /** Keeps the multipart body's file part and answers its token. */
    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        val body = request.body.readString(Charsets.ISO_8859_1)
        val part = body.split("--$boundary").first { "name=\"file\"" in it }
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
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

    private fun catalog() = data.getAsJsonObject("catalog")

    /** A file's bytes are made from its name, as many as data.json gives it. */
    private fun file(name: String, headOnly: Boolean): MockResponse {
        val size = data.getAsJsonObject("files").get(name)?.asLong ?: return notFound()
        if (headOnly) return MockResponse().setHeader("Content-Length", size)
        val seed = name.hashCode()
        return MockResponse().setBody(Buffer().write(ByteArray(size.toInt()) { (it * 31 + seed).toByte() }))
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
