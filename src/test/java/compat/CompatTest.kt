/*
 * Checks ApiCompat's insets setters and thumbnail loading, then the values ProviderSwitch gives
 * for a few selectors, the lazy parts of a NamedSerializer, and that every selector from 0 to 27
 * runs.
 */
package compat

import android.graphics.Bitmap
import android.graphics.Insets
import android.net.Uri
import android.util.Size
import android.view.WindowInsets
import app.pages.NamedSerializer
import app.pages.TaskState
import app.plugin.files.PickedFileProvider
import java.io.ByteArrayOutputStream
import java.lang.reflect.Method
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.StructureKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class CompatTest {
    @Test
    fun insetsBuilderReportsWhatApiCompatSets() {
        val builder = WindowInsets.Builder()
        // Stable and system window insets get different values, so a swapped setter fails an
        // assert.
        ApiCompat.setStableInsets(builder, Insets.of(1, 2, 3, 4))
        ApiCompat.setSystemWindowInsets(builder, Insets.of(5, 6, 7, 8))
        val insets = builder.build()
        @Suppress("DEPRECATION")
        assertEquals(Insets.of(1, 2, 3, 4), insets.stableInsets)
        @Suppress("DEPRECATION")
        assertEquals(Insets.of(5, 6, 7, 8), insets.systemWindowInsets)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loadThumbnailFitsTheSize() {
        // A 200 by 100 PNG, larger than the 50 by 50 target on both sides.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // Stored in the provider's shared map before the provider is set up, under the path the
        // URI below uses.
        PickedFileProvider.files["/big.png"] = png.toByteArray()
        Robolectric.setupContentProvider(PickedFileProvider::class.java, PickedFileProvider.AUTHORITY)
        val resolver = RuntimeEnvironment.getApplication().contentResolver

        val thumbnail = ApiCompat.loadThumbnail(resolver, Uri.parse("content://${PickedFileProvider.AUTHORITY}/big.png"), Size(50, 50))

        // Only bounds are checked, so any result within 50 by 50 passes whatever aspect ratio it
        // keeps.
        assertTrue(thumbnail.width in 1..50 && thumbnail.height in 1..50)
    }

    @Test
    fun providerSwitchValues() {
        assertEquals(33554432, ProviderSwitch(3).invoke())
        // Repeated 100 times so a value that is only sometimes out of range is likely caught.
        repeat(100) { assertTrue(ProviderSwitch(6).invoke() as Int in 65536..Int.MAX_VALUE) }
        val descriptor = ProviderSwitch(7).invoke() as BuiltDescriptor
        assertEquals("kotlin.Unit", descriptor.serialName)
        assertSame(StructureKind.OBJECT, descriptor.kind)
        assertEquals(0, descriptor.elementsCount)
        assertSame(TaskState.serializer(), ProviderSwitch(15).invoke())
        assertEquals(true, ProviderSwitch(27).invoke())
    }

    @Test
    fun namedSerializerCreatesItsPartsOnFirstRead() {
        // Selector 14 gives a NamedSerializer whose first part is the TaskDetails serializer and
        // whose second is another NamedSerializer.
        val named = ProviderSwitch(14).invoke() as NamedSerializer
        assertEquals("BaseDirectory", named.serialName)
        assertEquals("app.pages.TaskDetails", (named.first as KSerializer<*>).descriptor.serialName)
        val second = named.second as NamedSerializer
        assertEquals("TaskStatus", second.serialName)
        // A second read gives the same object, since each part is created once by its lazy
        // delegate.
        assertSame(second, named.second)
    }

    @Test
    fun reflectedSessionLookupsGiveAMethodOrNull() {
        for (selector in 1..2) {
            val method = ProviderSwitch(selector).invoke()
            assertTrue(method == null || method is Method)
        }
    }

    @Test
    fun everySelectorRunsAndTheDefaultIsTheCompanion() {
        // Results are discarded; the loop only checks that no selector throws.
        for (selector in 0..27) ProviderSwitch(selector).invoke()
        assertSame(DefaultsCompanion.INSTANCE, Defaults.DEFAULT)
    }
}
