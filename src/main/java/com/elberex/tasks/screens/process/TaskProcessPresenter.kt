/*
 * Drives the screen where a user fills in and submits a task's answer fields, holding the loaded
 * task as one ComponentData whose list component carries the field items. reloadData fetches the
 * task once, fills the view and stores it. Clicks routed through onComponentClick then edit field
 * items in place, check single inputs with the server and recompute whether sending is allowed.
 * onSendClick first uploads pending files with a progress dialog and swaps each path for the
 * returned token, then posts the answers and marks any fields an error reply names. Media pickers
 * hand results back through a stored callback and the last selected item.
 */
package com.elberex.tasks.screens.process

import com.elberex.core.app.BaseApp
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ApiFileComponent
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsAnswersLimitReachedComponent
import com.elberex.core.data.IsCheckedComponent
import com.elberex.core.data.IsErrorComponent
import com.elberex.core.data.IsFavoriteComponent
import com.elberex.core.data.IsFileComponent
import com.elberex.core.data.IsFileErrorComponent
import com.elberex.core.data.IsFileUploaded
import com.elberex.core.data.IsNecessarilyComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEventBus
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.tasks.TasksRouter
import com.elberex.tasks.data.api.response.Answer
import com.elberex.tasks.providers.TasksStringProvider
import com.elberex.tasks.services.CountingRequestBody
import com.elberex.tasks.services.TasksAnalyticService
import java.io.File
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Presenter that is also the coroutine scope for its own launches and the click listener that
 * field items report to, using the action strings in the companion object.
 */
