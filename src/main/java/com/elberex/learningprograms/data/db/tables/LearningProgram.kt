package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.Image
import com.elberex.learningprograms.data.beans.LearningProgramDownloadable
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/** A learning program as the device keeps it; its materials are stored with it. */
@DatabaseTable
class LearningProgram {
    @DatabaseField(id = true)
    var id = 0

    @DatabaseField
    var name = ""

    @DatabaseField
    var description: String? = null

    @DatabaseField
    var moduleId = 0

    @DatabaseField
    var moduleName: String? = null

    @DatabaseField
    var categoryId = 0

    @DatabaseField
    var categoryName: String? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var imageWide: Image? = null

    /** The date (seconds) to finish the program by; 0 for none. */
    @DatabaseField
    var takeTo = 0L

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var tags = ArrayList<String>()

    @DatabaseField
    var isNecessarily = false

    @DatabaseField
    var isChanged = false

    /** Materials open one after another: each waits for the one before it to be finished. */
    @DatabaseField
    var isSequential = false

    @DatabaseField
    var reviewsCount = 0

    @DatabaseField
    var averageScore = 0f

    /** The user's own rating, 0 for none. */
    @DatabaseField
    var userRating = 0

    /** The share of the points (percent) that passes the program. */
    @DatabaseField
    var successThreshold = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var materials = ArrayList<LearningProgramMaterial>()

    var downloadable: LearningProgramDownloadable? = null
        private set

    val points: Int get() = materials.sumOf { it.statistic?.points ?: 0 }

    val maxPoints: Int get() = materials.sumOf { it.scores }

    /** The share of finished materials, 0 to 100. */
    val progress: Int get() = if (materials.isEmpty()) 0 else materials.count { it.isFinished } * 100 / materials.size

    val isFinished: Boolean get() = materials.isNotEmpty() && materials.all { it.isFinished }

    val isSuccess: Boolean get() = maxPoints == 0 || points * 100 >= successThreshold * maxPoints

    /** A material is unavailable in a sequential program until every one before it is finished. */
    fun isAvailable(material: LearningProgramMaterial): Boolean =
        !isSequential || materials.takeWhile { it !== material }.all { it.isFinished }

    fun recalculateDownloadable() {
        downloadable = LearningProgramDownloadable.of(this)
    }
}
