/*
 * Stand-in for the Baidu account SDK's result callback (obfuscated name kept).
 */
package com.baidu.bdgame.sdk.obf;

public interface n<T> {
	void a(int code, String desc, T data);
}
