package com.elberex.finaltest.data.common

import com.elberex.commonresources.data.api.Image
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import java.io.Serializable

/** A question of a test: its image and its options. */
open class QuestionCommon : Serializable {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image = Image()

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var options: ArrayList<OptionImpl> = ArrayList()
}
