// Stand-in for Firebase Realtime Database (com.google.firebase.database): a key-ordered tree kept in the app's process.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.util.TreeMap

private val root = TreeMap<String, Any?>()

private fun post(r: () -> Unit) {
    Handler(Looper.getMainLooper()).post(r)
}

// Plain values stay as they are; other objects become maps of their non-null bean properties.
private fun store(v: Any?): Any? = when (v) {
    null, is String, is Number, is Boolean -> v
    else -> v.javaClass.methods.filter { it.name.length > 3 && it.name.startsWith("get") && it.parameterTypes.isEmpty() && it.name != "getClass" }
        .mapNotNull { m -> store(m.invoke(v))?.let { m.name.substring(3).replaceFirstChar(Char::lowercaseChar) to it } }
        .toMap(TreeMap()).ifEmpty { null }
}

// Deep copy for snapshots; empty nodes read as absent.
private fun copy(v: Any?): Any? =
    if (v is Map<*, *>) v.entries.mapNotNull { e -> copy(e.value)?.let { e.key as String to it } }.toMap(TreeMap()).ifEmpty { null } else v

class FirebaseDatabase private constructor() {
    fun getReference(path: String) = DatabaseReference(emptyList()).child(path)

    companion object {
        private val instance = FirebaseDatabase()
        @JvmStatic fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val path: List<String>) {
    fun interface CompletionListener {
        fun onComplete(p0: DatabaseError?, p1: DatabaseReference)
    }

    fun child(path: String) = DatabaseReference(this.path + path.split('/').filter { it.isNotEmpty() })

    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        var node = root
        for (k in path.dropLast(1)) node = node[k] as? TreeMap<String, Any?> ?: TreeMap<String, Any?>().also { node[k] = it }
        val v = store(value)
        if (v == null) node.remove(path.last()) else node[path.last()] = v
    }

    fun setValue(value: Any?, listener: CompletionListener) {
        setValue(value)
        post { listener.onComplete(null, this) }
    }

    fun removeValue() = setValue(null)

    /**
     * onCancelled is never called here. Firebase calls it when the read is denied.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) = post {
        listener.onDataChange(DataSnapshot(copy(path.fold(root as Any?) { n, k -> (n as? Map<*, *>)?.get(k) })))
    }
}

class DatabaseError internal constructor()

interface ValueEventListener {
    fun onDataChange(p0: DataSnapshot)
    fun onCancelled(p0: DatabaseError)
}

class DataSnapshot internal constructor(val value: Any?) {
    /**
     * Children come in the TreeMap's plain string order, so "10" comes before "9". Firebase puts
     * keys that parse as 32-bit integers first, in numeric order.
     */
    val children: Iterable<DataSnapshot> get() = (value as? Map<*, *>)?.values?.map { DataSnapshot(it) } ?: emptyList()

    // Builds the object back through its no-arg constructor and setters.
    fun <T> getValue(type: Class<T>): T? = type.cast(build(value, type))

    private fun build(v: Any?, t: Class<*>): Any? = when (v) {
        is Map<*, *> -> t.getDeclaredConstructor().newInstance().also { o ->
            for (m in t.methods) if (m.name.length > 3 && m.name.startsWith("set") && m.parameterTypes.size == 1)
                v[m.name.substring(3).replaceFirstChar(Char::lowercaseChar)]?.let { m.invoke(o, build(it, m.parameterTypes[0])) }
        }
        is Number -> when (t.simpleName.lowercase()) {
            "float" -> v.toFloat(); "double" -> v.toDouble(); "long" -> v.toLong(); "int", "integer" -> v.toInt(); else -> v
        }
        else -> v
    }
}
