/*
 * Checks whether an Intent carries given extra keys; a null Intent or one without an extras Bundle
 * counts as having none.
 */
package com.qz.liang.toumaps.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * 对Intent的额外信息处理<br/>
 */
public class IntentExtras {

	/**
	 * 判断是否有指定key
	 */
	public static boolean hasExtra(Intent target, String key){
		boolean res = false;
		if(target != null){
			Bundle b = target.getExtras();
			if(b != null){
				// A null key only tests that an extras Bundle exists.
				if(key == null) res = true;
				else{
					res = b.containsKey(key);
				}
			}
		}
		return res;
	}

	/**
	 * 判断是否有指定keys
	 */
	public static boolean hasExtras(Intent target, String keys[]){
		boolean res = false;
		if(target != null){
			Bundle b = target.getExtras();
			if(b != null){
				if(keys == null) res = true;
				else{
					for(int i=0;i<keys.length;i++){
						if(!b.containsKey(keys[i])){
							// res is still false here, so the first missing key ends the check; an
							// empty keys array falls through to true.
							return res;
						}
					}
					res = true;
				}
			}
		}
		return res;
	}
}
