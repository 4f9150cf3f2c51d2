package com.elberex.core.events

/** Something that happened in the app, sent to the listeners of an AppEventBus. */
open class AppEvent
