/*
 * Stand-in for the Baidu game SDK's callback interface (the SDK cannot be had here).
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
