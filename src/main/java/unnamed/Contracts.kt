/*
 * Declares the callback and strategy interfaces that SdkHelper implements: request results,
 * descriptor error reporting, message schema lookup, script value extraction and return type,
 * value mapping, data encoding, flag supply and module version selection.
 */
package unnamed

import android.content.Context
import java.io.File
import java.util.ArrayList
import org.json.JSONObject

// The interfaces SdkHelper implements.
interface GraphJsonCallback { fun onSuccess(json: JSONObject?); fun onFailure(error: RequestError) }
interface DescriptorErrorReporter {
    fun reportIncompleteHierarchy(resolvedClass: ResolvedClass, list: ArrayList<*>)
    fun reportCannotInferVisibility(member: CallableMember)
}
interface MessageInfoSource { fun messageInfoFor(c: Class<*>): MessageSchemaInfo?; fun isSupported(c: Class<*>): Boolean }
interface ValueExtractor { fun extract(value: ScriptValue): Any? }
interface TypedReturn { fun getReturnType(): ScriptType }
interface ValueMapper { fun map(o: Any?): Any? }
/**
 * The tests expect encode to return false when the target file can't be opened, and
 * getEncodeStrategy to answer 1.
 */
interface DataEncoder { fun encode(o: Any, file: File, options: EncodeOptions): Boolean; fun getEncodeStrategy(options: EncodeOptions): Int }
interface FlagSupplier { fun supply(): Any? }
interface ModuleVersionPolicy { fun selectModule(context: Context, name: String, versions: ModuleVersions): VersionSelection }

/** Configuration handed to the secondary constructor, which ignores it. */
class HelperConfig
