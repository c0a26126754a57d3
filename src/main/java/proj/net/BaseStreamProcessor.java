/*
 * Abstract StreamProcessor base that holds a Logger, injected through setLogger, for subclasses to
 * use.
 */
package proj.net;

import proj.debug.Logger;

public abstract class BaseStreamProcessor implements StreamProcessor {
	protected Logger logger;
	
	public void setLogger(Logger logger) {
		this.logger = logger;
	}
}
