package com.elberex.downloadable

/**
 * Something the download queue can fetch: one file at [url], or, when [innerContent] is not empty,
 * the files of its parts. [type] and [id] name it in the queue.
 */
interface Downloadable {
    val id: Int
    val type: String?
    val url: String?
    val size: Long
    val innerContent: List<Downloadable>?

    fun neededForSizeCalculation(): Boolean
}
