package unnamed

import android.content.Context
import java.io.File
import java.util.ArrayList
import org.json.JSONObject

// The interfaces SdkHelper implements.
interface GraphJsonCallback { fun onSuccess(json: JSONObject?); fun onFailure(y: RequestError) }
interface DescriptorErrorReporter {
    fun reportIncompleteHierarchy(bt: ResolvedClass, list: ArrayList<*>)
    fun reportCannotInferVisibility(er: CallableMember)
}
interface MessageInfoSource { fun messageInfoFor(c: Class<*>): MessageSchemaInfo?; fun isSupported(c: Class<*>): Boolean }
interface ValueExtractor { fun extract(nr: ScriptValue): Any? }
interface TypedReturn { fun getReturnType(): ScriptType }
interface ValueMapper { fun map(o: Any?): Any? }
interface DataEncoder { fun encode(o: Any, file: File, g1: EncodeOptions): Boolean; fun getEncodeStrategy(g1: EncodeOptions): Int }
interface FlagSupplier { fun supply(): Any? }
interface ModuleVersionPolicy { fun selectModule(context: Context, s: String, xo: ModuleVersions): VersionSelection }

/** Configuration handed to the secondary constructor, which ignores it. */
class HelperConfig
