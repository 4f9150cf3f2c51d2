/*
 * Drives the material details screen. The material is read from the device with a blocking call
 * and the view is filled from it. The catalog is then requested from the server, and a server
 * error shows the stub only when nothing was stored. View-date, new-flag and favorite updates run
 * in coroutines on the main dispatcher. All of them share one Job, which destroy cancels.
 */
package com.elberex.info.screens.details

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.favorites.FavoritesService
import com.elberex.core.services.favorites.database.FavoriteBean
import com.elberex.core.services.repository.EmitBuilder
import com.elberex.info.InfoAndroidRouter
import com.elberex.info.data.local.InfoCategory
import com.elberex.info.data.local.InfoMaterial
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Shows the stored material, then refreshes the catalog from the server and shows it again; a
 * material found neither on the device nor on the server shows the empty stub.
 */
class InfoMaterialDetailsPresenter :
    BaseDetailsPresenter<InfoAndroidRouter, InfoMaterialDetailsAndroidView, InfoMaterialDetailsInteractor, InfoMaterialDetailsArguments>(),
    CoroutineScope {

    /**
     * Launched blocks run on the main thread, so they can touch the view. The single Job lets
     * destroy cancel them all at once.
     */
    override val coroutineContext = Dispatchers.Main + Job()

    private val favoritesService = BaseApp.getApplication().assembly.getInstance(FavoritesService::class.java)

    private var material: InfoMaterial? = null

    override fun viewCreated() {
        view.hideContent()
    }

    override fun loadData(): Boolean {
        // Blocks the calling thread until the stored lookup returns. A null result means the
        // material is not on the device.
        material = runBlocking { interactor.getMaterialById(arguments.id) }
        return material != null
    }

    override fun reloadData() {
        super.reloadData()
        // The server is asked again only when a stored material was found.
        if (material != null) receiveData()
    }

    override fun receiveData() {
        launch {
            interactor.requestCatalog(arguments.id, EmitBuilder<InfoCategory>()
                .onSuccess { _ -> onReceiveSuccess() }
                .onError { if (material == null) onReceiveFailed() }
                .build())
        }
    }

    override fun onDataLoaded() {
        super.onDataLoaded()
        // With no material, the view is left as it is.
        val material = material ?: return
        view.showContent()
        if (material.title.isEmpty()) view.hideTitle() else view.showTitle(material.title)
        view.setImageUrl(material.image)
        // A null or blank description hides its block. For example, "  " counts as no description.
        material.description?.takeIf { it.isNotBlank() }?.let { view.descriptionVisible(it) } ?: view.descriptionInvisible()
        if (material.attachment != null) view.showPdfButton() else view.hidePdfButton()
        if (material.link != null) view.showLinkButton() else view.hideLinkButton()
        if (material.isNew) view.showIsNewBadge() else view.hideIsNewBadge()
        // The favorite state comes from the favorites service, not from the material.
        showFavorite(favoritesService.isFavorite(material.id, FavoriteBean.TYPE_INFO_MATERIAL))
        launch {
            interactor.updateViewDate(material.id)
            // The badge above was set from the value before this update. Only a new material sends
            // the seen flag.
            if (material.isNew) interactor.updateIsNew(material.id)
        }
    }

    override fun onReceiveFailed() {
        super.onReceiveFailed()
        view.showEmptyStub()
    }

    fun onLinkClick() {
        val material = material ?: return
        launch {
            // runCatching turns any failure to get the link into the no-network toast.
            runCatching { interactor.getExternalLink(material.link, material.linkWithToken) }
                .onSuccess { router.openLink(it) }
                .onFailure { view.showNoNetworkToast() }
        }
    }

    fun onFavoriteClick() {
        val id = material?.id ?: return
        // Flips the current stored state. The view changes at once, before the stored update runs
        // in the coroutine.
        val favorite = !favoritesService.isFavorite(id, FavoriteBean.TYPE_INFO_MATERIAL)
        showFavorite(favorite)
        if (favorite) view.showFavoriteAddedMessage() else view.showFavoriteRemovedMessage()
        launch { interactor.updateIsFavorite(id, favorite) }
    }

    /** A downloaded PDF opens at once; otherwise it needs the network and room for it. */
    fun onViewDocumentClick() {
        val material = material ?: return
        val attachment = material.attachment ?: return
        val size = material.attachmentSize
        // The network and space checks run only for a PDF not yet downloaded, so a downloaded PDF
        // opens offline.
        if (!interactor.isDownloaded(attachment, size)) {
            if (!interactor.isOnline()) return view.showNoNetworkToast()
            if (!interactor.hasFreeSpace(size)) return view.showNoFreeSpaceToast()
        }
        router.openDocument(attachment, size)
    }

    override fun destroy() {
        super.destroy()
        cancel()
    }

    private fun showFavorite(favorite: Boolean) = if (favorite) view.setFavorite() else view.setUnfavorite()
}
