/*
 * Stand-in for the uni-app ad runtime (not served by any registry): the slot the runtime hands
 * to a custom loader, with the members the adapter reads.
 */
package io.dcloud.api.custom.base;

public class UniAdSlot {
    private final String slotId;
    private final float width;
    private final String userId;
    private final String extra;

    public UniAdSlot(String slotId, float width, String userId, String extra) {
        this.slotId = slotId;
        this.width = width;
        this.userId = userId;
        this.extra = extra;
    }

    public String getSlotId() {
        return slotId;
    }

    public float getWidth() {
        return width;
    }

    public String getUserId() {
        return userId;
    }

    public String getExtra() {
        return extra;
    }
}
