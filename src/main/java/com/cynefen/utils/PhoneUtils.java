/*
 * Static helpers that space-group a phone string, check an 11-digit number, and pull an 11-digit
 * number starting with "1" out of mixed text. The private constructor keeps the class from being
 * instantiated.
 */
package com.cynefen.utils;

import android.text.TextUtils;

public final class PhoneUtils
{
	private PhoneUtils()
	{
	}

	static private final String errorMessage = "手机号码格式不正确";

	public static String formatPhone( String phone )
	{
		if( phone == null ) return "";

		phone = phone.replace( " ", "" );
		// These are group end indices. The leading 0 yields an empty first chunk plus a space,
		// which trim() removes. "13812345678" becomes "138 1234 5678" and "+8613812345678" becomes
		// "+86 138 1234 5678". Characters past the last end are dropped.
		int[] groups = new int[]{ 0, 3, 7, 11 };

		if( phone.startsWith( "+" ) )
		{
			groups = new int[]{ 3, 6, 10, 14 };
		}

		int phoneLen = phone.length();
		StringBuilder s = new StringBuilder();
		int prevGroup = 0;

		for( int g = 0, gLen = groups.length; g < gLen; g ++ )
		{
			int currGroupEnd = groups[g];

			if( currGroupEnd >= phoneLen ) currGroupEnd = phoneLen;

			String substring = phone.substring( prevGroup, currGroupEnd );
			s.append( substring );

			if( currGroupEnd >= phoneLen || g == gLen - 1 ) { break; }

			s.append( " " );
			prevGroup = currGroupEnd;
		}

		return s.toString().trim();
	}

	public static boolean isValidPhone( String phone )
	{
		if( TextUtils.isEmpty( phone ) ) return false;

		phone = phone.replace( " ", "" );

		byte[] bytes = phone.getBytes();
		int length = phone.length();

		// After spaces are removed, the number needs exactly 11 characters, all digits, with first
		// byte 0x31.
		boolean isValid = ( length == 11 ) && ( bytes[0] == 0x31 ) && TextUtils.isDigitsOnly( phone );

		return isValid;
	}

	public static String extractPhone( String phoneString ) throws Exception
	{
		if( TextUtils.isEmpty( phoneString ) )
		{
			throw new Exception( "手机号为空" );
		}

		int length = phoneString.length();

		if( length < 11 )
		{
			throw new Exception( errorMessage );
		}

		StringBuilder sb = new StringBuilder();

		// Keeps only ASCII digits and then takes the last 11: "+86 138-1234-5678" gives
		// "13812345678".
		for( int i = 0; i < length; i ++ )
		{
			char ch = phoneString.charAt( i );

			if( '0' <= ch && ch <= '9' )
			{
				sb.append( ch );
			}
		}

		length = sb.length();

		if( length < 11 )
		{
			throw new Exception( errorMessage );
		}

		String phone = sb.substring( length - 11, length );

		if( !phone.startsWith( "1" ) )
		{
			throw new Exception( errorMessage );
		}

		return phone;
	}

}
