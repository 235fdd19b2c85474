/*
 * A mutable holder for a view type plus current and last positions. lastPosition starts at -1.
 */
package app.payment;

public final class ViewHolderInfo {
    public int lastPosition = -1;
    public int mViewType;
    public int position;
}
