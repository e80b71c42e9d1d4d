package com.qz.liang.toumaps.broadcast.travel;

import com.qz.liang.toumaps.entity.travel.RejoinInfo;

/**
 * All three callbacks must be implemented; onRejoin is still called for ACTION_REJOIN even though
 * it is deprecated.
 */
public interface RejoinListener {
    /**
     * Rejoin call back, called when plan should be rejoin.
     *
     * @param info Info about the rejoin
     */
    @Deprecated
    void onRejoin(RejoinInfo info);

    /**
     * Remove call back, remove a rejoin plan
     *
     * @param planId Target plan to remove
     */
    void onRemove(int planId);

    /**
     * Rejoin update callback, called when need to update rejoin
     *
     * @param info New Info about the rejoin
     */
    void onRejoinUpdate(RejoinInfo info);
}
