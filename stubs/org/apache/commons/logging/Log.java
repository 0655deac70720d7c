// Stand-in for Apache Commons Logging's Log, which Android's legacy Apache library gives the AWS
// SDK on a phone and the class path here lacks: the members the SDK calls.
package org.apache.commons.logging;

public interface Log
{
    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    void trace(Object message);

    void debug(Object message);

    void debug(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void warn(Object message);

    void warn(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);
}
