package com.qz.liang.toumaps.business.message;

import java.util.List;

/**
 * 是否成功以及结果列表回调接口
 */
public interface BoolListListener {
	/**
	 * 获得结果
	 * @param error 是否出错
	 * @param resultList 结果列表
	 */
	public void onResult(boolean error,
			@SuppressWarnings("rawtypes") List resultList);
}
