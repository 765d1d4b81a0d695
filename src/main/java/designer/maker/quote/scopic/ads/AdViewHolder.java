/*
 * Empty base type for the view holders stored as a container's tag.
 */
package designer.maker.quote.scopic.ads;

public abstract class AdViewHolder {
}
