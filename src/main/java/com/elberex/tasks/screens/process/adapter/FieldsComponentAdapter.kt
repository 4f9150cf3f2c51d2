/*
 * Picks one of three field row holders for each ComponentData by the type string in its
 * TypeStringComponent, and passes every holder the same click listener and tablet flag. It also
 * attaches a picked file to an existing row, found through the AdapterPositionComponent stored in
 * the data.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.ViewGroup
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.utils.FileUtils
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class FieldsComponentAdapter(
    private val componentClickListener: OnComponentClickListener,
    private val isTablet: Boolean
) : ComponentAdapter() {

    companion object {
        const val TYPE_INPUT_FIELD = 0
        const val TYPE_CHOOSER_UNDER_QUESTION = 1
        const val TYPE_FILE_FIELD = 3
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return when (viewType) {
            TYPE_INPUT_FIELD -> {
                FieldInputHolder(
                    parent = parent,
                    componentClickListener = componentClickListener,
                    isTablet = isTablet
                )
            }
            TYPE_CHOOSER_UNDER_QUESTION -> {
                FieldMultipleChoiceHolder(
                    parent = parent,
                    componentClickListener = componentClickListener,
                    isTablet = isTablet
                )
            }
            else -> {
                // Handles TYPE_FILE_FIELD and any other unmatched code.
                FieldFileHolder(
                    parent = parent,
                    componentClickListener = componentClickListener,
                    isTablet = isTablet
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: "image" or "file" gives TYPE_FILE_FIELD and "multiple_choice" gives
        // TYPE_CHOOSER_UNDER_QUESTION. Any other string, or a missing TypeStringComponent, falls
        // back to TYPE_INPUT_FIELD.
        return when ((getItem(position).data[TypeStringComponent::class.java] as? TypeStringComponent)?.type) {
            "image", "file" -> TYPE_FILE_FIELD
            "multiple_choice" -> TYPE_CHOOSER_UNDER_QUESTION
            else -> TYPE_INPUT_FIELD
        }
    }

    /**
     * The position is read from the data passed in, but the components are added to the item now
     * at that position in the adapter. Without an AdapterPositionComponent nothing happens. The
     * same path becomes the image, the user input and, through its size in bytes, the file marker,
     * and then the row is redrawn.
     */
    fun updateItem(path: String, componentData: ComponentData) {
        val position = (componentData.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position
        if (position != null) {
            getItem(position).apply {
                +ImageComponent(Image(path))
                +UserInputComponent(path)
                +IsFileComponent(FileUtils.getSizeInBytes(path))
                notifyItemChanged(position)
            }
        }
    }
}
