/*
 * Types for choosing a module version and for building a type substitution from parameters and
 * arguments, plus list and map helpers; the caller supplies ModuleVersions and ParameterOwner.
 */
package unnamed

import android.content.Context

class VersionSelection { var localVersion = 0; var remoteVersion = 0; var selection = 0 }

/** Handed in by the caller. */
interface ModuleVersions {
    fun getLocalVersion(context: Context, name: String): Int
    fun getRemoteVersion(context: Context, name: String, b: Boolean): Int
}

/** Handed in by the caller. */
interface ParameterOwner { fun getParameters(): List<TypeParameter> }
interface TypeParameter { fun requiresMapping(): Boolean; fun mappingKey(): Any }
interface TypeArgument

object ListOps {
    /**
     * Gives the last item, or null for an empty list.
     */
    @JvmStatic fun <T> edgeItem(list: List<T>): T? = list.lastOrNull()
    /**
     * zip stops at the shorter list, so extra keys or values are dropped; for example, [a, b] with
     * [x] gives [(a, x)].
     */
    @JvmStatic fun <K, V> pairUp(keys: List<K>, values: List<V>): List<Pair<K, V>> = keys.zip(values)
}

object MapOps { @JvmStatic fun <K, V> fromPairs(pairs: List<Pair<K, V>>): Map<K, V> = pairs.toMap() }

interface Substitution
class MapSubstitution(val kind: Int, val map: Map<*, *>) : Substitution
class IndexedSubstitution(val parameters: Array<TypeParameter>, val arguments: Array<TypeArgument>, val approximate: Boolean) : Substitution
