package com.elberex.core.services.favorites

import android.view.View
import com.elberex.core.R
import com.elberex.core.services.Notifier

/** Tells, as it is made, that the item was added to the favorites. */
class FavoriteAddedSnackBar(root: View) {
    init {
        Notifier.notify(root, R.string.common_favorite_added, Notifier.Length.SHORT)
    }
}

/** Tells, as it is made, that the item was taken out of the favorites. */
class FavoriteRemovedSnackBar(root: View) {
    init {
        Notifier.notify(root, R.string.common_favorite_removed, Notifier.Length.SHORT)
    }
}
