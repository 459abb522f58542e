// Stand-ins for Google Analytics for Firebase measurement internals (not served) that the library branches name.
package com.google.android.gms.internal.measurement

import com.google.common.base.Supplier
import java.util.concurrent.atomic.AtomicReferenceArray
import source.FlagDataSource

object q4_2 {
    @JvmStatic
    fun a() {
    }

    // Supplier of the attribution flags (s4_2).
    @JvmField
    val z: Supplier<Any?> = Supplier { s4_2() }
}

// Phenotype flags: a flag answers its default value.
open class ad_2(private val defaultValue: Any?) {
    open fun get(): Any? = defaultValue
}

class xc_2(name: String, source: FlagDataSource?) : ad_2(null)

class l6_2 {
    @JvmField
    val z: Any? = null
}

// Flag factory; z caches the flags by index, A provides their data source.
class c6_2 {
    @JvmField
    val z: Any? = AtomicReferenceArray<Any?>(128)

    @JvmField
    val A: Any? = l6_2()

    fun f(index: Int, defaultValue: Long, name: String): ad_2 = ad_2(defaultValue)

    fun i(index: Int, name: String, defaultValue: String): ad_2 = ad_2(defaultValue)

    fun b(index: Int, name: String, defaultValue: Boolean): ad_2 = ad_2(defaultValue)
}

// Flag modules, each reached through a supplier (z, or z.c).
class d3_2 {
    companion object {
        @JvmField
        val a = c6_2()
    }
}

class b3_2 : Supplier<Any?> {
    override fun get(): Any? = d3_2()

    companion object {
        @JvmField
        val z = b3_2()
    }
}

class p4_2 {
    companion object {
        @JvmField
        val a = c6_2()
    }
}

class n4_2 : Supplier<Any?> {
    override fun get(): Any? = p4_2()

    companion object {
        @JvmField
        val z = n4_2()
    }
}

class s4_2 {
    companion object {
        @JvmField
        val a = c6_2()
    }
}

interface y3_2

class z3_2 : y3_2 {
    companion object {
        @JvmField
        val a = ad_2(false)

        @JvmField
        val b = ad_2(false)

        @JvmField
        val c = ad_2(false)
    }
}

class x3_2 {
    @JvmField
    val c: Supplier<Any?> = Supplier { z3_2() }

    companion object {
        @JvmField
        val z = x3_2()
    }
}

class i4_2 {
    companion object {
        @JvmField
        val a = ad_2(false)
    }
}

class g4_2 {
    @JvmField
    val c: Supplier<Any?> = Supplier { i4_2() }

    companion object {
        @JvmField
        val z = g4_2()
    }
}

interface n5_2

class o5_2 : n5_2 {
    companion object {
        @JvmField
        val a = ad_2(false)
    }
}

class m5_2 {
    @JvmField
    val c: Supplier<Any?> = Supplier { o5_2() }

    companion object {
        @JvmField
        val z = m5_2()
    }
}

class g3_2 {
    companion object {
        @JvmField
        val a = ad_2(0L)
    }
}

class e3_2 {
    @JvmField
    val c: Supplier<Any?> = Supplier { g3_2() }

    companion object {
        @JvmField
        val z = e3_2()
    }
}

class w3_2 {
    companion object {
        @JvmField
        val b = ad_2(false)
    }
}

class u3_2 {
    @JvmField
    val c: Supplier<Any?> = Supplier { w3_2() }

    companion object {
        @JvmField
        val z = u3_2()
    }
}

class y4 {
    companion object {
        @JvmField
        val a = ad_2(false)
    }
}

class w4_2 {
    @JvmField
    val c: Supplier<Any?> = Supplier { y4() }

    companion object {
        @JvmField
        val z = w4_2()
    }
}

class f4_2 {
    companion object {
        @JvmField
        val b = ad_2(false)
    }
}

class d4_2 {
    @JvmField
    val c: Supplier<Any?> = Supplier { f4_2() }

    companion object {
        @JvmField
        val z = d4_2()
    }
}

class b5 {
    companion object {
        @JvmField
        val a = ad_2(false)
    }
}

class z4 {
    @JvmField
    val c: Supplier<Any?> = Supplier { b5() }

    companion object {
        @JvmField
        val z = z4()
    }
}

// A parsed EES config, as the config cache holds it.
class m6_2

abstract class be_2

object og {
    @JvmStatic
    fun p(context: android.content.Context, mediaItem: Any?): String? = null
}

// Preconditions.checkArgument with a message template.
object h {
    @JvmStatic
    fun e(expression: Boolean, message: String, vararg args: Any?) {
        // String.format is used in place of Guava's lenient formatting, so a template whose
        // placeholders don't match its arguments throws here instead of being filled in leniently;
        // a false expression still gives IllegalArgumentException, as in Guava.
        require(expression) { String.format(message, *args) }
    }
}

// The android:// URI builder's patterns and defaults: a module pattern, the default account and the reserved names.
object se {
    @JvmField
    val a: java.util.regex.Pattern = java.util.regex.Pattern.compile("[a-z]+(_[a-z]+)*")

    @JvmField
    val b: Any? = null

    @JvmField
    val c: Set<String> = emptySet()
}

object pe {
    @JvmField
    val a = android.accounts.Account("shared", "mobstore")
}

object af {
    @JvmField
    val a: java.util.regex.Pattern = java.util.regex.Pattern.compile("(\\w+).*")
}

// A job pair: z the initial task, A its executor; run() starts the task.
class nd_2 : Runnable {
    @JvmField
    var z: Any? = null

    @JvmField
    var A: Any? = null

    override fun run() {
    }
}

// The shaded Guava future helpers the job sequencer (ReportingComponent.submit, runAfterVersion) uses.
object ng {
    @JvmField
    val a: Int = 0

    @JvmStatic
    fun a(callable: Any?): c6_2 = c6_2()
}

abstract class mg

object xf {
    @JvmStatic
    fun a(): mg? = null
}

class td_2(val value: mg?, val kind: Int, val callback: Any?)

class pf(val owner: Any?, val version: Int)

class qf(val owner: Any?, val version: Int) : com.google.common.util.concurrent.TrustedFuture()

class rf(@JvmField val F: Int) : com.google.common.util.concurrent.TrustedFuture()
