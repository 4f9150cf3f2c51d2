/*
 * Renders the details screen for one info material and sends user actions to
 * InfoMaterialDetailsPresenter, which drives the screen through the public show, hide and
 * favorite-state methods. Views are looked up lazily from root, so they resolve only after the
 * layout from getLayoutId is inflated. The favorite toggle depends on isTablet: tablets use a
 * TextView in the layout, and phones use an options-menu item captured in prepareMenu. Taps on the
 * link, the PDF button and either favorite control all end in presenter calls.
 */
package com.elberex.info.screens.details

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.tint
import com.elberex.core.toMarkDown
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.image.ElberexImageView
import com.elberex.info.R
import javax.inject.Inject

class InfoMaterialDetailsAndroidView @Inject constructor(
    private val deepLinkHandler: DeepLinkHandler
) : BaseDetailsView<InfoMaterialDetailsPresenter>() {

    /**
     * Null until prepareMenu runs. The phone-side favorite updates use safe calls, so a state
     * change that arrives before the menu exists is dropped.
     */
    private var favoriteMenuItem: MenuItem? = null

    /**
     * Resolved once at construction as a named Boolean from the app's assembly. Every favorite
     * branch below reads it to choose between the TextView and the menu item.
     */
    private val isTablet = BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)

    /**
     * Each lazy delegate calls findViewById on root at first access and then caches the view, so
     * none of these may be read before the layout is inflated.
     */
    private val imageView: ElberexImageView by lazy { root.findViewById<ElberexImageView>(R.id.material_image) }
    private val favoriteTextView: TextView by lazy { root.findViewById<TextView>(R.id.favorite) }
    private val titleTextView: TextView by lazy { root.findViewById<TextView>(R.id.material_title) }
    private val pdfButton: View by lazy { root.findViewById<View>(R.id.material_button_pdf) }
    private val emptyView: View by lazy { root.findViewById<View>(R.id.details_empty) }
    private val contentView: View by lazy { root.findViewById<View>(R.id.details_content) }
    private val linkButton: View by lazy { root.findViewById<View>(R.id.material_button_link) }
    private val isNewBadge: CounterBadge by lazy { root.findViewById<CounterBadge>(R.id.is_new) }
    private val descriptionView: TextView by lazy { root.findViewById<TextView>(R.id.material_description_web_view) }

    private val hapticsService = BaseApp.getApplication().assembly.getInstance(HapticsService::class.java)

    override fun getLayoutId(): Int {
        return R.layout.screen_info_details
    }

    override fun bindView(view: View) {

        hideKeyboard()

        view.findViewById<View>(R.id.details_root).setLayerType(View.LAYER_TYPE_HARDWARE, null)

        linkButton.setOnClickListener {
            presenter.onLinkClick()
        }

        // On phones the in-layout favorite text is hidden because the menu item carries the
        // toggle. On tablets its drawable gets a color state list, so the tint can follow the
        // isSelected flag that setFavorite and setUnfavorite set.
        if (!isTablet) {
            favoriteTextView.visibility = View.GONE
        } else {
            TextViewCompat.setCompoundDrawableTintList(
                favoriteTextView,
                ContextCompat.getColorStateList(context, R.color.selector_favorite_toggle_disable)
            )
            favoriteTextView.setOnClickListener {
                // Haptic feedback fires on the tapped view before the presenter is told.
                hapticsService.trigger(it)
                presenter.onFavoriteClick()
            }
        }
    }

    override fun getMenuResourceId(): Int {
        return R.menu.menu_favorite
    }

    /**
     * Only the favorite item is handled here, with haptics on root. Every item, handled or not, is
     * still passed to super, and its result is returned.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == R.id.favorite) {
            hapticsService.trigger(root)
            presenter.onFavoriteClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    override fun prepareMenu(menu: Menu) {
        // Re-captured each time the menu is prepared, replacing any earlier reference.
        favoriteMenuItem = menu.findItem(R.id.favorite)
        super.prepareMenu(menu)
    }

    fun showTitle(title: String?) {
        titleTextView.apply {
            visibility = View.VISIBLE
            text = title
        }
        // Also sets the screen title through the base view. A null title leaves the TextView
        // visible but empty.
        setTitle(title)
    }

    fun hideTitle() {
        titleTextView.visibility = View.GONE
    }

    fun setUnfavorite() {
        if (isTablet) {
            favoriteTextView.setText(R.string.common_add_to_favorites_button)
            favoriteTextView.isSelected = false
        } else {
            // Phones only: restores the plain bookmark icon and then invalidates the options menu.
            favoriteMenuItem?.setIcon(R.drawable.ic_bookmark)
            invalidateOptionsMenu()
        }
    }

    fun setFavorite() {
        if (isTablet) {
            favoriteTextView.setText(R.string.common_in_favorites_text)
            favoriteTextView.isSelected = true
        } else {
            // Phones only: the active bookmark drawable is tinted with favoriteActive through the
            // tint helper before it is set as the icon.
            favoriteMenuItem?.setIcon(
                tint(
                    this,
                    R.drawable.ic_bookmark_active,
                    R.color.favoriteActive
                )
            )
        }
    }

    override fun showNoNetworkToast() {
        Notifier.notify(
            root,
            R.string.common_info_doc_downld_error_alert_text,
            Notifier.Length.LONG
        )
    }

    fun hidePdfButton() {
        pdfButton.visibility = View.GONE
    }

    fun descriptionVisible(description: String) {
        descriptionView.apply {
            visibility = View.VISIBLE
            // Makes the view visible first, then passes the raw description to toMarkDown inside
            // apply on descriptionView.
            toMarkDown(description)
        }
    }

    fun descriptionInvisible() {
        descriptionView.visibility = View.GONE
    }

    fun setImageUrl(image: Image?) {
        imageView.setImage(image)
    }

    fun showPdfButton() {
        pdfButton.apply {
            visibility = View.VISIBLE
            // The listener is reattached on each call. onPdfClickListener is a property set during
            // construction, so it is already non-null here even though it is declared at the end
            // of the class.
            setOnClickListener(onPdfClickListener)
        }
    }

    /**
     * showEmptyStub and showContent are mirror images. Both also make root visible again, which
     * undoes hideContent.
     */
    fun showEmptyStub() {
        root.visibility = View.VISIBLE
        emptyView.visibility = View.VISIBLE
        contentView.visibility = View.GONE
    }

    fun showContent() {
        root.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        contentView.visibility = View.VISIBLE
    }

    fun showNoFreeSpaceToast() {
        Notifier.notify(
            root,
            R.string.common_no_free_space,
            Notifier.Length.LONG
        )
    }

    fun showIsNewBadge() {
        isNewBadge.visibility = View.VISIBLE
    }

    fun hideIsNewBadge() {
        isNewBadge.visibility = View.GONE
    }

    fun showLinkButton() {
        linkButton.visibility = View.VISIBLE
    }

    fun hideLinkButton() {
        linkButton.visibility = View.GONE
    }

    fun hideContent() {
        // Hides the whole root, empty stub included. Only showEmptyStub or showContent brings it
        // back.
        root.visibility = View.GONE
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    private val onPdfClickListener = View.OnClickListener {
        presenter.onViewDocumentClick()
    }
}
