/*
 * Loads one task for the task process screen and turns it into a ComponentData tree. The tree
 * holds the task's own components plus a ListComponent with one entry per field, and a choice
 * field holds its own ListComponent of options. The class also calls the tasks API for the
 * screen's later steps: checking a field's value, uploading a file with progress, sending the
 * answers and marking the task seen. Favorites go through FavoritesService under the type "task",
 * both when loading and when toggling.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ClickableComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsAllowCommentingComponent
import com.elberex.core.data.IsAnswersLimitReachedComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsMultipleChoiceComponent
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.data.IsScanEnabledComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.taskFavorite
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.toBoolean
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.tasks.data.api.response.Answer
import com.elberex.tasks.data.api.response.AnswersRequest
import com.elberex.tasks.data.api.response.FieldDto
import com.elberex.tasks.services.CountingRequestBody
import com.elberex.tasks.services.TasksApiService
import com.google.gson.JsonObject
import java.io.File
import javax.inject.Inject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TaskProcessInteractor @Inject constructor(
    private val api: TasksApiService,
    private val network: NetworkStateProvider,
    private val favorites: FavoritesService
) : Interactor() {
    private val service get() = api.retrofitService

    fun isOnline() = network.isConnected()

    /** The task of the presenter's arguments as components, its fields in a ListComponent. */
    suspend fun reloadDataTask(presenter: TaskProcessPresenter): ComponentData? {
        // A response whose success is null ends the load with null before favorites are touched.
        val task = service.getTask(presenter.arguments.id).success ?: return null
        // A failing fetch is swallowed, so the task still loads and isFavorite is still asked.
        runCatching { favorites.fetch(FAVORITE_TYPE) }
        val isFavorite = favorites.isFavorite(task.id, FAVORITE_TYPE)
        return ComponentData {
            +IdComponent(task.id)
            +TitleComponent(task.name)
            +DescriptionComponent(task.description)
            task.image?.let { +ImageComponent(it) }
            task.limitPeriod?.let { +TypeStringComponent(it) }
            if (task.answersLimitReached.toBoolean()) +IsAnswersLimitReachedComponent
            if (task.isNew.toBoolean()) +IsNewComponent
            if (isFavorite) +IsFavoriteComponent
            +ListComponent(task.fields.orEmpty().mapIndexed(::field))
        }
    }

    /**
     * position is the field's index in the task's fields and is kept as AdapterPositionComponent.
     */
    private fun field(position: Int, field: FieldDto) = ComponentData {
        +AdapterPositionComponent(position)
        +IdComponent(field.id)
        +TitleComponent(field.name)
        +DescriptionComponent(field.description)
        +TypeStringComponent(field.type ?: "text")
        // A required field gets both required markers.
        if (field.isRequired.toBoolean()) {
            +IsRequiredComponent
            +IsNecessarilyComponent
        }
        // The raw type is compared here, so a field with no type defaults to "text" above but is
        // never clickable.
        if (field.type == "datetime" || field.type == "dropdown_multiple_choice") +ClickableComponent
        if (field.isScanEnabled.toBoolean()) +IsScanEnabledComponent
        if (field.allowCommenting.toBoolean()) +IsAllowCommentingComponent
        if (field.isMultiple.toBoolean()) +IsMultipleChoiceComponent
        // A field with options, even an empty list of them, gets a ListComponent and no input; a
        // field without options starts with an empty UserInputComponent.
        if (field.options != null) {
            +ListComponent(field.options.map { ComponentData { +IdComponent(it.id); +TitleComponent(it.name) } })
        } else {
            +UserInputComponent("")
        }
    }

    /**
     * The value is sent as a JSON object, so input "42" becomes {"value":"42"}.
     */
    suspend fun isFieldValid(taskId: Int, fieldId: Int, input: String) =
        service.checkField(taskId, fieldId, JsonObject().apply { addProperty("value", input) })

    /**
     * The file goes as a multipart part named "file" under its own name, wrapped in
     * CountingRequestBody so the listener hears of each chunk written; the user id goes as a plain
     * text part.
     */
    suspend fun fileUpload(userId: Int, path: String, listener: CountingRequestBody.ProgressListener) =
        File(path).let { file ->
            val body = CountingRequestBody(RequestBody.create(MediaType.parse("application/octet-stream"), file), listener)
            service.upload(
                RequestBody.create(MediaType.parse("text/plain"), userId.toString()),
                MultipartBody.Part.createFormData("file", file.name, body)
            )
        }

    suspend fun sendAnswers(taskId: Int, answers: Map<Int, Answer>) = service.sendAnswers(taskId, AnswersRequest(answers))

    /** Tells the server that the new task was seen. */
    suspend fun markSeen(presenter: TaskProcessPresenter) {
        // Any failure here is swallowed, so marking the task seen never stops the screen.
        runCatching { service.markSeen(presenter.arguments.id) }
    }

    /** Stores the toggled favorite and sends it; isFavorite is the state before the toggle. */
    suspend fun toggleFavorite(component: ComponentData, isFavorite: Boolean, presenter: TaskProcessPresenter) {
        val title = (component.data[TitleComponent::class.java] as? TitleComponent)?.title.orEmpty()
        val image = (component.data[ImageComponent::class.java] as? ImageComponent)?.image
        // The new state is the opposite of isFavorite, so true stores false. A missing title is
        // stored as an empty string.
        favorites.updateFavorite(taskFavorite(presenter.arguments.id, title, image, !isFavorite))
    }

    companion object {
        const val FAVORITE_TYPE = "task"
    }
}
