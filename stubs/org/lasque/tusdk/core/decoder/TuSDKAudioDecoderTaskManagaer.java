// Stand-in for TuSDK's audio decode task manager (org.lasque.tusdk video SDK). The stand-in
// decodes no audio, so it has no tasks.
package org.lasque.tusdk.core.decoder;

public class TuSDKAudioDecoderTaskManagaer
{
}
