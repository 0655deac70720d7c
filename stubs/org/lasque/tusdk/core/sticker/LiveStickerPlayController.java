// Stand-in for TuSDK's live-sticker play controller (org.lasque.tusdk video SDK).
// Stickers are never drawn by the stand-in, so the controller holds nothing.
package org.lasque.tusdk.core.sticker;

public class LiveStickerPlayController
{
}
