/*
 * Discards every message and the close call, letting code hold a Logger that produces no output.
 */
package proj.debug;

public class NullLogger implements Logger
{

	@Override
	public void debug(String message)
	{
	}

	@Override
	public void info(String message)
	{
	}

	@Override
	public void warn(String message)
	{
	}

	@Override
	public void error(String message)
	{
	}

	@Override
	public void close()
	{
	}

}
