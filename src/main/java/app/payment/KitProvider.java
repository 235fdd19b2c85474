/*
 * Supplies RequestContext instances; the wildcard lets implementations return collections of any
 * subtype.
 */
package app.payment;

import java.util.Collection;

public interface KitProvider {
    Collection<? extends RequestContext> getKits();
}
