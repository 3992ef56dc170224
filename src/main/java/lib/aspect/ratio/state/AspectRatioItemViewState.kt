package lib.aspect.ratio.state

/**
 * State bound to one aspect ratio item: the item and whether it is selected.
 */
class AspectRatioItemViewState(
    @JvmField val aspectRatioItem: AspectRatioItem,
    @JvmField var selected: Boolean
)
