/*
 * Presents a test or an interview as a Downloadable that has a fixed size, no URL and an optional
 * list of child items.
 */
package com.elberex.attestation.data.beans.downloadable

import com.elberex.downloadable.Downloadable

class TestDownloadable(
    id: Int,
    private val sizeTest: Long,
    val title: String,
    private val content: List<Downloadable>?,
    val isTest: Boolean
) : Downloadable {

    // Interviews get negative ids so they never collide with tests
    private val idTest: Int = if (isTest) id else -id

    override val id: Int
        get() = idTest

    override fun neededForSizeCalculation(): Boolean = false

    override val size: Long
        get() = sizeTest

    override val url: String?
        get() = null

    /**
     * Builds a new list on each read, so callers cannot change the stored content, and returns an
     * empty list when content is null.
     */
    override val innerContent: List<Downloadable>?
        get() {
            val list = mutableListOf<Downloadable>()
            list.addAll(content ?: listOf())
            return list
        }

    override val type: String?
        get() = javaClass.name

    /**
     * Uses the class name and the signed id, so a test and an interview with the same raw id are
     * never equal.
     */
    override fun equals(other: Any?): Boolean {
        return  other is TestDownloadable
                && type == other.type
                && idTest == other.idTest
    }
}
