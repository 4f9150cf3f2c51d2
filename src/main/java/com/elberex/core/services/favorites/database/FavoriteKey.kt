/*
 * Identifies a favorite by entity type and entity id; keys with equal type and id are equal, and
 * hashCode combines both with the usual 31 multiplier.
 */
package com.elberex.core.services.favorites.database

class FavoriteKey(val entityType: String,
                  val entityId: Int) {
    override fun equals(other: Any?): Boolean {
        if (other is FavoriteKey && other.entityId == this.entityId && other.entityType == this.entityType) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = entityType.hashCode()
        result = 31 * result + entityId
        return result
    }
}
