/*
 * Level-based logging contract: four message levels plus close to release resources.
 */
package proj.debug;

public interface Logger
{
	public void debug(String message);
	public void info(String message);
	public void warn(String message);
	public void error(String message);
	public void close();
}
