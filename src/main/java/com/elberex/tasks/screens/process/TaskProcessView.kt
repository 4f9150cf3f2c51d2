/*
 * Renders a task screen: a markdown description, a list of answer fields, a send button and a
 * completion panel, and reports every user action to its presenter. The presenter calls back into
 * the public methods to change visibility, refresh rows, show notices, open pickers and drive an
 * upload progress dialog. Views are looked up lazily from root, so nothing may touch them before
 * the layout is inflated and bindView runs. A file pick goes from showFileChooser to a presenter
 * dialog method with the private callback, which checks the file's type and size and then calls
 * presenter.updateItem or a validation-failure method. The keyboard listener is registered in
 * bindView and must be unregistered in destroy.
 */
package com.elberex.tasks.screens.process

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.isAvailableSize
import com.elberex.core.isJpgJpegPngFile
import com.elberex.core.isSupportFile
import com.elberex.core.isSupportFormats
import com.elberex.core.isSupportImage
import com.elberex.core.toHtml
import com.elberex.core.toMarkDown
import com.elberex.core.tint
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.utils.FileUtils
import com.elberex.core.utils.MenuUtils
import com.elberex.core.utils.TakeImageHelper
import com.elberex.core.utils.TintUtils
import com.elberex.core.utils.requestPermissions
import com.elberex.core.view.ElberexButtonView
import com.elberex.tasks.R
import com.elberex.tasks.screens.process.adapter.FieldsComponentAdapter
import com.elberex.tasks.screens.process.adapter.MarginsBetweenItemsItemDecoration
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * isTablet hides the all-tasks button. takeImageHelper opens the camera, gallery, file and barcode
 * pickers and parses their activity results. As a KeyboardVisibilityEventListener, the view gets
 * keyboard open and close events in onVisibilityChanged.
 */
