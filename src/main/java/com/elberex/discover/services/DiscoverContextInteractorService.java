/*
 * Implements the discover screen's context interactor on top of ContextInteractorService, where
 * only the network methods reach another object. isOnline, addNetworkListener and
 * removeNetworkListener delegate to the injected NetworkStateProvider. The download, file and
 * storage methods either do nothing or return fixed values (null, 0 or false). isOldDevice is the
 * one check that reads the running SDK level.
 */
package com.elberex.discover.services;

import android.content.Context;
import android.os.Build;

import com.elberex.commonresources.data.api.ApiFile;
import com.elberex.core.data.beans.downloadable.TrainingDownloadable;
import com.elberex.core.services.DownloadProgressListener;
import com.elberex.core.services.network.NetworkStateListener;
import com.elberex.core.services.network.NetworkStateProvider;
import com.elberex.downloadable.DownloadStatus;
import com.elberex.downloadable.Downloadable;
import com.elberex.screens.android.di.AppContext;
import com.elberex.screens.android.module.interactor.ContextInteractorService;

import io.reactivex.Single;

import java.io.File;

import javax.inject.Inject;

public class DiscoverContextInteractorService extends ContextInteractorService implements IDiscoverContextInteractorService {

    private NetworkStateProvider networkStateProvider;

    @Inject
    public DiscoverContextInteractorService(@AppContext Context context, NetworkStateProvider networkStateProvider) {
        super(context);
        this.networkStateProvider = networkStateProvider;
    }

    @Override
    public DownloadStatus getDownloadStatus(Downloadable downloadable) {
        // Returns null rather than a DownloadStatus value, so callers must handle null.
        return null;
    }

    @Override
    public TrainingDownloadable getDownloadableFromQueue(int trainingId) {
        return null;
    }

    @Override
    public boolean isOldDevice() {
        // True only on API 15 (Ice Cream Sandwich MR1) and below.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    @Override
    public int getActualProgressForDownloadable(Downloadable downloadable) {
        return 0;
    }

    @Override
    public void cancelDownload(TrainingDownloadable training) {

    }

    public boolean getUserType() {
        return false;
    }

    @Override
    public void registerDownloadProgressListener(DownloadProgressListener progressListener) {

    }

    @Override
    public void downloadTraining(TrainingDownloadable training) {

    }

    @Override
    public void downloadImmediately(Downloadable downloadable) {

    }

    @Override
    public void unregisterDownloadProgressListener(DownloadProgressListener progressListener) {

    }

    @Override
    public boolean isTrainingLoaded(TrainingDownloadable training) {
        return false;
    }

    @Override
    public void saveScreenshot(Object screenshot) {

    }

    @Override
    public void removeTraining(Downloadable downloadable) {

    }

    @Override
    public boolean isOnline() {
        return networkStateProvider.isConnected();
    }

    @Override
    public boolean isFileExistAndFull(String fileName, long size) {
        return false;
    }

    @Override
    public boolean hasFreeSpace(long size) {
        return false;
    }

    @Override
    public void deleteFile(String name) {

    }

    @Override
    public boolean isOreoDevice() {
        // Returns false on every device, whatever the SDK level.
        return false;
    }

    @Override
    public Single<File> getFileFromStorageOrDownload(ApiFile apiFile) {
        // Returns null rather than a Single, so callers must test the result before subscribing.
        return null;
    }

    @Override
    public void addNetworkListener(NetworkStateListener networkStateListener) {
        // Each add needs a matching removeNetworkListener with the same instance, or the provider
        // keeps holding the listener.
        networkStateProvider.addListener(networkStateListener);
    }

    @Override
    public void removeNetworkListener(NetworkStateListener networkStateListener) {
        networkStateProvider.removeListener(networkStateListener);
    }
}
