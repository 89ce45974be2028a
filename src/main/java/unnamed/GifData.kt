/*
 * Holders that nest an animated image's raw bytes, plus a helper that writes a byte buffer to a
 * file.
 */
package unnamed

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

class EncodeOptions

class ResourceHolder(private val value: Any) { fun get(): Any = value }

class AnimatedDrawable(val state: State) { class State(val loader: Any) }

class FrameLoader(val decoder: Decoder) { class Decoder(val rawData: ByteBuffer) }

object BufferFiles {
    /** Writes the buffer's remaining bytes to [file], replacing it. */
    @JvmStatic
    @Throws(IOException::class)
    fun writeToFile(buffer: ByteBuffer, file: File) {
        // Loops because one channel write may not drain the buffer; writing advances the buffer's
        // position to its limit, and use closes the channel even if a write throws.
        FileOutputStream(file).channel.use { while (buffer.hasRemaining()) it.write(buffer) }
    }
}
