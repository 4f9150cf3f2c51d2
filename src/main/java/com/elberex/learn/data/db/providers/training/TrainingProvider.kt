/*
 * Declares the "learn" database file, version 1, with a single Training table, and the DAO access
 * to it.
 */
package com.elberex.learn.data.db.providers.training

import android.content.Context
import com.elberex.learn.data.db.training.Training
import com.elberex.objectstore.AndroidDaoProvider
import com.elberex.objectstore.DaoExtender
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject

class LearnDaoProvider @Inject constructor(@AppContext context: Context) : AndroidDaoProvider(context, "learn", null, 1) {
    override fun getTables(): Array<Class<*>> = arrayOf(Training::class.java)
}

/**
 * Each read of qualityDownloadsList queries the whole table again and returns a fresh list.
 */
class TrainingProvider @Inject constructor(daoProvider: LearnDaoProvider) :
    DaoExtender<Int, Training>(daoProvider, Training::class.java) {

    /** The trainings kept on the device, each with its video in qualities. */
    val qualityDownloadsList: MutableList<Training> get() = dao.queryForAll()
}
