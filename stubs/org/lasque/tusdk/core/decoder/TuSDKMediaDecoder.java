// Stand-in for TuSDK's media decoder (org.lasque.tusdk video SDK). It decodes nothing and
// makes no processed (e.g. reversed) copy of the source.
package org.lasque.tusdk.core.decoder;

public class TuSDKMediaDecoder
{
    public enum TuSDKMediaDecoderError
    {
        /** The source is missing or cannot be read. */
        InvalidDataSource
    }

    /** Order in which frames are read. */
    public enum PlayMode
    {
        Normal
    }

    /** Time effect applied while reading. */
    public enum TimeEffectMode
    {
        None
    }

    /** Path of a processed copy of the source; null, as none is made. */
    public String getProcessedFilePath()
    {
        return null;
    }
}
