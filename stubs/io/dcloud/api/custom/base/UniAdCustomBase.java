/*
 * Stand-in for the uni-app ad runtime (not served by any registry): the host's side of a custom
 * ad. Each callback the adapter makes is printed as "host: <class> <callback> <args>"; the
 * runtime sets the bid type of the slot.
 */
package io.dcloud.api.custom.base;

public abstract class UniAdCustomBase {
    private int bidType;

    protected void host(String callback, Object... args) {
        Class<?> type = getClass().isAnonymousClass() ? getClass().getSuperclass() : getClass();
        StringBuilder line = new StringBuilder("host: " + type.getSimpleName() + " " + callback);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        System.out.println(line);
    }

    public void setBidType(int bidType) {
        this.bidType = bidType;
    }

    public int getBidType() {
        return bidType;
    }

    public void setBidPrice(int price) {
        host("setBidPrice", price);
    }

    public void onLoadFail(int code, String message) {
        host("onLoadFail", code, message);
    }

    public void onAdShow() {
        host("onAdShow");
    }

    public void onAdClicked() {
        host("onAdClicked");
    }

    public void onBidSuccess(int price, int sort) {
        host("onBidSuccess", price, sort);
    }

    public void onBidFail(int winPrice, int reason) {
        host("onBidFail", winPrice, reason);
    }
}
