/*
 * Creates the object-store provider for the "discovers" database at schema version 10 with three
 * Discover tables. Its constructor has no @Inject, so callers build it directly.
 */
package com.elberex.discover;

import android.content.Context;

import com.elberex.discover.data.beans.DiscoverBean;
import com.elberex.discover.data.beans.DiscoverCategoryBean;
import com.elberex.discover.data.beans.DiscoverIsNewBean;
import com.elberex.objectstore.AndroidDaoProvider;

public class DiscoverDaoProvider extends AndroidDaoProvider {
    public DiscoverDaoProvider(Context context) {
        super(context, "discovers", null, 10);
    }

    @Override
    protected Class<?>[] getTables() {
        return new Class<?>[] { DiscoverBean.class, DiscoverCategoryBean.class, DiscoverIsNewBean.class };
    }
}
