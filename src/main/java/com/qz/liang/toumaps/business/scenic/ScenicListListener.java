/*
 * Callback receiving scenic spots with the request type that produced them.
 */
package com.qz.liang.toumaps.business.scenic;

import java.util.List;

public interface ScenicListListener {
    
    public void onSpotsLoaded(int type, List spots);
    
}
