package com.seldenix.ssp.ad.api.expressfeed;

/**
 * Video events of a feed ad; the SDK keeps the listener it is given.
 */
public interface SAExpressFeedAdVideoListener {
}
