/*
 * Small helpers for reading an item style: argument checks that throw IllegalArgumentException,
 * the calendar item attribute array, resolving a colour attribute, and a builder for a shape and
 * overlay resource id pair.
 */
package unnamed

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray

object Checks {
    @JvmStatic fun checkArgument(message: String, condition: Boolean) { if (!condition) ArgumentErrors.illegalArgument(message) }
    /**
     * Returns the value unchanged when it is zero or more, so it can wrap an expression inline;
     * for example, -1 throws with "Negative value: -1".
     */
    @JvmStatic fun checkNonNegative(value: Int) = value.also { if (it < 0) ArgumentErrors.illegalArgument("Negative value: $it") }
}

object StyleableAttrs { @JvmField val CALENDAR_ITEM: IntArray = R.styleable.CalendarItem }

object StyledColors {
    /** The colour list the attribute refers to, else the attribute's own colour, else null. */
    @JvmStatic
    fun colorStateListAt(context: Context, attrs: TypedArray, index: Int): ColorStateList? {
        // Id 0 means the attribute holds no resource reference, so the code falls back to a plain
        // colour value.
        val id = attrs.getResourceId(index, 0)
        return if (id != 0) context.getColorStateList(id)
        else if (attrs.hasValue(index)) ColorStateList.valueOf(attrs.getColor(index, 0)) else null
    }
}

data class ShapeStyle(val shapeResId: Int, val overlayResId: Int)

object ShapeStyles {
    class Builder(private val shapeResId: Int, private val overlayResId: Int) { fun build() = ShapeStyle(shapeResId, overlayResId) }
    @JvmStatic fun builder(shapeResId: Int, overlayResId: Int, context: Context) = Builder(shapeResId, overlayResId)
}
