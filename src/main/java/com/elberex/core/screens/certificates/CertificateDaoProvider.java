/*
 * Supplies an injectable object-store provider for the "certificates" database at schema version
 * 3. Its only table is Certificate, and it is built from the application-qualified Context.
 */
package com.elberex.core.screens.certificates;

import android.content.Context;

import com.elberex.core.data.Certificate;
import com.elberex.objectstore.AndroidDaoProvider;
import com.elberex.screens.android.di.AppContext;

import javax.inject.Inject;

public class CertificateDaoProvider extends AndroidDaoProvider {
    @Inject
    public CertificateDaoProvider(@AppContext Context context) {
        super(context, "certificates", null, 3);
    }

    @Override
    protected Class<?>[] getTables() {
        return new Class<?>[] { Certificate.class };
    }
}
