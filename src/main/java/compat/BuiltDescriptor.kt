/*
 * Implements a serialization descriptor that reads its element names from a DescriptorBuilder's
 * list on each call, so names added to the builder later are seen; elementsCount is passed in
 * separately.
 */
package compat

import kotlinx.serialization.SealedSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.encoding.CompositeDecoder

/** A descriptor whose element names come from its builder; the elements carry no descriptors. */
@OptIn(SealedSerializationApi::class)
class BuiltDescriptor(
    override val serialName: String,
    override val kind: SerialKind,
    override val elementsCount: Int,
    private val typeParameters: List<SerialDescriptor>,
    private val builder: DescriptorBuilder,
) : SerialDescriptor {
    override fun getElementName(index: Int): String = builder.elements[index]

    /**
     * indexOf gives -1 for an absent name, which becomes the library's UNKNOWN_NAME.
     */
    override fun getElementIndex(name: String): Int =
        builder.elements.indexOf(name).takeIf { it >= 0 } ?: CompositeDecoder.UNKNOWN_NAME

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    /**
     * Every element throws IllegalStateException, naming the element and the descriptor.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor =
        error("Element ${getElementName(index)} of $serialName has no descriptor")

    override fun isElementOptional(index: Int): Boolean = false
}
