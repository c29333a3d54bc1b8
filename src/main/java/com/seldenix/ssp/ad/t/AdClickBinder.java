/*
 * Declares an empty final type that carries no state or behavior.
 */
package com.seldenix.ssp.ad.t;

public final class AdClickBinder {
}
