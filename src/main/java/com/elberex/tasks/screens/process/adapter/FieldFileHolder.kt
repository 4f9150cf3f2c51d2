/*
 * Binds one file-upload field of a process form onto the view tree built by linearContent. Views
 * are looked up by id once at construction, and a click sends either an add or a replace action
 * depending on whether a file is already entered. refreshState first resets colours, text style
 * and visibility, then applies the filled or empty layout, and finally lets error markers override
 * both. The click handler and refreshState share the same rule: a missing or empty
 * UserInputComponent means no file.
 */
package com.elberex.tasks.screens.process.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsErrorComponent
import com.elberex.core.data.IsFileErrorComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.isImage
import com.elberex.core.string
import com.elberex.core.utils.FileUtils
import com.elberex.tasks.R
import com.elberex.tasks.providers.TasksStringProvider
import com.elberex.viewdsl.frame
import com.elberex.viewdsl.linear

internal class FieldFileHolder(
    parent: ViewGroup,
    componentClickListener: OnComponentClickListener,
    isTablet: Boolean
) : CommonFieldHolder(parent.frame { linear { linearContent(isTablet, parent) } }) {

    // Used only to derive a file extension from the image's origin URL when choosing a preview.
    private val stringProvider: TasksStringProvider =
        (BaseApp.getApplication().assembly.getInstance(TasksStringProvider::class.java))

    private val image = itemView.findViewById<ElberexImageComponentView>(R.id.image)
    private val bottomContainer = itemView.findViewById<ViewGroup>(R.id.bottom_container)
    // Both containers hold views with ids title_caption and title, so these lookups are scoped to
    // their container to tell the two apart.
    private val hint = bottomContainer.findViewById<TextView>(R.id.title_caption)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val topContainer = itemView.findViewById<LinearLayout>(R.id.text_top_container)
    private val titleFile = topContainer.findViewById<TextView>(R.id.title_caption)
    private val fileName = topContainer.findViewById<TextView>(R.id.title)
    private val line = itemView.findViewById<TextView>(R.id.line)

    init {
        itemView.setOnClickListener {
            // Reads actualData when the click happens, so the action reflects the data bound at
            // that time.
            val input = actualData.data[UserInputComponent::class.java] as? UserInputComponent
            // A null component, a null input and an empty string all count as no file and lead to
            // the add action.
            if (input?.input.isNullOrEmpty()) {
                componentClickListener.onComponentClick(actualData, "action_add_file")
            } else {
                componentClickListener.onComponentClick(actualData, "action_replace_file")
            }
        }
    }

    override fun refreshState(actualData: ComponentData) {
        // Each bind restores defaults first so colours, style or a visible file name from an
        // earlier bind of this view do not carry over.
        titleFile.setTextColor(
            ContextCompat.getColor(
                itemView.context,
                R.color.mediumEmphasis
            )
        )
        hint.setTextColor(ContextCompat.getColor(itemView.context, R.color.mediumEmphasis))
        line.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.divider))

        title.text = getTitle()

        TextViewCompat.setTextAppearance(titleFile, R.style.Title)
        fileName.visibility = View.GONE

        hint.text = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        // Type "image" gets the image placeholder; any other type, or no TypeStringComponent, gets
        // the file placeholder.
        titleFile.text = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)
            ?.takeIf { it.type == "image" }
            ?.let { string(R.string.common_image_placeholder) }
            ?: string(R.string.common_file_placeholder)

        titleFile.maxLines = 1
        // Clears the tint so a real preview shows its own colours; the empty branch sets a tint
        // again.
        ImageViewCompat.setImageTintList(image, null)

        val fileUrl = (actualData.data[UserInputComponent::class.java] as? UserInputComponent)
            ?.input
            ?.takeUnless { it.isEmpty() }
        if (fileUrl != null) {
            fileName.visibility = View.VISIBLE
            fileName.maxLines = 1
            fileName.text = FileUtils.getName(fileUrl)

            val image = (actualData.data[ImageComponent::class.java] as? ImageComponent)?.image

            val type = (actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
            // A preview is shown if the type is "image", or otherwise if isImage accepts the
            // extension of the origin URL, in both cases only when an ImageComponent exists;
            // anything else gets the generic document icon.
            if (type == "image" && image != null) {
                this.image.setImage(image)
            } else if (stringProvider.getExtensionFromPath(image?.origin?.url.orEmpty()).isImage() && image != null) {
                this.image.setImage(image)
            } else {
                this.image.setImage(R.drawable.ic_material_document_bg_light)
            }

            TextViewCompat.setTextAppearance(titleFile, R.style.Caption)
        } else {
            fileName.visibility = View.GONE
            // In this branch image is the view field, since the local preview value exists only in
            // the filled branch.
            image.setImage(R.drawable.ic_add_file)

            ImageViewCompat.setImageTintList(
                image,
                ContextCompat.getColorStateList(itemView.context, R.color.selector_file_color)
            )

            // The selected state lets the selector tint mark the add icon when an IsErrorComponent
            // is present.
            this.image.isSelected = actualData.contains(IsErrorComponent)
            TextViewCompat.setTextAppearance(titleFile, R.style.Title)
        }

        // Runs last so an error overrides both branches; the style is set again before the colours
        // so that it does not replace them.
        if (actualData.data[IsErrorComponent::class.java] as? IsErrorComponent != null ||
            actualData.data[IsFileErrorComponent::class.java] as? IsFileErrorComponent != null
        ) {
            TextViewCompat.setTextAppearance(titleFile, R.style.Title)
            titleFile.setTextColor(ContextCompat.getColor(itemView.context, R.color.wrong))
            hint.setTextColor(ContextCompat.getColor(itemView.context, R.color.wrong))
            line.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.wrong))
        }
    }


}
