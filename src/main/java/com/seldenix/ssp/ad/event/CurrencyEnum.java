/*
 * The currencies a bid notice can name; only CNY is defined.
 */
package com.seldenix.ssp.ad.event;

public enum CurrencyEnum {
    CNY
}
