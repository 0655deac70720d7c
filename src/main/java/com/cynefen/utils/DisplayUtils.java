/*
 * Static helpers that convert units and read screen size and density from the system-wide display
 * metrics, measure insets from an Activity's visible display frame, and set fullscreen and
 * system-UI flags. getNavigationBarHeight is built from getScreenHeight, getStatusBarHeight and
 * getVisibleFrameHeight. computePoint is the only instance method, so calling it needs an
 * instance.
 */
package com.cynefen.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtils
{
	/**
	 * Adds 0.5 before the int cast so the result rounds to nearest: 3 dp at density 1.5 gives 4.5
	 * + 0.5 = 5 px. Resources.getSystem() supplies the system display metrics, not a particular
	 * Context's.
	 */
	public static int dpToPx( float dpValue )
	{
		return ( int )( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().getDisplayMetrics() ) + 0.5f );
	}

	/**
	 * No 0.5 is added here, so fractions are truncated: 13 sp at scaled density 1.5 gives 19.5,
	 * returned as 19.
	 */
	public static int spToPx( int spValue )
	{
		return ( int )TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_SP, spValue, Resources.getSystem().getDisplayMetrics() );
	}

	public static String getScreenResolution()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		String screenResolution = widthPixels + "*" + heightPixels;

		return screenResolution;
	}

	public static int getScreenDensityDpi()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int densityDpi = dm.densityDpi;

		return densityDpi;
	}

	public static int getScreenHeight()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int heightPixels = dm.heightPixels;

		return heightPixels;
	}

	public static int getScreenWidth()
	{
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int widthPixels = dm.widthPixels;

		return widthPixels;
	}

	/**
	 * Takes the top of the window's visible display frame, so the value depends on the window's
	 * state at call time.
	 */
	public static int getStatusBarHeight( Activity activity )
	{
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame( frame );

		return frame.top;
	}

	public static int getVisibleFrameHeight( Activity activity )
	{
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame( frame );

		return frame.height();
	}

	/**
	 * Counts whatever the visible frame leaves out below it: screen 1920, top 72 and visible
	 * height 1728 give 1920 - 72 - 1728 = 120. Anything else that shrinks the frame from below is
	 * counted too.
	 */
	public static int getNavigationBarHeight( Activity activity )
	{
		int screenHeight = getScreenHeight();
		int statusBarHeight = getStatusBarHeight( activity );
		int visibleFrameHeight = getVisibleFrameHeight( activity );

		return screenHeight - statusBarHeight - visibleFrameHeight;
	}

	/**
	 * 功能：计算在以当前圆心，半径为R时，顺时针角度为angle的位置坐标
	 * 参数：angle，角度中心角
	 * 返回：float数组，圆周点坐标为x = coordinate[0]；y = coordinate[1]
	 */
	public float[] computePoint( float center_x, float center_y, float radius, float angle )
	{
		float[] coordinate = new float[2];
		// Angle is in degrees. Every branch reduces to (center_x + radius·cos a, center_y +
		// radius·sin a), so with screen y pointing down, larger angles move clockwise. For
		// example, 120° uses 60°, giving x = center_x - 0.5·radius and y = center_y +
		// 0.866·radius.
		double angleHude = Math.toRadians( angle );

		if( angle < 90 )
		{
			double cosNumber = Math.cos( angleHude );
			double sinNumber = Math.sin( angleHude );
			coordinate[0] = ( float )( center_x + radius * cosNumber );
			coordinate[1] = ( float )( center_y + radius * sinNumber );
		}
		else if( angle == 90 )
		{
			// Exact points at 90, 180 and 270 keep cos/sin rounding (cos 90° is about 6e-17) out
			// of the result.
			coordinate[0] = center_x;
			coordinate[1] = center_y + radius;
		}
		else if( angle > 90 && angle < 180 )
		{
			double cosNumber = Math.cos( Math.PI * ( 180 - angle ) / 180 );
			double sinNumber = Math.sin( Math.PI * ( 180 - angle ) / 180 );
			coordinate[0] = ( float )( center_x - radius * cosNumber );
			coordinate[1] = ( float )( center_y + radius * sinNumber );
		}
		else if( angle == 180 )
		{
			coordinate[0] = center_x - radius;
			coordinate[1] = center_y;
		}
		else if( angle > 180 && angle < 270 )
		{
			double cosNumber = Math.cos( Math.PI * ( angle - 180 ) / 180 );
			double sinNumber = Math.sin( Math.PI * ( angle - 180 ) / 180 );

			coordinate[0] = ( float )( center_x - radius * cosNumber );
			coordinate[1] = ( float )( center_y - radius * sinNumber );
		}
		else if( angle == 270 )
		{
			coordinate[0] = center_x;
			coordinate[1] = center_y - radius;
		}
		else // 270 < angle < 360
		{
			// Angles of 360 or more also land here. 360 - angle goes negative, but it still yields
			// the same point: 450° gives (center_x, center_y + radius), as 90° does.
			double cosNumber = Math.cos( Math.PI * ( 360 - angle ) / 180 );
			double sinNumber = Math.sin( Math.PI * ( 360 - angle ) / 180 );

			coordinate[0] = ( float )( center_x + radius * cosNumber );
			coordinate[1] = ( float )( center_y - radius * sinNumber );

		}
		return coordinate;
	}

	public static void enterFullscreen( Activity activity )
	{
		if( activity == null || activity.getWindow() == null ) return;
		activity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
	}

	public static void exitFullscreen( Activity activity )
	{
		if( activity == null || activity.getWindow() == null ) return;
		// Clears FLAG_FULLSCREEN through the attributes, then FLAG_LAYOUT_NO_LIMITS, so the window
		// ends with neither flag.
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().setAttributes( params );
		activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );
	}

	public static void hideSystemUi( Activity activity )
	{
		if( activity == null || activity.getWindow() == null ) return;
		Window window = activity.getWindow();
		// This method and showSystemUi both keep LAYOUT_STABLE and LAYOUT_FULLSCREEN. Only
		// SYSTEM_UI_FLAG_FULLSCREEN differs, so toggling shows or hides the status bar without
		// changing the content's layout area.
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
				View.SYSTEM_UI_FLAG_FULLSCREEN;            // hide status bar
		window.getDecorView().setSystemUiVisibility( flags );
	}

	public static void showSystemUi( Activity activity )
	{
		if( activity == null || activity.getWindow() == null ) return;
		Window window = activity.getWindow();
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		window.getDecorView().setSystemUiVisibility( flags );
	}

}
