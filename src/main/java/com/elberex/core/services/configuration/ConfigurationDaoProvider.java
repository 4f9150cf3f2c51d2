/*
 * Supplies an injectable object-store provider for the "app_configuration" database at schema
 * version 21, with three table classes that include ConfigurationModule.
 */
package com.elberex.core.services.configuration;

import android.content.Context;

import com.elberex.core.services.configuration.data.ConfigurationBean;
import com.elberex.core.services.configuration.data.CustomTestBean;
import com.elberex.objectstore.AndroidDaoProvider;

import javax.inject.Inject;

public class ConfigurationDaoProvider extends AndroidDaoProvider {
    @Inject
    public ConfigurationDaoProvider(Context context) {
        // This Context has no @AppContext qualifier, so injection resolves an unqualified Context
        // binding.
        super(context, "app_configuration", null, 21);
    }

    @Override
    protected Class<?>[] getTables() {
        return new Class<?>[] { ConfigurationBean.class, CustomTestBean.class, ConfigurationModule.class };
    }
}
