package com.elberex.core.app

import java.lang.reflect.Constructor
import javax.inject.Inject
import javax.inject.Qualifier

/**
 * The app's container. It builds a class through its @Inject constructor, or its no-argument one,
 * resolving each parameter by its type, or by its qualifier annotation; it keeps one instance a
 * type, and binds interfaces to the classes that implement them.
 */
class Assembly {
    private val instances = HashMap<Class<*>, Any>()
    private val bindings = HashMap<Class<*>, Class<*>>()
    private val named = HashMap<Pair<Class<*>, Class<out Annotation>>, () -> Any?>()

    fun <T> bind(type: Class<T>, implementation: Class<out T>) {
        bindings[type] = implementation
    }

    @Synchronized
    fun <T : Any> bindInstance(type: Class<T>, instance: T) {
        instances[type] = instance
    }

    /** The value is asked for on every getNamedInstance, so a setting is read when it is used. */
    fun <T> bindNamed(type: Class<T>, qualifier: Class<out Annotation>, value: () -> T) {
        named[boxed(type) to qualifier] = value
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> getInstance(type: Class<T>): T {
        val key = boxed(type)
        instances[key]?.let { return it as T }
        val target = bindings[key] ?: key
        val instance = instances[target] ?: newInstance(target)
        instances[target] = instance
        instances[key] = instance
        return instance as T
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getNamedInstance(type: Class<T>, qualifier: Class<out Annotation>): T {
        val value = named[boxed(type) to qualifier]
            ?: throw IllegalArgumentException("Nothing is bound to @${qualifier.simpleName} ${type.name}")
        return value() as T
    }

    /** A new instance of the type (or of the class bound to it); its dependencies are shared. */
    @Suppress("UNCHECKED_CAST")
    fun <T> newInstance(type: Class<T>): T {
        val target = (bindings[boxed(type)] ?: type) as Class<T>
        require(!target.isInterface && !java.lang.reflect.Modifier.isAbstract(target.modifiers)) {
            "Nothing is bound to ${target.name}"
        }
        val constructor = (target.declaredConstructors.firstOrNull { it.isAnnotationPresent(Inject::class.java) }
            ?: target.getDeclaredConstructor()) as Constructor<T>
        constructor.isAccessible = true
        val arguments = constructor.parameterTypes.mapIndexed { index, parameter ->
            val qualifier = constructor.parameterAnnotations[index]
                .firstOrNull { it.annotationClass.java.isAnnotationPresent(Qualifier::class.java) }
            if (qualifier != null) getNamedInstance(parameter, qualifier.annotationClass.java) else getInstance(parameter)
        }
        return try {
            constructor.newInstance(*arguments.toTypedArray())
        } catch (e: java.lang.reflect.InvocationTargetException) {
            throw e.targetException
        }
    }

    private fun boxed(type: Class<*>): Class<*> = type.kotlin.javaObjectType
}
