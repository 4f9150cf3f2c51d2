/*
 * Opens the tasks module's screens by class name, with their data passed as Serializable extras,
 * and goes back through the base router. Every start call builds an explicit Intent for a class
 * under com.elberex.tasks.screens and starts it from the router's activity.
 */
package com.elberex.tasks

import android.content.Intent
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.ScreenActivity
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.screens.AndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.tasks.data.api.response.TaskResultDto
import java.io.Serializable

/** Routes of the tasks module; its other screens are not held here, so their intents are sent. */
open class TasksRouter(activity: ScreenActivity) : AndroidRouter(activity) {
    /**
     * The task id travels as a boxed Integer extra next to the serializable result.
     */
    fun startTaskCompleteScreen(taskId: Int, task: TaskResultDto) =
        start("complete.TaskCompleteActivity", "task_id" to taskId, "task" to task)

    /** The options to choose from: ids, titles, and the ids chosen so far. */
    fun startDropdownScreen(fieldId: Int, items: List<ComponentData>) = start(
        "dropdown.DropdownActivity",
        "field_id" to fieldId,
        "option_ids" to ArrayList(items.map { (it.data[IdComponent::class.java] as? IdComponent)?.id }),
        "option_titles" to ArrayList(items.map { (it.data[TitleComponent::class.java] as? TitleComponent)?.title }),
        "selected_ids" to ArrayList(items.filter { it.contains(IsSelectedComponent) }
            .map { (it.data[IdComponent::class.java] as? IdComponent)?.id })
    )

    fun startTaskDetailsInfoScreen(image: Image?, description: String) =
        start("info.TaskDetailsInfoActivity", "image" to image, "description" to description)

    /** The tasks list, opened with the arguments. */
    fun handleArguments(arguments: ScreenArguments?) = start("list.TasksListActivity", "arguments" to arguments)

    fun backToMainScreen() = back()

    /**
     * Every value must be Serializable, which is why the dropdown's lists are copied into
     * ArrayList; a null value is still put under its key.
     */
    private fun start(screen: String, vararg extras: Pair<String, Serializable?>) {
        // The screen path is appended to the package, so "list.TasksListActivity" opens
        // com.elberex.tasks.screens.list.TasksListActivity.
        val intent = Intent().setClassName(activity, "com.elberex.tasks.screens.$screen")
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        activity.startActivity(intent)
    }
}
