/*
 * Converts a FavoriteKey to and from one string column for ORMLite, so FavoriteKey("task", 12) is
 * stored as "task 12 ".
 */
package com.elberex.core.services.favorites.database

import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.StringType
import kotlin.jvm.JvmStatic

class FavoriteKeyPersister : StringType(SqlType.STRING) {
    companion object {
        private val Instance by lazy {
            FavoriteKeyPersister()
        }

        /**
         * ORMLite obtains the persister through this static getSingleton, so one lazy instance is
         * shared.
         */
        @JvmStatic
        fun getSingleton() = Instance
    }

    override fun javaToSqlArg(fieldType: FieldType?, javaObject: Any?): Any? {
        val castedObject = javaObject as? FavoriteKey ?: return null

        return castedObject.entityType + " " + castedObject.entityId + " "
    }

    override fun sqlArgToJava(fieldType: FieldType?, sqlArg: Any?, columnPos: Int): Any? {
        // Splitting "task 12 " gives "task", "12" and an empty trailing piece that is ignored; a
        // non-string value reads back as null.
        val value = (sqlArg as? String)?.split(" ") ?: return null

        return FavoriteKey(value[0], value[1].toInt())
    }
}
