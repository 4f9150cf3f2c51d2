// Stand-in for the platform's server, which cannot be had: an in-process HTTP server on okhttp's
// MockWebServer that answers the endpoints the app's Retrofit interfaces declare, with its state in
// memory, seeded from stand-in-data.json beside this file.
package com.elberex.stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
            path.startsWith("/api/learning-programs/materials/") && path.endsWith("/statistic") ->
                addStatistic(path.split('/')[4].toInt(), body(request))
            path == "/api/learning-programs/materials/scorm-data" -> success(gson.toJsonTree(
                url.queryParameter("ids").orEmpty().split(',').mapNotNull { statistics[it.toIntOrNull()] }
                    .map { mapOf("materialId" to it.get("materialId").asInt, "data" to it.get("data")?.takeIf { d -> !d.isJsonNull }?.asString) }))
            path.startsWith("/api/learning-programs/") && path.endsWith("/rating") && request.method == "POST" ->
                rate(path.split('/')[3].toInt(), body(request).get("rating").asInt)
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
                if (key == "url" && value.isJsonPrimitive && value.asString.startsWith("/files/")) addProperty(key, server.url(value.asString).toString())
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
