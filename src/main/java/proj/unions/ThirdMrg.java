/*
 * Lazily creates one channel handler: the class named by the UNION_CLASS key, built by reflection,
 * or an empty anonymous AbsThird when the lookup, cast or construction throws.
 */
package proj.unions;

import proj.core.GameApplication;
import proj.entry.Constant;

/**
 * 当前渠道: 配置 UNION_CLASS 指定的 AbsThird, 没有则用默认
 */
public class ThirdMrg implements Constant {

	private static AbsThird instance = null;

	public static AbsThird getInstance() {
		if (instance == null) {
			try {
				instance = (AbsThird) Class.forName(GameApplication.getKey(KEY_UNION_CLASS).trim()).newInstance();
			} catch (Exception e) {
				instance = new AbsThird() {
				};
			}
		}
		return instance;
	}
}
