/*
 * Lists the device-side operations the discover interactors use: status and progress queries for
 * downloadable items, queueing, immediate download, cancelling and removal, progress and network
 * listeners added and removed in pairs, checks of the Android version, and file checks by name,
 * size and free space. Only getFileFromStorageOrDownload is asynchronous, returning an RxJava
 * Single of the File; every other method returns its answer directly.
 */
package com.elberex.discover.services;

import com.elberex.commonresources.data.api.ApiFile;
import com.elberex.core.data.beans.downloadable.TrainingDownloadable;
import com.elberex.core.services.DownloadProgressListener;
import com.elberex.core.services.network.NetworkStateListener;
import com.elberex.downloadable.DownloadStatus;
import com.elberex.downloadable.Downloadable;

import io.reactivex.Single;

import java.io.File;

/** What the discover module's interactors ask of the device: network, downloads and files. */
public interface IDiscoverContextInteractorService {
    DownloadStatus getDownloadStatus(Downloadable downloadable);

    TrainingDownloadable getDownloadableFromQueue(int trainingId);

    boolean isOldDevice();

    int getActualProgressForDownloadable(Downloadable downloadable);

    void cancelDownload(TrainingDownloadable training);

    void registerDownloadProgressListener(DownloadProgressListener progressListener);

    void downloadTraining(TrainingDownloadable training);

    void downloadImmediately(Downloadable downloadable);

    void unregisterDownloadProgressListener(DownloadProgressListener progressListener);

    boolean isTrainingLoaded(TrainingDownloadable training);

    void saveScreenshot(Object screenshot);

    void removeTraining(Downloadable downloadable);

    boolean isOnline();

    boolean isFileExistAndFull(String fileName, long size);

    boolean hasFreeSpace(long size);

    void deleteFile(String name);

    boolean isOreoDevice();

    Single<File> getFileFromStorageOrDownload(ApiFile apiFile);

    void addNetworkListener(NetworkStateListener networkStateListener);

    void removeNetworkListener(NetworkStateListener networkStateListener);
}
