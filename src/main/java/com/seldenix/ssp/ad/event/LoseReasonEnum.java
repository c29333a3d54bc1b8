/*
 * The reasons a lost bid notice can give; only OTHER is defined.
 */
package com.seldenix.ssp.ad.event;

public enum LoseReasonEnum {
    OTHER
}
