package com.elberex.tasks.data.api.response

import com.elberex.commonresources.data.api.Image
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One field's answer as it is sent; optionIds are the chosen options. */
class Answer(
    val value: String?,
    val size: Long?,
    @SerializedName("option_ids") val optionIds: List<Int>?,
    val comment: String?
)

class AnswersRequest(val answers: Map<Int, Answer>)

/** A task; when its answers limit is reached, limitPeriod tells for how long. */
class TaskDto(
    val id: Int,
    val name: String?,
    val description: String?,
    val image: Image?,
    @SerializedName("is_new") val isNew: Int?,
    @SerializedName("answers_limit_reached") val answersLimitReached: Int?,
    @SerializedName("limit_period") val limitPeriod: String?,
    val fields: List<FieldDto>?
)

class FieldDto(
    val id: Int,
    val name: String?,
    val description: String?,
    val type: String?,
    @SerializedName("is_required") val isRequired: Int?,
    @SerializedName("is_scan_enabled") val isScanEnabled: Int?,
    @SerializedName("allow_commenting") val allowCommenting: Int?,
    @SerializedName("is_multiple") val isMultiple: Int?,
    val options: List<OptionDto>?
)

class OptionDto(val id: Int, val name: String?)

class UploadedFile(val token: String?)

/** What the server says of sent answers: the task as it stands after them. */
class SendResult(val task: TaskResultDto?)

class TaskResultDto(val id: Int, val name: String?, val message: String?) : Serializable

/** An error of the tasks' endpoints; log names the ids of the fields at fault. */
class TaskError(val code: Int, val message: String?, val log: List<Int>?)
