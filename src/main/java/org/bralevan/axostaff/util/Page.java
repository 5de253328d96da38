/*
 * Bundles a list of items with a separate integer total.
 */
package org.bralevan.axostaff.util;

import java.util.List;

public record Page<T>(List<T> items, int total) {
}
