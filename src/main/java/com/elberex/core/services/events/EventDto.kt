package com.elberex.core.services.events

import com.google.gson.annotations.SerializedName

/** An event of the platform's calendar, as the server sends it. */
class EventDto(
    val id: Int,
    val name: String?,
    @SerializedName("is_favorite")
    val isFavorite: Int?
)
