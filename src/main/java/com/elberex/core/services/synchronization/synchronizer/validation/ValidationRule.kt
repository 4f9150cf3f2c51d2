package com.elberex.core.services.synchronization.synchronizer.validation

/** What a synchronized field must hold: not null, and not its type's default. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ValidationRule(val canBeNull: Boolean = true, val canBeDefault: Boolean = true)
