/*
 * Static UI helpers. applyFont loads asset typefaces through a process-wide cache. The text
 * setters hide a TextView for empty text and show it otherwise. The rest convert dp to px with a
 * Context's metrics, unwrap a Context to its Activity, measure the keyboard from the visible
 * frame, sum folder sizes and format relative times.
 */
package com.cynefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ViewUtils
{
	/**
	 * Keyed by asset path, so each font file is loaded once and then the same Typeface is reused.
	 */
	private static ArrayMap<String, Typeface> typefaceCache = new ArrayMap<>();

	public static final String defaultFontPath = "fonts/DroidSansArabic.ttf";
	public static final String droidArabicFontPath = "fonts/DroidSansArabic.ttf";
	public static final String adobeArabicFontPath = "fonts/AdobeArabic-Regular.otf";
	public static final int referenceWidth = 720;
	public static final int referenceDensity = 240;

	public static void applyFont( Context context, TextView textView, String fontPath, int style )
	{
		Typeface typeface = typefaceCache.get( fontPath );

		if( typeface == null )
		{
			typeface = Typeface.createFromAsset( context.getApplicationContext().getAssets(), fontPath );
			typefaceCache.put( fontPath, typeface );
		}

		textView.setTypeface( typeface, style );
	}

	/**
	 * Rounds to nearest, while dipToPx truncates: 3 dp at density 1.5 gives 5 here and 4 there.
	 */
	public static int dpToPx( Context context, int dp )
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return ( int )( dp * displayMetrics.density + 0.5f );
	}

	public static void setTrimmedText( String text, TextView view )
	{
		// Null or empty text hides the view. Whitespace-only text is not empty here, so it is
		// trimmed and shown as a visible empty view.
		if( TextUtils.isEmpty( text ) )
		{
			view.setVisibility( View.GONE );
		}
		else
		{
			text = text.trim();

			if( text.endsWith( "\n" ) )
			{
				text = text.replace( "\n", "" );
			}

			if( text.endsWith( "\r" ) )
			{
				text = text.replace( "\r", "" );
			}

			view.setVisibility( View.VISIBLE );
			view.setText( text );
		}
	}

	public static void setSpannableText( SpannableString text, TextView view )
	{
		if( TextUtils.isEmpty( text ) )
		{
			view.setVisibility( View.GONE );
		}
		else
		{
			view.setVisibility( View.VISIBLE );
			view.setText( text );
		}
	}

	public static void hideKeyboard( Context context, EditText editText )
	{
		InputMethodManager inputMethodManager = ( InputMethodManager )context.getSystemService( Context.INPUT_METHOD_SERVICE );
		inputMethodManager.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
	}

	public static Activity getActivity( Context context )
	{
		// Activity is checked first because an Activity is itself a ContextWrapper. Wrappers are
		// unwrapped recursively, and any chain that ends without an Activity throws
		// IllegalArgumentException.
		if( context instanceof Activity )
		{
			return ( Activity )context;
		}

		if( context instanceof ContextWrapper )
		{
			return getActivity( ( ( ContextWrapper )context ).getBaseContext() );
		}

		throw new IllegalArgumentException();
	}

	public static long getFolderSize( File dir )
	{
		long size = 0;

		// dir must be a listable directory, since the listFiles() result is iterated directly.
		// Subdirectories are summed recursively.
		for( File file : dir.listFiles() )
		{
			if( file.isFile() )
			{
				size += file.length();
			}
			else
			{
				size += getFolderSize( file );
			}
		}

		return size;
	}

	public static void simulateTap( EditText editText )
	{
		if( editText == null ) return;

		// Requests focus, then dispatches a synthetic down/up pair at (0, 0) so the view handles
		// it as a tap.
		editText.requestFocus();
		editText.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0 ) );
		editText.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0 ) );
	}

	public static CharSequence getRelativeTime( Context context, String dateString )
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );

		try
		{
			int timeZoneOffset = TimeZone.getDefault().getRawOffset();
			// Adds the zone's raw offset, for example 28,800,000 ms in UTC+8, then renders the
			// time relative to now. A parse failure returns "".
			long timeInMillis = simpleDateFormat.parse( dateString ).getTime() + timeZoneOffset;

			return DateUtils.getRelativeTimeSpanString( context, timeInMillis );
		}
		catch( Exception e )
		{
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace( e );
		}

		return "";
	}

	public static String combineKey( String path, int position )
	{
		// ("a/b", 3) becomes "a/b@!3".
		return path + "@!" + position;
	}

	/**
	 * Convenient function: Convert Dip value to correspondent Pixel value.
	 *
	 * @param context You can write like this:getActivity().
	 * @param dipValue Dip value.
	 *
	 * @return Pixel value mapped to the input Dip value.
	 */
	public static int dipToPx( Context context, float dipValue )
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		return ( int )TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics );
	}

	public static void setRtlDirection( boolean isRTL, View... views )
	{
		// When the check is false, the views keep their current layout direction.
		if( AndroidUtils.isJellyBeanMr1OrLater() )
		{
			for( View view : views )
			{
				view.setLayoutDirection( isRTL ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR );
			}
		}
	}

	public static int getKeyboardHeight( Activity activity )
	{
		final Rect r = new Rect();
		Window window = activity.getWindow();
		View view = window.getDecorView();
		view.getWindowVisibleDisplayFrame( r );
		// Everything outside the visible frame counts, including the status bar area: decor 1920
		// with frame top 72 and bottom 1000 gives 1920 - 928 = 992.
		int visibleHeight = r.bottom - r.top;
		int decorViewHeight = view.getHeight();
		int keyboardHeight = decorViewHeight - visibleHeight;

		return keyboardHeight;
	}
}
