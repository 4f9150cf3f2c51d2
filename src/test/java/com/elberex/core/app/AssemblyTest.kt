/*
 * Exercises Assembly: interface-to-class bindings, qualified values supplied by lambdas, and
 * building through @Inject constructors. getInstance builds once per type, and newInstance builds
 * anew while sharing the dependencies it resolves. The second test checks that an unbound
 * interface, or a type needing an unbound qualified value, fails with IllegalArgumentException.
 */
package com.elberex.core.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import javax.inject.Inject
import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class Name

interface Store
class MemoryStore : Store
class Service @Inject constructor(val store: Store, @Name val name: String, @Name val enabled: Boolean)
class Plain {
    val created = System.nanoTime()
}

class AssemblyTest {
    /**
     * JUnit builds a new test object per method, so each test starts from an assembly with only
     * this binding.
     */
    private val assembly = Assembly().apply {
        bind(Store::class.java, MemoryStore::class.java)
    }

    @Test
    fun buildsThroughInjectConstructorsOnceATypeWithBindingsAndQualifiedValues() {
        var name = "first"
        assembly.bindNamed(String::class.java, Name::class.java) { name }
        assembly.bindNamed(Boolean::class.java, Name::class.java) { true }

        val service = assembly.getInstance(Service::class.java)
        assertSame(service, assembly.getInstance(Service::class.java))
        assertSame(assembly.getInstance(Store::class.java), service.store)
        // The interface and its bound class resolve to the same MemoryStore object.
        assertSame(assembly.getInstance(MemoryStore::class.java), service.store)
        assertEquals("first", service.name)
        assertTrue(service.enabled)

        // A named value is asked for on every call; newInstance builds anew and shares what it needs.
        name = "second"
        // The lambda runs on each lookup, so the changed local variable shows at once.
        assertEquals("second", assembly.getNamedInstance(String::class.java, Name::class.java))
        val fresh = assembly.newInstance(Service::class.java)
        assertNotSame(service, fresh)
        assertSame(service.store, fresh.store)
        assertEquals("second", fresh.name)
        // Plain has no @Inject constructor, yet it is still built and then kept as one instance.
        assertSame(assembly.getInstance(Plain::class.java), assembly.getInstance(Plain::class.java))
    }

    @Test
    fun unboundInterfacesAndQualifiersFail() {
        assertTrue(runCatching { assembly.getInstance(Runnable::class.java) }.exceptionOrNull() is IllegalArgumentException)
        // Nothing is bound under Name in this fresh assembly, so Service's qualified arguments
        // cannot be met.
        assertTrue(runCatching { assembly.getInstance(Service::class.java) }.exceptionOrNull() is IllegalArgumentException)
    }
}
