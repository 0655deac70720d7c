/*
 * Turns Tencent IM SDK messages into the app's Message2 models and also holds assorted chat-screen
 * helpers. parseMessage picks the model class from the first element's type via createMessage,
 * which copies sender and conversation details through fillMessageInfo. Every element is then
 * merged into that single model by fillElement, and custom JSON payloads are decoded in
 * parseCustomAction. Other helpers scale bitmaps, convert dp, refresh the locale, shorten text and
 * cache the craps SVGA animation in a static field.
 */
package com.cynefen.im.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.cynefen.im.model.AudioMessage;
import com.cynefen.im.model.ChatAction;
import com.cynefen.im.model.ImageMessage;
import com.cynefen.im.model.Message2;
import com.cynefen.im.model.NumericHolder;
import com.cynefen.im.model.PayloadMessage;
import com.cynefen.im.model.TipMessage;
import com.cynefen.im.model.UserName;
import com.cynefen.im.model.VideoMessage;
import com.cynefen.im.callback.AnimationCallback;
import com.cynefen.im.conversation.IMManager;
import com.cynefen.utils.StringUtils;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMVideoElem;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class MessageParser {

    private static String CHARSET_NAME = "UTF-8";
    private static String crapsResPrefix = "im_craps";
    /**
     * Set by the first successful parse in loadCrapsAnimation and never cleared, so later calls
     * reuse it.
     */
    private static SVGAVideoEntity crapsCache;

    /**
     * Casts msg to the model class that matches each element type, so a Text element arriving on
     * an AudioMessage throws ClassCastException. Image elements and unlisted types leave msg
     * unchanged.
     */
    public static void fillElement(Message2 msg, TIMElem elem) {
        switch (elem.getType()) {
            case Text:
                TIMTextElem textElement = (TIMTextElem)elem;
                TipMessage textMessage = (TipMessage)msg;
                textMessage.appendSegment(textElement.getText());
                break;

            case Face:
                TIMFaceElem faceElem = (TIMFaceElem) elem;
                TipMessage faceMsg = (TipMessage)msg;
                // The face's offsets are taken before its text is appended, so the action covers
                // exactly the appended range. For example, content "hi" and face "[smile]" give
                // start 2, length 7 and end 9.
                int start = faceMsg.getContent().length();
                String faceStr = new String(faceElem.getData(), Charset.forName(MessageParser.CHARSET_NAME));
                ChatAction action = new ChatAction(faceStr, start, faceStr.length(), start + faceStr.length());
                faceMsg.addAction(action);
                faceMsg.appendSegment(faceStr);
                break;

            case Sound:
                TIMSoundElem soundElem = (TIMSoundElem)elem;
                AudioMessage audioMessage = (AudioMessage)msg;
                audioMessage.setDuration(soundElem.getDuration());
                audioMessage.setPath(soundElem.getPath());
                audioMessage.setSoundElem(soundElem);
                break;

            case Video:
                TIMVideoElem videoElem = (TIMVideoElem)elem;
                VideoMessage videoMessage = (VideoMessage)msg;
                videoMessage.setVideoElem(videoElem);
                videoMessage.setSnapshot(videoElem.getSnapshotInfo());
                break;

            case Custom:
                TIMCustomElem customElem = (TIMCustomElem)elem;
                PayloadMessage payloadMsg = (PayloadMessage)msg;

                String strData = new String(customElem.getData(), Charset.forName(MessageParser.CHARSET_NAME));
                parseCustomAction(payloadMsg, strData);
                break;


        }
    }

    /**
     * Returns null for element types not listed. Only a non-null model gets header details.
     */
    public static Message2 createMessage(TIMMessage msg, TIMElemType elementType) {
        Message2 message = null;
        switch (elementType) {
            case Image:
                message = new ImageMessage();
                break;
            case Sound:
                message = new AudioMessage();
                break;
            case Video:
                message = new VideoMessage();
                break;
            case Custom:
                message = new PayloadMessage();
                break;
            case Face:
            case Text:
                message = new TipMessage();
                break;
        }

        if (message != null) {
            fillMessageInfo(message, msg);
        }

        return message;
    }

    /**
     * Expects JSON with an integer userAction and a string actionParam that holds nested JSON.
     * Code 1001 yields a NumericHolder with type 11, and code 1002 yields a UserName with type 12.
     * Other codes or a missing userAction leave the message unchanged. Any parse failure,
     * including a missing actionParam, is printed and swallowed.
     */
    private static void parseCustomAction(PayloadMessage payloadMsg, String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("userAction")) {
                Gson gson = new Gson();
                int callback = jsonObject.getInt("userAction");
                String param = jsonObject.getString("actionParam");

                switch (callback){
                    case 1001:
                        NumericHolder messageHolder = gson.fromJson(param, NumericHolder.class);
                        payloadMsg.setType(11);
                        payloadMsg.setPayload(messageHolder);
                        break;
                    case 1002:
                        UserName userName = gson.fromJson(param, UserName.class);
                        payloadMsg.setType(12);
                        payloadMsg.setPayload(userName);
                        break;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Falls back in order: the profile nickname, then the signed-in user's nickname for the user's
     * own messages, then the raw sender id.
     */
    private static String getSenderName(TIMMessage msg) {
        String senderName = "";
        if (msg.getSenderProfile() != null) {
            senderName = msg.getSenderProfile().getNickName();
        }

        if (senderName.equals("") && msg.isSelf()) {
            senderName = IMManager.getInstance().getSelfNickName();
        }

        if (senderName.equals("")) {
            senderName = msg.getSender();
        }

        return senderName;
    }

    /**
     * Same fallback as getSenderName without the final step, so another user's message with no
     * face URL keeps the empty string.
     */
    private static String getSenderFaceUrl(TIMMessage msg) {
        String senderUrl = "";
        if (msg.getSenderProfile() != null) {
            senderUrl = msg.getSenderProfile().getFaceUrl();
        }

        if (senderUrl.equals("") && msg.isSelf()) {
            senderUrl = IMManager.getInstance().getSelfFaceUrl();
        }

        return senderUrl;
    }

    /**
     * A gender of 0 from the profile, or no profile at all, is replaced by the signed-in user's
     * gender only for the user's own messages.
     */
    private static int getSenderGender(TIMMessage msg) {
        long gender = 0;
        if (msg.getSenderProfile() != null) {
            gender = msg.getSenderProfile().getGender().getValue();
        }

        if (gender == 0 && msg.isSelf()) {
            gender = IMManager.getInstance().getSelfGender();
        }

        return (int)gender;
    }

    private static String getSenderId(TIMMessage msg) {
        TIMUserProfile profile = msg.getSenderProfile();
        if (profile == null) return IMManager.getInstance().getSelfUserId();

        return profile.getIdentifier();
    }

    /**
     * Maps conversation kinds to 1 for C2C, 2 for Group, 3 for System, and -1 for Invalid or any
     * other value.
     */
    private static int getConversationType(TIMMessage msg) {
        switch (msg.getConversation().getType()) {
            case C2C:
                return 1;

            case Group:
                return 2;

            case System:
                return 3;

            case Invalid:
                return -1;
        }

        return -1;
    }

    private static void fillMessageInfo(Message2 message, TIMMessage msg) {
        long timestamp = msg.timestamp();
        boolean isSelf = msg.isSelf();
        String senderUrl = getSenderFaceUrl(msg);
        String senderName = getSenderName(msg);
        String senderId = getSenderId(msg);
        int senderGender = getSenderGender(msg);
        String senderSender = msg.getSender();
        String senderPeer = msg.getConversation().getPeer();
        int sequence = getConversationType(msg);

        message.setMsgId(msg.getMsgId());
        message.setMessage(msg);
        message.setSenderAvatar(senderId);
        message.setPeerId(senderSender);
        message.setSender(senderPeer);
        message.setSequence(sequence);
        message.setTimestamp(timestamp);
        message.setRemark(senderName);
        message.setExtra(senderUrl);
        message.setSelf(isSelf);
        message.setFlags(senderGender);
    }

    /**
     * Returns null for a message with no elements, or one whose first element type has no model.
     * Every element, the first included, goes through fillElement, so a text-then-face message
     * builds one TipMessage whose content joins both parts.
     */
    public static Message2 parseMessage(TIMMessage msg) {
        if (msg.getElementCount() > 0){
            Message2 message = createMessage(msg, msg.getElement(0).getType());
            if (message != null) {
                for (int index = 0; index < msg.getElementCount(); index++) {
                    fillElement(message, msg.getElement(index));
                }
            }

            return message;
        }

        return null;
    }


    /**
     * Builds an outgoing text model from the signed-in user's nickname and face URL. No SDK
     * message is attached, and the timestamp is in milliseconds.
     */
    public static TipMessage createTextMessage(String text) {
        TipMessage message = new TipMessage();
        String senderUrl = IMManager.getInstance().getSelfFaceUrl();
        String senderName = IMManager.getInstance().getSelfNickName();

        message.setTimestamp(System.currentTimeMillis());
        message.setRemark(senderName);
        message.setExtra(senderUrl);
        message.setSelf(true);
        message.appendText(text);

        return message;
    }


    public static  boolean isScrolledToBottom(RecyclerView rv) {
        // canScrollVertically(1) asks about scrolling down, so false means the list already shows
        // its last row.
        return !rv.canScrollVertically(1);
    }

    public static Bitmap loadScaledBitmap(final String path) {
        int TARGET_SIZE_DP = 198;
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        int height = bitmapOptions.outHeight;
        int width = bitmapOptions.outWidth;

        int scaleW = TARGET_SIZE_DP;
        int scaleH = TARGET_SIZE_DP;
        // The target box keeps the aspect ratio, with the longer side at 198. For example,
        // 4000x3000 gives scaleW 198 and scaleH 148.
        if (width > height) {
            scaleH = height * TARGET_SIZE_DP / width;
        } else {
            scaleW = width * TARGET_SIZE_DP / height;
        }

        int inSampleSize = 1;
        if (height > scaleH || width > scaleW) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // Doubles the sample size while both halved dimensions still exceed the box, so the
            // result is a power of two. For 4000x3000, the halves 2000 and 1500 pass at 1, 2, 4
            // and 8. At 16, 1500/16=93 is not above 148, so decoding yields about 250x187.
            while ((halfHeight / inSampleSize) > scaleH
                    && (halfWidth / inSampleSize) > scaleW) {
                inSampleSize *= 2;
            }
        }

        try {
            bitmapOptions.inSampleSize = inSampleSize;

            bitmapOptions.inJustDecodeBounds = false;

            Matrix circleMatrix = new Matrix();
            Bitmap bm = BitmapFactory.decodeFile(path, bitmapOptions);
            if (bm == null) {
                return null;
            }


            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only 90, 180 and 270 are applied. Other EXIF orientations leave the pixels as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    circleMatrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    circleMatrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    circleMatrix.postRotate(270);
                    break;
            }
            // Applies the EXIF rotation. For 90 or 270 the width and height swap, so 250x187 comes
            // back as 187x250.
            bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), circleMatrix, true);

            return bm;
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Scales by density with half-up rounding, then adds a fixed 210. For example, 100 at density
     * 2.0 gives 200 + 210 = 410.
     */
    public static int dpToPx(Context context, long heightInPx) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float logicalDensity = metrics.density;
        int extraWidth = 210;

        return (int) (heightInPx * logicalDensity + 0.5f) + extraWidth;
    }


    public static void updateLocale(Context context){
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();

        // API 24 and later expose a LocaleList, whose first entry is the primary locale. Older
        // releases have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocale(context.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        } else {
            conf.setLocale(context.getApplicationContext().getResources().getConfiguration().locale);
        }


        res.updateConfiguration(conf, dm);
    }


    /**
     * Text that StringUtils.isNotEmpty rejects is returned as is. Longer text is cut so the result
     * is exactly length characters, counting the three dots. For example, a 12-character string
     * with length 10 keeps 7 characters plus "...".
     */
    public static String ellipsize(String text, int length) {
        if (StringUtils.isNotEmpty(text)) {
            if (text.length() <= length)
                return text;

            return text.substring(0, length - 3) + "...";
        }

        return text;
    }

    /**
     * Appends the number to the prefix, so 3 looks up the drawable named im_craps3. getIdentifier
     * returns 0 when no such drawable exists.
     */
    public static int getCrapsResId(Context context, int number) {
        String resId = crapsResPrefix + number;
        return context.getResources().getIdentifier(resId, "drawable", context.getPackageName());
    }

    public static void loadCrapsAnimation(Context context, final AnimationCallback callback) {
        // After the first successful parse, the cached entity is delivered at once on the calling
        // thread.
        if (crapsCache != null) {
            callback.onAnimation(crapsCache);
            return;
        }

        synchronized (MessageParser.class) {
            SVGAParser parser = new SVGAParser(context);
            parser.parse("craps.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    crapsCache = videoItem;
                    callback.onAnimation(videoItem);
                }

                // On a parse error the callback is never invoked and nothing is cached, so the
                // next call tries again.
                @Override
                public void onError() {

                }
            });
        }

    }
}