class TaskProcessView @Inject constructor(
        @IsTablet private val isTablet: Boolean,
        private val takeImageHelper: TakeImageHelper
) : BaseDetailsView<TaskProcessPresenter>(), KeyboardVisibilityEventListener {

    /**
     * Fetched from the application assembly when the view is built, and used only to show the
     * subtitle.
     */
    private val deepLinkHandler: DeepLinkHandler = BaseApp.getApplication().assembly.getInstance(DeepLinkHandler::class.java)


    /**
     * Found inside progressDialog by showProgressDialog and null until then, so setDownloadText
     * does nothing before the dialog exists.
     */
    private var uploadTextView: TextView? = null

    /**
     * Set with uploadTextView in showProgressDialog; until then setDownloadProgress has no effect.
     */
    private var uploadProgressBar: ProgressBar? = null

    /**
     * Replaced on each showProgressDialog call, so hideUploadDialog dismisses only the most recent
     * dialog.
     */
    private var progressDialog: AlertDialog? = null

    /**
     * Handle returned when bindView registers; destroy uses it to stop keyboard events after the
     * screen is gone.
     */
    private var keyboardVisibilityListener: Unregistrar? = null

    /**
     * Holds the last title passed to setTitle so showed can apply it again whenever the screen
     * reappears.
     */
    private var titleString: String? = null

    /**
     * Captured in prepareMenu and null before that, so the favorite icon setters do nothing until
     * the menu exists. onMenuItemSelected compares against this exact instance.
     */
    private var menuFavoriteItem: MenuItem? = null

    private var tabletFavoriteIcon: ImageView? = null

    private var isFavoriteText: TextView? = null

    private val adapter: FieldsComponentAdapter by lazy {
        // The adapter is lazy so the presenter is set by the time bindView first touches it.
        FieldsComponentAdapter(presenter,
                BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java))
    }

    /**
     * This and the following view properties call root.findViewById once, on first access, and
     * keep the result.
     */
    private val description: TextView by lazy { root.findViewById<TextView>(R.id.description) }

    private val list: RecyclerView by lazy { root.findViewById<RecyclerView>(R.id.list) }

    private val scroll: NestedScrollView by lazy { root.findViewById<NestedScrollView>(R.id.scroll) }

    private val sendButton: ElberexButtonView by lazy { root.findViewById<ElberexButtonView>(R.id.send_button) }

    private val infoLayout: View by lazy { root.findViewById<View>(R.id.info_layout) }

    private val frameTaskComplete: FrameLayout by lazy { root.findViewById<FrameLayout>(R.id.frame_task_complete) }

    private val titleText: TextView by lazy { root.findViewById<TextView>(R.id.title_text) }

    private val subtitleText: TextView by lazy { root.findViewById<TextView>(R.id.subtitle_text) }

    private val allTasksBtn: ElberexButtonView by lazy { root.findViewById<ElberexButtonView>(R.id.all_tasks_btn) }

    private val retryBtn: ElberexButtonView by lazy { root.findViewById<ElberexButtonView>(R.id.retry_btn) }

    private val warnImage: ImageView by lazy { root.findViewById<ImageView>(R.id.warn_image) }

    private val listLayout: View by lazy { root.findViewById<View>(R.id.list_layout) }

    private val hapticsService : HapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    override fun getLayoutId() = R.layout.screen_tasks_details

    override fun bindView(rootView: View?) {
        list.adapter = adapter
        // Adds 12 units of spacing between field rows.
        list.addItemDecoration(MarginsBetweenItemsItemDecoration(12f))
        list.layoutManager = LinearLayoutManager(context)

        sendButton.setOnClickListener { presenter.onSendClick() }

        // Tells the presenter that the description area was tapped, and closes the keyboard if it
        // is open.
        infoLayout.setOnClickListener {
            presenter.onDescriptionClick()

            if (KeyboardVisibilityEvent.isKeyboardVisible(activity)) {
                hideKeyboard()
                // Let layout listeners react to the hidden keyboard right away
                root.rootView.viewTreeObserver.dispatchOnGlobalLayout()
            }
        }

        // Must be paired with the unregister call in destroy; without it, events would still reach
        // this view after teardown.
        keyboardVisibilityListener = KeyboardVisibilityEvent.registerEventListener(activity, this)

        sendButton.setOnClickListener {
            presenter.onSendClick()

        }

        allTasksBtn.setOnClickListener {
            presenter.onAllTasksBtnClick()
        }

        root.isFocusableInTouchMode = true

        // Tablets never show the all-tasks button; on phones it keeps its layout visibility.
        if (isTablet) allTasksBtn.visibility = View.GONE

        // Only the tint is set here; the image stays at its layout visibility until showWarnImage
        // runs.
        warnImage.setImageDrawable(TintUtils.setDrawableTint(context, R.drawable.ic_calendar_with_exclamation, R.color.secondary))

        tabletFavoriteIcon = rootView?.findViewById(R.id.favorite)
        isFavoriteText = rootView?.findViewById(R.id.is_favorite_text)
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_favorite
    }
    /**
     * Runs the base menu setup first, then keeps the favorite item and recolors every menu item.
     */
    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        menuFavoriteItem = menu.findItem(R.id.favorite)
        MenuUtils.customizeMenuItemsColor(menu, context)
    }

    /**
     * A favorite tap triggers haptic feedback and then the presenter. The selection is always
     * passed on to super, so the base class still handles it too.
     */
    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem == menuFavoriteItem) {
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    /**
     * Calls super.setTitle directly so the stored titleString is reused without being rewritten.
     */
    override fun showed() {
        super.showed()
        super.setTitle(titleString)
    }

    /**
     * Closes any open keyboard when the screen is hidden.
     */
    override fun hided() {
        super.hided()
        hideKeyboard()

    }

    override fun destroy() {
        super.destroy()
        keyboardVisibilityListener?.unregister()
    }

    /**
     * Stores the title before applying it, so showed can restore it later.
     */
    override fun setTitle(title: String?) {
        titleString = title
        super.setTitle(title)
    }

    /**
     * When the keyboard opens, the send button is hidden. When it closes, the presenter's
     * invalidateLastSelected runs first and then the button is shown again.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        sendButton.visibility = if (isOpen) GONE else {
            presenter.invalidateLastSelected()
            VISIBLE
        }
    }

    /**
     * Renders the markdown right away, then waits for one layout pass and renders it again. If
     * that second call returns true, the presenter's onDescriptionCollapsed is called.
     */
    fun setDescription(value: String) {
        description.toMarkDown(value)

        description.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // The listener removes itself on its first callback, so each setDescription call
                // re-renders at most once.
                description.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The second render is posted so it runs after the current layout pass has
                // finished.
                description.post {
                    if (description.toMarkDown(value))
                        presenter.onDescriptionCollapsed()
                }
            }
        })
    }

    /**
     * Passes the items to the adapter and makes the field list visible, which undoes
     * showFrameTaskComplete hiding it.
     */
    fun setFields(items: List<ComponentData>) {
        adapter.setItems(items)
        listLayout.visibility = VISIBLE
    }

    fun hideContent() {
        root.visibility = GONE
    }

    fun showContent() {
        root.visibility = VISIBLE
    }

    /**
     * The same position is retried on the list's message queue if the immediate notify throws.
     */
    fun refreshItem(position: Int) {
        try {
            adapter.notifyItemChanged(position)
        } catch (e: Throwable) {
            // Refused while the list computes its layout or scrolls: the change waits for that to end.
            list.post { adapter.notifyItemChanged(position) }
        }
    }

    /**
     * Asks for the camera permission and starts barcode scanning only if it is granted; if denied,
     * nothing happens and callback is never called.
     */
    fun requestCameraPermissions(callback: (String) -> Unit) =
            activity.requestPermissions(arrayOf(Manifest.permission.CAMERA)) {
                if (it) takeImageHelper.scanBarcode(activity, callback)
            }

    fun setSendButtonEnabled() {
        sendButton.isEnabled = true
    }

    fun setSendButtonDisabled() {
        sendButton.isEnabled = false
    }

    /**
     * Opens with today's date selected and returns the chosen date as year-month-day text. The
     * callback is called only on a confirmed selection and always with a non-null string.
     */
    fun showDatePickerDialog(callback: (String?) -> Unit) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // The picker's month is zero-based, so 1 is added: month index 0 is formatted as "01".
        // Locale.US keeps the digits ASCII whatever the device locale is.
        val datePicker = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
            callback(String.format(Locale.US, "%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay))
        }, year, month, day)

        datePicker.show()
    }

    /**
     * The target is the list's top inside the scroll view plus the row's top inside the list; for
     * example, 400 + 250 gives 650. If the row has no laid-out view holder, the offset falls back
     * to 0 and the scroll goes to the top of the list.
     */
    fun scrollToPosition(position: Int) {
        val scrollY = list.top + (list.findViewHolderForAdapterPosition(position)?.itemView?.top ?: 0)
        scroll.smoothScrollTo(0, scrollY)
    }

    fun hideInfoButton() {
        infoLayout.visibility = GONE
    }

    fun showInfoButton() {
        infoLayout.visibility = VISIBLE
    }

    /**
     * Switches to the completion panel by showing it and hiding both the send button and the field
     * list.
     */
    fun showFrameTaskComplete() {
        frameTaskComplete.visibility = VISIBLE
        sendButton.visibility = GONE
        listLayout.visibility = GONE
    }

    fun setTitleText(text: String) {
        titleText.text = text
    }

    /**
     * Turns the text into HTML and lets the deep-link handler set it on the subtitle, making its
     * links tappable.
     */
    fun setSubTitileText(text: String) {
        deepLinkHandler.handle(subtitleText, text.toHtml())
    }

    fun hideRetryBtn() {
        retryBtn.visibility = GONE
    }

    fun showWarnImage() {
        warnImage.visibility = VISIBLE
    }

    /**
     * Each notice below shows a fixed string resource for a long duration, anchored to root.
     */
    fun showTaskNotAvailableToast() {
        Notifier.notify(root, R.string.tasks_task_unavailable_refresh_page_19001_error, Notifier.Length.LONG)
    }

    fun showFieldNotAvailableToast() {
        Notifier.notify(root, R.string.tasks_field_unavailable_refresh_page_19002_error, Notifier.Length.LONG)
    }

    fun showLimitReachedToast() {
        Notifier.notify(root, R.string.tasks_answers_limit_reached_refresh_page_19009_error, Notifier.Length.LONG)
    }

    /**
     * Builds a bottom sheet of pick options for one field. With retake true, the option labels
     * change to their re-choose and re-take wording and a remove action is shown.
     */
    fun showFileChooser(retake: Boolean, item: ComponentData) {

        val dialog = BottomSheetDialog(root.context, R.style.BottomSheetDialogRound)
        val adapter = ArrayAdapter<String>(root.context, com.elberex.core.R.layout.item_chooser_file_text)

        val dialogView = LayoutInflater.from(root.context).inflate(com.elberex.core.R.layout.dialog_file_chooser, root as ViewGroup, false)

        val title = dialogView.findViewById<TextView>(R.id.title)
        // Asterisks are stripped from the field's title, so "Photo*" is shown as "Photo".
        title.text = (item.data[TitleComponent::class.java] as? TitleComponent)?.title?.replace("*", "")

        val descriptionView = dialogView.findViewById<TextView>(R.id.description)
        descriptionView.text = (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description

        val listView = dialogView.findViewById<ListView>(R.id.list)
        listView.adapter = adapter

        val items: ArrayList<String> = ArrayList()

        val typeComponent = item.data[TypeStringComponent::class.java] as? TypeStringComponent


        // Image fields get three options: gallery, photo and file. Any other type, including a
        // missing type component, gets four, with video before file.
        if (typeComponent?.type == "image") {
            items.add(root.context.getString(if (retake) com.elberex.core.R.string.common_rechoose_from_gallery_button_text else com.elberex.core.R.string.common_choose_from_gallery_button_text))
            items.add(root.context.getString(if (retake) com.elberex.core.R.string.common_retake_photo_button_text else com.elberex.core.R.string.common_take_photo_button_text))
            items.add(root.context.getString(com.elberex.core.R.string.common_choose_file_button_text))
        } else {
            items.add(root.context.getString(if (retake) com.elberex.core.R.string.common_rechoose_from_gallery_button_text else com.elberex.core.R.string.common_choose_from_gallery_button_text))
            items.add(root.context.getString(if (retake) com.elberex.core.R.string.common_retake_photo_button_text else com.elberex.core.R.string.common_take_photo_button_text))
            items.add(root.context.getString(if (retake) com.elberex.core.R.string.common_reshoot_video_button_text else com.elberex.core.R.string.common_shoot_button))
            items.add(root.context.getString(com.elberex.core.R.string.common_choose_file_button_text))
        }

        val remove = dialogView.findViewById<TextView>(R.id.remove)
        if (retake) {
            remove.visibility = VISIBLE
            remove.setOnClickListener {
                dialog.dismiss()
                onRemoveClick(item)
            }
        } else {
            remove.visibility = GONE
        }

        adapter.clear()
        adapter.addAll(items)
        // The position mapping must match the order of the items list built above; adding or
        // reordering an option means changing both places. The dialog is closed after any tap.
        listView.setOnItemClickListener { _, _, position, _ ->

            if ((item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "image") {
                when (position) {
                    0 -> presenter.onFromGalleryDialogClick(callback)
                    1 -> presenter.onImageFromCameraDialogClick(callback)
                    2 -> presenter.onChooseImageDialogClick(callback)
                }
            } else {
                when (position) {
                    0 -> presenter.onFromGalleryDialogClick(callback)
                    1 -> presenter.onImageFromCameraDialogClick(callback)
                    2 -> presenter.onVideoFromCameraDialogClick(callback)
                    3 -> presenter.onChooseFileDialogClick(callback)
                }
            }
            dialog.dismiss()
        }

        dialog.setContentView(dialogView)
        // The sheet's parent only exists after setContentView, so this lookup must come after it.
        val bottomSheetBehavior = BottomSheetBehavior.from(dialogView.parent as View)
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {

            override fun onShow(dialogInterface: DialogInterface) {

                // The peek height is the measured content height plus 100 pixels, capped at the
                // screen height. For example, on a 2000-pixel screen, content of 600 peeks at 700,
                // while content of 2100 is capped to 2000.
                val screenHeight = dialogView.context.resources.displayMetrics.heightPixels
                val contentHeight = dialogView.measuredHeight + 100

                if (contentHeight < screenHeight)
                    bottomSheetBehavior.peekHeight = contentHeight
                else
                    bottomSheetBehavior.peekHeight = screenHeight
            }

        })

        dialog.show()
    }

    /**
     * Resolves the picked path to a file and checks it against the field type. Image fields accept
     * only jpg, jpeg and png files within the size limit. File fields accept supported formats
     * within the limit. An oversize file is reported as an image or file error depending on its
     * kind. A type other than "image" or "file" causes no call, and neither does an oversize
     * supported file that is neither an image nor a file.
     */
    private val callback: (String, ComponentData, String) -> Unit = { path, item, type ->

        val file = FileUtils.getFile(context, Uri.fromFile(File(path)))

        when {
            type == "image" && file.isJpgJpegPngFile() -> when {
                file.isAvailableSize() -> presenter.updateItem(path, item)
                !file.isAvailableSize() -> presenter.onFailValidationImageOverSize(item)
            }
            type == "image" && !file.isJpgJpegPngFile() -> presenter.onFailValidationUnSupportFormats(item)
            type == "file" && file.isSupportFormats() -> when {
                file.isAvailableSize() -> presenter.updateItem(path, item)
                file.isSupportImage() && !file.isAvailableSize() -> presenter.onFailValidationImageOverSize(item)
                file.isSupportFile() && !file.isAvailableSize() -> presenter.onFailValidationFileOverSize(item)
            }
            type == "file" && !file.isSupportFormats() -> presenter.onFailValidationUnSupportFormats(item)
        }

    }

    /**
     * The presenter is told about the removal before the stored path is cleared.
     */
    private fun onRemoveClick(item: ComponentData) {
        presenter.onDialogRemoveFileClick(item)
        presenter.removeFilePath(item)
    }

    /**
     * The four take methods start pickers through the helper; their results come back through
     * onActivityResult.
     */
    fun takeImageFromCamera() = takeImageHelper.takePhoto(activity)

    fun takeVideoFromCamera() = takeImageHelper.makeVideo(activity)

    fun takeImageFromGallery() = takeImageHelper.takeFromGallery(activity)

    fun takeFileFromStorage() = takeImageHelper.takeFile(activity)

    /**
     * A null result from the helper is ignored. Otherwise its string form goes to the presenter's
     * onTakePhoto.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        takeImageHelper.getActivityResult(activity, requestCode, resultCode, data)?.toString()?.let { presenter.onTakePhoto(it) }
    }

    fun updateItemInList(path: String, componentData: ComponentData){
        adapter.updateItem(path, componentData)
    }

    /**
     * Canceling the dialog calls the presenter's onCancelClick. The text and progress views are
     * looked up right after the dialog is created.
     */
    fun showProgressDialog() {
        progressDialog = DownloadDialog.invoke(context) { presenter.onCancelClick() }
        uploadTextView = progressDialog?.findViewById(R.id.upload_text)
        uploadProgressBar = progressDialog?.findViewById(R.id.upload_progress)
    }

    fun setDownloadText(uploadText: String) {
        uploadTextView?.text = uploadText
    }

    fun setDownloadProgress(uploadProgress: Int) {
        uploadProgressBar?.progress = uploadProgress
    }

    fun hideUploadDialog() {
        progressDialog?.dismiss()
    }

    fun showWarnImageOversize() {
        Notifier.notify(root, R.string.common_upload_image_size_exceeded_2010_error, Notifier.Length.LONG)
    }

    fun showWarnUnSupportFormats() {
        Notifier.notify(root, R.string.common_upload_wrong_file_extension_2011_error, Notifier.Length.LONG)
    }

    fun showWarnFileOverSize() {
        Notifier.notify(root, R.string.common_upload_file_size_exceeded_2009_error, Notifier.Length.LONG)
    }

    fun showWarnUploadError() {
        Notifier.notify(root, R.string.common_file_upload_error, Notifier.Length.LONG)
    }

    /**
     * The message is passed to Notifier unchanged, including when it is null.
     */
    fun showErrorUpload(message: String?) {
        Notifier.notify(root, message, Notifier.Length.LONG)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    /**
     * Sets a tinted active bookmark icon on the menu item. Only the inactive setter below also
     * invalidates the options menu.
     */
    fun setIsFavoriteActive() {
        menuFavoriteItem?.setIcon(tint(this, R.drawable.ic_bookmark_active, R.color.favoriteActive))
    }

    fun setIsFavoriteInactive() {
        menuFavoriteItem?.setIcon(R.drawable.ic_bookmark)

        invalidateOptionsMenu()
    }
    /**
     * Rebinds every row, for changes that cannot be narrowed to single positions.
     */
    fun refreshAll() {
        adapter.notifyDataSetChanged()
    }

    fun showErrorClickDisabled() {
        Notifier.notify(root, R.string.tasks_select_answer_error, Notifier.Length.LONG)
    }
}