class TaskProcessPresenter @Inject constructor(private val userStorage: UserStorage) :
    BaseDetailsPresenter<TasksRouter,
            TaskProcessView,
            TaskProcessInteractor,
            TasksDetailsArguments>(),
    CoroutineScope, OnComponentClickListener {
    /**
     * These services come from the application's assembly at construction, while userStorage
     * arrives through the injected constructor.
     */
    val tasksAnalyticService: TasksAnalyticService =
        BaseApp.getApplication().assembly.getInstance(
            TasksAnalyticService::class.java
        )
    val stringProvider =
        BaseApp.getApplication().assembly.getInstance(
            TasksStringProvider::class.java
        )
    private val appEventBus =
        BaseApp.getApplication().assembly.getInstance(
            AppEventBus::class.java
        )

    /**
     * The loaded task. It stays null until reloadData gets data, and loadData reports whether it
     * is set. Every field lookup starts from its ListComponent.
     */
    private var component: ComponentData? = null

    /**
     * Field item that the next media result, or invalidateLastSelected, applies to. Enter and file
     * actions set it.
     */
    private var lastSelectedItem: ComponentData? = null

    /**
     * Callback stored by the dialog click methods and run once by onTakePhoto with the path, the
     * last selected item and its type string.
     */
    private var lastPhotoCallback: ((String, ComponentData, String) -> Unit)? = null

    /**
     * Kept so onCancelClick can cancel the running upload and send.
     */
    private var uploadJob: Job? = null

    /**
     * Each read builds a fresh Job on the main dispatcher, so launches from separate calls share
     * no parent, and cancelling one, as onCancelClick does, leaves the others running.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /**
     * Reports whether the task is already held.
     */
    override fun loadData(): Boolean {
        return this.component != null
    }

    override fun receiveData() {
        onReceiveSuccess()
    }

    override fun showed() {
        super.showed()
        tasksAnalyticService.sendTaskDetailsOpenEvent()
        view.refreshAll()
        this.invalidateSendButton()
    }

    override fun viewCreated() {
        super.viewCreated()
        view.hideContent()
        view.hideInfoButton()
    }

    /**
     * Without arguments nothing loads. Once the task is held, only the base reload runs; otherwise
     * the task is fetched and the base reload follows after the view is filled.
     */
    override fun reloadData() {
        if (arguments == null) return
        if (component != null) {
            super.reloadData()
            return
        }
        launch(coroutineContext) {
            try {
                view.fadeInProgress()
                // Offline skips the fetch and leaves component unset, so a later reload tries
                // again.
                if (interactor.isOnline()) {
                    val data = withContext(Dispatchers.IO) {
                        interactor.reloadDataTask(this@TaskProcessPresenter)
                    }
                    if (null != data) {
                        (data.data[TitleComponent::class.java] as? TitleComponent)?.title?.apply {
                            view.setTitle(this)
                        }
                        (data.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.apply {
                            view.setDescription(this)
                        }
                        // When the answer-limit marker is present, the completion frame with limit
                        // texts replaces the fields; the type string falls back to empty when
                        // missing.
                        if (data.data[IsAnswersLimitReachedComponent::class.java] is IsAnswersLimitReachedComponent) {
                            val type = (data.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type

                            view.apply {
                                showWarnImage()
                                setTitleText(stringProvider.getTasksLimitsFor(type ?: ""))
                                setSubTitileText(stringProvider.getRelativeDate(type ?: ""))
                                hideRetryBtn()
                                showFrameTaskComplete()
                            }

                        } else {
                            (data.data[ListComponent::class.java] as? ListComponent)?.items?.apply {
                                view.setFields(this)
                            }
                        }
                        (data.data[ImageComponent::class.java] as? ImageComponent)?.image?.apply {
                            // The info button appears only if the image has some size.
                            if (this.hasAnySize()) {
                                view.showInfoButton()
                            }
                        }

                    }
                    // Stored even when the fetch returned null, in which case the task stays
                    // unloaded and the next reload fetches again.
                    this@TaskProcessPresenter.component = data
                    this@TaskProcessPresenter.invalidateSendButton()
                } else {
                    view.showNoNetworkToast()
                    view.onDataNotLoaded()
                }
            } catch (t: Throwable) {
                // Any thrown failure is shown as a network problem; the finally block still
                // reveals content and stops the spinner.
                view.showNoNetworkToast()
                t.printStackTrace()
                view.onDataNotLoaded()
            } finally {
                view.showContent()
                view.fadeOutProgress()
            }
            // Reached on every path, after the try block has finished.
            super.reloadData()
        }
    }

    /**
     * Reflects the favourite marker in the view and, for a task still marked new, has the
     * interactor record on the IO dispatcher that it was seen.
     */
    override fun onDataLoaded() {
        super.onDataLoaded()
        component?.apply {
            if (this.data[IsFavoriteComponent::class.java] is IsFavoriteComponent) {
                view.setIsFavoriteActive()
            } else {
                view.setIsFavoriteInactive()
            }
            if (this.data[IsNewComponent::class.java] is IsNewComponent) {
                launch(Dispatchers.IO) {
                    interactor.markSeen(this@TaskProcessPresenter)
                }
            }
        }
    }

    /**
     * Dispatches by the action string an item reports; null or unknown arguments do nothing. File
     * actions remember the item so onTakePhoto can match the chosen file back to it.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            ActionEnter -> onInputSelected(item)
            ActionDone -> onInputField(item)
            ActionReplaceFile -> {
                onReplaceFile(item)
                lastSelectedItem = item
            }
            ActionAddFile -> {
                onAddFile(item)
                lastSelectedItem = item
            }
            ActionClick -> onPickDateClick(item)
            ActionScan -> onBarCodeScanClick(item)
            ActionDropdownClick -> onDropdownClick(item)
            ActionChooserChange -> onChooserChange()
            ActionClickOnDisabledComment -> onClickDisabledComment()
        }
    }

    private fun onClickDisabledComment() {
        view.showErrorClickDisabled()
    }

    private fun onChooserChange() {
        this.invalidateSendButton()
    }

    private fun onReplaceFile(item: ComponentData) {
        view.showFileChooser(true, item)
    }

    /**
     * The chooser's first argument is true when the item already holds a file with a server URL,
     * the same flag that replace passes.
     */
    private fun onAddFile(item: ComponentData) {
        if ((item.data[ApiFileComponent::class.java] as? ApiFileComponent)?.file?.url != null) {
            view.showFileChooser(true, item)
        } else {
            view.showFileChooser(false, item)
        }
    }

    /**
     * Remembers the focused field for invalidateLastSelected and drops its selected marker.
     */
    private fun onInputSelected(item: ComponentData) {
        this.lastSelectedItem = item
        item -= IsSelectedComponent
    }


    /**
     * Sending runs in two phases inside one job: first it uploads every attached file not yet
     * uploaded, then it posts the answers. Offline, it only shows a toast.
     */
    fun onSendClick() {
        if (interactor.isOnline()) {
            uploadJob = launch(coroutineContext) {
                // Total bytes pending upload, used as the progress denominator.
                val totalSize = getTotalSize(component)
                var downloadedSize = 0L
                val totalSizeMb = totalSize / 1024f / 1024f
                var uploadError: Throwable? = null
                // downloadedSize holds the bytes of files already finished, and progress adds the
                // current file's written bytes. With files of 1 MiB and 2 MiB (3145728 total),
                // 524288 bytes into the first gives 524288/3145728 ≈ 0.167, shown as 16%. Once the
                // first completes, its 1048576 bytes count toward every later value.
                val progressCallback = object : CountingRequestBody.ProgressListener {
                    override fun onRequestProgress(bytesWritten: Long, contentLength: Long) {
                        val progress = (downloadedSize + bytesWritten).toFloat() / totalSize
                        // Progress is computed before this addition, so a file's final callback
                        // still measures bytesWritten against the old base.
                        if (bytesWritten == contentLength) {
                            downloadedSize += contentLength
                        }
                        // View updates are posted to the main dispatcher, whatever thread reports
                        // progress.
                        launch(Dispatchers.Main) {
                            view.setDownloadProgress((progress * 100).toInt())
                            view.setDownloadText(
                                stringProvider.getDownloadText(
                                    totalSizeMb * progress,
                                    totalSizeMb
                                )
                            )
                        }
                    }
                }
                view.showProgressDialog()
                view.setDownloadProgress(0)
                view.setDownloadText(stringProvider.getDownloadText(0f, totalSizeMb))
                // Files upload under the current user's id.
                val id = userStorage.user.id
                (component?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.forEach {
                    // Uses the same filter as getTotalSize, so the sizes counted there match the
                    // files sent here. Items already flagged as uploaded are skipped, so a
                    // repeated send does not upload finished files again.
                    if (it.data[IsFileComponent::class.java] is IsFileComponent && it.data[IsFileUploaded::class.java] !is IsFileUploaded) {
                        val file =
                            (it.data[UserInputComponent::class.java] as? UserInputComponent)?.input

                        if (file != null) {
                            try {
                                val token = interactor.fileUpload(id, file, progressCallback).success?.token
                                // On success, the stored path is replaced by the token and the
                                // item is flagged as uploaded, so the answers carry the token as
                                // the field value.
                                if (token != null) {
                                    (it.data[UserInputComponent::class.java] as? UserInputComponent)?.input =
                                        token
                                    it += IsFileUploaded
                                } else {
                                    // A missing token or a thrown upload is recorded without
                                    // stopping the loop: later files still upload, and only the
                                    // last error is kept.
                                    uploadError = IllegalStateException("No token for $file")
                                }
                            } catch (t: Throwable) {
                                uploadError = t
                            }
                        }
                    }
                }
                view.hideUploadDialog()
                // Any upload error ends the send before answers are built. A CancellationException
                // ends it without a message; other errors show a warning.
                if (uploadError != null) {
                    if (uploadError !is CancellationException) {
                        view.showWarnUploadError()
                    }
                    return@launch
                }
                // Builds a map from field id to Answer. Items without an id are skipped, and a
                // nested option list contributes the ids of options that are checked or selected.
                val answers =
                    (component?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.mapNotNull {

                        val fieldId = (it.data[IdComponent::class.java] as? IdComponent)?.id
                            ?: return@mapNotNull null

                        val value = (it.data[UserInputComponent::class.java] as? UserInputComponent)?.input

                        val size = (it.data[IsFileComponent::class.java] as? IsFileComponent)?.size

                        val optionIds =
                            (it.data[ListComponent::class.java] as? ListComponent)?.items?.mapNotNull<ComponentData, Int> {

                                if (it.data[IsCheckedComponent::class.java] !is IsCheckedComponent && it.data[IsSelectedComponent::class.java] !is IsSelectedComponent) return@mapNotNull null

                                (it.data[IdComponent::class.java] as? IdComponent)?.id

                            }

                        val comment =
                            (it.data[CommentComponent::class.java] as? CommentComponent)?.comment

                        val answer = Answer(value = value, size = size, optionIds = optionIds, comment = comment)

                        // Optional fields are sent only when they hold a value or a chosen option
                        if (it.contains(IsNecessarilyComponent) || (answer.value
                                ?: "").isNotEmpty() || (answer.optionIds ?: listOf<Int>()).isNotEmpty()
                        ) {
                            // For example, an optional text field left empty with no chosen option
                            // yields null and is omitted, while a required field is always sent,
                            // even when empty.
                            fieldId to answer
                        } else {
                            null
                        }
                    }?.toMap() ?: mapOf()

                // The spinner covers the answer post; fadeOutProgress at the end runs both on
                // success and after a caught failure.
                view.fadeInProgress()
                try {
                    val data = withContext(Dispatchers.IO) {
                        interactor.sendAnswers(arguments.id, answers)
                    }
                    // A reply carrying a task opens the completion screen and logs the send.
                    data.success?.task?.let {
                        router.startTaskCompleteScreen(arguments.id, it)
                        tasksAnalyticService.sendAnswerSendEvent()
                    }
                    // The error code selects a message, and codes outside these cases show none.
                    // The log field, when present, is read as a list of rejected field ids.
                    data.error?.apply {
                        when (code) {
                            2012, 2013, 1007 -> view.showErrorUpload(message)
                            19001 -> view.showTaskNotAvailableToast()
                            19002 -> view.showFieldNotAvailableToast()
                            19009 -> view.showLimitReachedToast()
                        }
                        val fieldsIds = log as List<*>?
                        if (fieldsIds != null) {
                            (component?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.let { items ->
                                items.filter {
                                    fieldsIds.contains((it.data[IdComponent::class.java] as? IdComponent)?.id)
                                }.forEachIndexed { index, componentData ->
                                    componentData += IsErrorComponent
                                    componentData += IsFileErrorComponent

                                    // Rejected file fields lose their stored path or token, so the
                                    // user must attach the file again.
                                    if (componentData.data[IsFileComponent::class.java] is IsFileComponent) {
                                        removeFilePath(componentData)
                                    }

                                    // A missing position falls back to 0, so such an item
                                    // refreshes and scrolls to the first row.
                                    val position =
                                        (componentData.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position
                                            ?: 0

                                    view.refreshItem(position)

                                    // Only the first rejected field, in list order, is scrolled
                                    // to.
                                    if (index == 0) {
                                        view.scrollToPosition(position)
                                    }
                                }


                                // The new error markers keep the send button disabled until the
                                // fields change.
                                this@TaskProcessPresenter.invalidateSendButton()
                            }
                        }
                    }
                } catch (t: Throwable) {
                    // A thrown send failure is shown as a network problem.
                    t.printStackTrace()
                    view.showNoNetworkToast()
                }

                view.fadeOutProgress()
            }

        } else {
            view.showNoNetworkToast()
        }
    }

    // Sum of sizes of the attached files that have not been uploaded yet
    private fun getTotalSize(component: ComponentData?): Long {
        // Sizes come from each IsFileComponent's size field, not from disk. With no task or no
        // list, the sum is 0.
        var totalSize = 0L
        (component?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.forEach {
            if (it.data[IsFileComponent::class.java] is IsFileComponent && it.data[IsFileUploaded::class.java] !is IsFileUploaded) {
                (it.data[IsFileComponent::class.java] as? IsFileComponent)?.let { file ->
                    totalSize += file.size
                }
            }
        }
        return totalSize
    }

    /**
     * Hides the keyboard, then writes the picked date into the item's input, checks it with the
     * server and refreshes its row. Items without a UserInputComponent ignore the pick.
     */
    private fun onPickDateClick(item: ComponentData) {
        view.hideKeyboard()
        view.showDatePickerDialog { date ->
            (item.data[UserInputComponent::class.java] as? UserInputComponent)?.apply {
                input = date
                onInputField(item)
                (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let {
                    view.refreshItem(it)
                }
            }
        }
    }

    /**
     * Opens the dropdown screen only when the item has both an id and an option list.
     */
    private fun onDropdownClick(item: ComponentData) {
        val id = (item.data[IdComponent::class.java] as? IdComponent)?.id
        if (id != null) {
            (item.data[ListComponent::class.java] as? ListComponent)?.items?.apply {
                router.startDropdownScreen(id, this)
            }

        }
    }

    /**
     * Opens the info screen with the task's image, possibly null, and its description, empty if
     * absent. The keyboard is hidden even when no task is loaded.
     */
    fun onDescriptionClick() {
        component?.let {
            val description =
                (it.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
                    ?: ""
            router.startTaskDetailsInfoScreen(
                (it.data[ImageComponent::class.java] as? ImageComponent)?.image,
                description
            )
        }
        view.hideKeyboard()
    }

    fun onAllTasksBtnClick() {
        router.handleArguments(null)
    }

    /**
     * The scanned code becomes the item's input and is checked. The success event is logged only
     * for items holding a UserInputComponent, while the row refresh happens either way.
     */
    private fun onBarCodeScanClick(item: ComponentData) {
        tasksAnalyticService.sendScanOpenClickEvent()
        view.hideKeyboard()
        view.requestCameraPermissions(callback = object : (String) -> Unit {
            override fun invoke(barcode: String) {
                (item.data[UserInputComponent::class.java] as? UserInputComponent)?.apply {
                    input = barcode
                    onInputField(item)
                    tasksAnalyticService.sendScanSuccessEvent()
                }
                (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let {
                    view.refreshItem(it)
                }
            }
        })
    }

    /**
     * Checks one field with the server. It does nothing without a loaded task, a task id or a
     * field id.
     */
    private fun onInputField(item: ComponentData) {
        val component = component ?: return
        val taskId = (component.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        val fieldId = (item.data[IdComponent::class.java] as? IdComponent)?.id ?: return
        val input = (item.data[UserInputComponent::class.java] as? UserInputComponent)?.input ?: ""

        // An empty value is never sent for checking: any error marker is cleared locally and the
        // send button is rechecked.
        if (input.isEmpty()) {
            if (item.contains(IsErrorComponent)) {
                item -= IsErrorComponent
                (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let {
                    view.refreshItem(it)
                }
            }
            this.invalidateSendButton()
            return
        }

        // The check runs on IO. A success value of 1 clears the error marker; an error object
        // shows a toast for the listed codes and sets the marker.
        launch(coroutineContext) {
            try {
                val response = withContext(Dispatchers.IO) {
                    interactor.isFieldValid(taskId, fieldId, input)
                }
                // Error state before the reply, compared below to decide whether the row must be
                // redrawn.
                val isErrorPrev = item.contains(IsErrorComponent)
                if (response.success == 1) {
                    item -= IsErrorComponent
                }
                response.error?.apply {
                    when (code) {
                        19001 -> view.showTaskNotAvailableToast()
                        19002 -> view.showFieldNotAvailableToast()
                        19009 -> view.showLimitReachedToast()
                    }
                    item += IsErrorComponent
                }
                this@TaskProcessPresenter.invalidateSendButton()
                // Only a change of error state redraws the row, and that change also marks the
                // item as selected.
                if (isErrorPrev != item.contains(IsErrorComponent)) {
                    item += IsSelectedComponent
                    (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let {
                        view.refreshItem(it)
                    }
                }
            } catch (t: Throwable) {
                // A failed check call leaves the item's state as it was.
                t.printStackTrace()
            }
        }

    }

    // Sending is disabled while any field has an error or a required field is left unanswered
    private fun invalidateSendButton() {
        // For example, a required checkbox group with no option checked or selected counts as
        // unanswered and disables sending, as does any field carrying an error marker; an optional
        // empty field does not.
        val isErrorItems =
            (component?.data?.get(ListComponent::class.java) as? ListComponent)?.items?.any {
                if (it.data[IsErrorComponent::class.java] is IsErrorComponent) return@any true
                if (!it.contains(IsNecessarilyComponent)) return@any false
                if ((it.data[UserInputComponent::class.java] as? UserInputComponent)?.input?.isNotEmpty() == true) return@any false
                // A required field with neither input nor an option list is unanswered; with a
                // list, it needs an option checked or selected, as the answers count them.
                if (it.data[ListComponent::class.java] !is ListComponent) return@any true
                ((it.data[ListComponent::class.java] as? ListComponent)?.items
                    ?: return@any false).find { option -> option.data[IsCheckedComponent::class.java] is IsCheckedComponent || option.data[IsSelectedComponent::class.java] is IsSelectedComponent } == null
            } ?: false

        // With no task or no list, isErrorItems is false, which enables the button.
        if (isErrorItems) view.setSendButtonDisabled()
        else view.setSendButtonEnabled()
    }

    fun onDescriptionCollapsed() {
        view.showInfoButton()
    }

    fun onBackPressed() {
        router.backToMainScreen()
    }

    /**
     * Runs the check again on the field that was last focused or given a file, if there is one.
     */
    fun invalidateLastSelected() {
        lastSelectedItem?.let { onInputField(it) }
    }

    /**
     * Each dialog method stores the callback for onTakePhoto before asking the view for a source,
     * and a later call replaces an unused earlier callback.
     */
    fun onFromGalleryDialogClick(callback: (String, ComponentData, String) -> Unit) {
        this.lastPhotoCallback = callback
        view.takeImageFromGallery()
    }

    fun onImageFromCameraDialogClick(callback: (String, ComponentData, String) -> Unit) {
        this.lastPhotoCallback = callback
        view.takeImageFromCamera()
    }

    fun onVideoFromCameraDialogClick(callback: (String, ComponentData, String) -> Unit) {
        this.lastPhotoCallback = callback
        view.takeVideoFromCamera()
    }

    fun onChooseFileDialogClick(callback: (String, ComponentData, String) -> Unit) {
        this.lastPhotoCallback = callback
        view.takeFileFromStorage()
    }

    /**
     * Runs the stored callback once and clears it. If no item is selected, the callback stays
     * stored and the path is dropped.
     */
    fun onTakePhoto(path: String) {
        lastPhotoCallback?.let { callback ->
            lastSelectedItem?.let { item ->
                val type = (item.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type ?: ""
                callback.invoke(path, item, type)
                lastPhotoCallback = null
            }
        }
    }

    /**
     * Uses the same storage picker as onChooseFileDialogClick.
     */
    fun onChooseImageDialogClick(callback: (String, ComponentData, String) -> Unit) {
        this.lastPhotoCallback = callback
        view.takeFileFromStorage()
    }

    /**
     * A newly chosen file clears the item's error marker before the view shows it, and then the
     * send button is rechecked.
     */
    fun updateItem(path: String, componentData: ComponentData) {
        componentData -= IsErrorComponent
        view.updateItemInList(path, componentData)
        this@TaskProcessPresenter.invalidateSendButton()
    }

    /**
     * Subtracts from the item its image, uploaded flag and input, plus a size component built from
     * File.length of the input path. It then refreshes the item's row if it has a position and
     * rechecks sending.
     */
    fun removeFilePath(item: ComponentData) {
        (item.data[ImageComponent::class.java] as? ImageComponent)?.image?.apply {
            item -= ImageComponent(this)
        }
        (item.data[UserInputComponent::class.java] as? UserInputComponent)?.input?.apply {
            item -= IsFileUploaded
            item -= UserInputComponent(this)
            item -= IsFileComponent(File(this).length())
        }
        (item.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.apply {
            view.refreshItem(position)
        }
        this@TaskProcessPresenter.invalidateSendButton()
    }

    /**
     * For an oversize image, the item is flagged as an error, its input is blanked, its file data
     * is removed and a warning is shown. The marker keeps sending disabled until updateItem or
     * onDialogRemoveFileClick clears it.
     */
    fun onFailValidationImageOverSize(item: ComponentData) {
        item += IsErrorComponent
        (item.data[UserInputComponent::class.java] as? UserInputComponent)?.input = ""
        removeFilePath(item)
        view.showWarnImageOversize()
        this@TaskProcessPresenter.invalidateSendButton()
    }

    /**
     * Same handling as the oversize-image case, with the unsupported-format warning.
     */
    fun onFailValidationUnSupportFormats(item: ComponentData) {
        item += IsErrorComponent
        (item.data[UserInputComponent::class.java] as? UserInputComponent)?.input = ""
        removeFilePath(item)
        view.showWarnUnSupportFormats()
        this@TaskProcessPresenter.invalidateSendButton()
    }

    /**
     * Same handling for a file that is too large, except that the file data is removed before the
     * input is blanked.
     */
    fun onFailValidationFileOverSize(item: ComponentData) {
        item += IsErrorComponent
        removeFilePath(item)
        (item.data[UserInputComponent::class.java] as? UserInputComponent)?.input = ""
        view.showWarnFileOverSize()
        this@TaskProcessPresenter.invalidateSendButton()
    }

    /**
     * Cancels the running send job. If the upload call then throws CancellationException,
     * onSendClick ends without a warning and posts no answers.
     */
    fun onCancelClick() {
        uploadJob?.cancel()
    }

    /**
     * Clears the error marker before removing the file, so the emptied field then blocks sending
     * only if it is required.
     */
    fun onDialogRemoveFileClick(item: ComponentData) {
        item -= IsErrorComponent
        removeFilePath(item)
    }

    /**
     * Toggles the favourite marker locally and in the view at once, then passes the interactor
     * isFavorite, the state before the click.
     */
    fun onFavoriteClick() {
        val component = component ?: return
        val isFavorite = component.data[IsFavoriteComponent::class.java] is IsFavoriteComponent
        if (!isFavorite) {
            with(component) { +IsFavoriteComponent }
            view.showFavoriteAddedMessage()
            view.setIsFavoriteActive()
            tasksAnalyticService.sendTaskAddToFavoriteAction()
        } else {
            component -= IsFavoriteComponent::class.java
            view.showFavoriteRemovedMessage()
            view.setIsFavoriteInactive()
        }
        launch(coroutineContext) {
            interactor.toggleFavorite(component, isFavorite, this@TaskProcessPresenter)
        }
    }

    /**
     * Action strings that items pass as the argument of onComponentClick. ActionClick opens the
     * date picker, and ActionDone checks a field with the server.
     */
    companion object {
        const val ActionEnter =
            "action_enter"
        const val ActionDone =
            "action_done"
        const val ActionChooserChange =
            "action_chooser_change"
        const val ActionReplaceFile =
            "action_replace_file"
        const val ActionClickOnDisabledComment =
            "action_click_on_disabled_comment"
        const val ActionDropdownClick =
            "action_dropdown_click"
        const val ActionAddFile =
            "action_add_file"
        const val ActionClick =
            "action_click"
        const val ActionScan =
            "action_scan"
    }
}
