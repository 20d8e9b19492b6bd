package spans

/** Marks the composing text in an Editable. */
class CompositionSpan
