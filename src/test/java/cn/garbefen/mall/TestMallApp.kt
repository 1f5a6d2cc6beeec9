package cn.garbefen.mall

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.MemoryChunkType
import com.facebook.soloader.SoLoader

/**
 * Used by every Robolectric test (robolectric.properties: application=...). Subclassing works because App is
 * @open (all-open plugin).
 * 1. Fresco.initialize -> SoLoader.init -> ApplicationSoSource NPEs under Robolectric (no nativeLibraryDir):
 *    SoLoader's test mode installs a no-op SoSource first.
 * 2. Fresco's default NativeMemoryChunk needs libimagepipeline.so (Android-only) -> UnsatisfiedLinkError on a
 *    pipeline thread: re-initialise with Java ByteBuffer chunks and native code disabled.
 */
class TestMallApp : App() {
    override fun onCreate() {
        SoLoader.setInTestMode()
        super.onCreate()
        Fresco.shutDown()
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .experiment().setNativeCodeDisabled(true)
            .build())
    }
}
