/*
 * Builds order id strings by writing each numeric field in base 61 and joining the pieces with
 * 'Z', always ending with the current time in milliseconds; _61to10 turns one such piece back into
 * its number.
 */
package proj.unions.general;

public class OrderIdCreator 
{

	public static String createOrderId(String customInfo)
	{
		// Each '#'-separated part must parse as a long, otherwise Long.parseLong throws
		// NumberFormatException.
		String[] costomInfo_data = customInfo.split("#");
		StringBuilder sb = new StringBuilder();
		for(String s : costomInfo_data)
			sb.append(OrderIdCreator._10to61(Long.parseLong(s))).append("Z");
		sb.append(OrderIdCreator._10to61(System.currentTimeMillis()));
		return sb.toString();
	}
	
	public static String createOrderId(Integer serverId, Integer loginId, long uuid, int unionID, int goodsId, int goodsCount)
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(_10to61(serverId)).append("Z");
		sb.append(_10to61(loginId)).append("Z");
		sb.append(_10to61(uuid)).append("Z");
		sb.append(_10to61(unionID)).append("Z");
		sb.append(_10to61(goodsId)).append("Z");
		sb.append(_10to61(goodsCount)).append("Z");
		sb.append(_10to61(System.currentTimeMillis()));
		
		return sb.toString();
	}


	/**
	 * Divides repeatedly by 61 and prepends each remainder's digit, e.g. 100 = 1*61+39 gives "1D";
	 * a negative value skips the loop and yields an empty string.
	 */
	public static String _10to61(long i)
	{
		if( i==0 )return "0";
		StringBuilder buffer = new StringBuilder();
		while( i>0 )
		{
			buffer.insert(0, _10to61_(i%61));
			i /= 61;
		}
		return buffer.toString();
	}
	/**
	 * Digits run 0-9, a-z, A-Y, so 'Z' never occurs inside an encoded piece and can act as the
	 * separator.
	 */
	private static char _10to61_(long i)
	{
		if( i>=0 && i<=9 )
			return (char) (i+48);
		if( i>=10 && i<=35 )
			return (char) (i+87);
		if( i>=36 && i<=60 )
			return (char) (i+29);
		return (char) i;
	}

	public static long _61to10(String s)
	{
		long i = 0;
		for(char c: s.toCharArray())
		{
			// Multiplying while i is still zero would change nothing, so leading '0' digits do not
			// alter the result.
			if( i>0 ) i *= 61;
			i += _61to10_(c);
		}
		return i;
	}
	private static int _61to10_(char c)
	{
		if( c>='0' && c<='9' )
			return c-48;
		if( c>='a' && c<='z' )
			return c-87;
		if( c>='A' && c<='Y' )
			return c-29;
		// Characters outside the digit set, such as the 'Z' separator, count as zero.
		return 0;
	}
}
