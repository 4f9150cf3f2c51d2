package com.elberex.core.data

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.downloadable.DownloadStatus
import com.elberex.downloadable.Downloadable

/**
 * One piece of a [ComponentData]. A bag holds at most one component per class; markers are
 * objects, so their presence is the whole value.
 */
interface Component

/**
 * A bag of components keyed by their class: `data[TitleComponent::class.java] as? TitleComponent`.
 * [init] runs on the new bag, so `ComponentData { +TitleComponent("…") }` fills it.
 */
class ComponentData(init: ComponentData.() -> Unit = {}) {

    val data: MutableMap<Class<out Component>, Component> = HashMap()

    init {
        init()
    }

    /** Adds [component], replacing the one of the same class. */
    operator fun plusAssign(component: Component) {
        data[component.javaClass] = component
    }

    /** Removes the component of [component]'s class, whatever its value. */
    operator fun minusAssign(component: Component) {
        data.remove(component.javaClass)
    }

    operator fun minusAssign(type: Class<out Component>) {
        data.remove(type)
    }

    /** True when a component of [component]'s class is held. */
    operator fun contains(component: Component): Boolean = data.containsKey(component.javaClass)

    operator fun Component.unaryPlus() {
        this@ComponentData += this
    }

    /** Appends [this] to the items of this bag's [ListComponent], creating it when missing. */
    operator fun ComponentData.unaryPlus() {
        val parent = this@ComponentData
        val items = (parent.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()
        parent += ListComponent(items + this)
    }
}

object ClickableComponent : Component
object HasCommentComponent : Component
object IsAllowCommentingComponent : Component
object IsAnswersLimitReachedComponent : Component
object IsCheckedComponent : Component
object IsErrorComponent : Component
object IsFavoriteComponent : Component
object IsFileErrorComponent : Component
object IsFileUploaded : Component
object IsGroupComponent : Component
object IsLastComponent : Component
object IsLockComponent : Component
object IsMaterialUnsupportedComponent : Component
object IsMultipleChoiceComponent : Component
object IsNecessarilyComponent : Component
object IsNewComponent : Component
object IsRequiredComponent : Component
object IsScanEnabledComponent : Component
object IsSelectedComponent : Component
object WasReadComponent : Component

class AdapterPositionComponent(val position: Int) : Component

class ApiFileComponent(val file: ApiFile) : Component

class CategoryComponent(val category: String) : Component

class CommentComponent(val comment: String) : Component

class DescriptionComponent(val description: String?) : Component

class DownloadStatusComponent(var status: DownloadStatus) : Component

class DownloadableComponent(val downloadable: Downloadable?) : Component

class IdComponent(val id: Int) : Component

class ImageComponent(val image: Image) : Component

/** [errorDesc] is what an image view shows when [ImageComponent]'s image fails to load. */
class ImageErrorDescComponent(val errorDesc: Int) : Component

/** [size] is the attached file's size in bytes. */
class IsFileComponent(val size: Long) : Component

/** Holds the model object a list row was built from. */
class ItemComponent(val value: Any) : Component

class LinkComponent(val url: String) : Component

/** Nested rows, such as a task's fields or a field's options. */
class ListComponent(val items: List<ComponentData>) : Component

class ModuleComponent(val moduleId: Int?, val moduleName: String?) : Component

/** [count] goes from 0 to [max]. */
class ProgressComponent(var count: Float, val max: Float) : Component

class ScormDataComponent(val data: String) : Component

class TimestampComponent(val timeMs: Long) : Component

class TitleComponent(val title: String?) : Component

/** [color] is a colour int for the title, or null for the default. */
class TitleDescriptionComponent(
    val title: String,
    val description: String?,
    val color: Int? = null
) : Component

class TypeStringComponent(val type: String) : Component

class UserInputComponent(var input: String?) : Component

class UuidComponent(val uuid: String?) : Component
