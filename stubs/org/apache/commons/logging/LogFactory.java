// Stand-in for Apache Commons Logging's LogFactory (see Log.java): logs hand on to android.util.Log
// under the logger's name.
package org.apache.commons.logging;

public abstract class LogFactory
{
    public static Log getLog(Class<?> type)
    {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(final String name)
    {
        final String tag = name.length() > 23 ? name.substring(name.length() - 23) : name;
        return new Log()
        {
            public boolean isTraceEnabled()
            {
                return android.util.Log.isLoggable(tag, android.util.Log.VERBOSE);
            }

            public boolean isDebugEnabled()
            {
                return android.util.Log.isLoggable(tag, android.util.Log.DEBUG);
            }

            public boolean isInfoEnabled()
            {
                return android.util.Log.isLoggable(tag, android.util.Log.INFO);
            }

            public boolean isWarnEnabled()
            {
                return android.util.Log.isLoggable(tag, android.util.Log.WARN);
            }

            public boolean isErrorEnabled()
            {
                return android.util.Log.isLoggable(tag, android.util.Log.ERROR);
            }

            public void trace(Object message)
            {
                android.util.Log.v(tag, String.valueOf(message));
            }

            public void debug(Object message)
            {
                android.util.Log.d(tag, String.valueOf(message));
            }

            public void debug(Object message, Throwable t)
            {
                android.util.Log.d(tag, String.valueOf(message), t);
            }

            public void info(Object message)
            {
                android.util.Log.i(tag, String.valueOf(message));
            }

            public void info(Object message, Throwable t)
            {
                android.util.Log.i(tag, String.valueOf(message), t);
            }

            public void warn(Object message)
            {
                android.util.Log.w(tag, String.valueOf(message));
            }

            public void warn(Object message, Throwable t)
            {
                android.util.Log.w(tag, String.valueOf(message), t);
            }

            public void error(Object message)
            {
                android.util.Log.e(tag, String.valueOf(message));
            }

            public void error(Object message, Throwable t)
            {
                android.util.Log.e(tag, String.valueOf(message), t);
            }
        };
    }
}
