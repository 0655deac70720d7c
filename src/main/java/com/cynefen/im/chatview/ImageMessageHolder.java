/*
 * Shows a picture message and its send state. bind stores the message and loads avatar and remark.
 * It then chooses the picture source by send state: a local file while sending or after a failure,
 * or a cached or downloaded thumbnail once sent; it also wires the picture click to open the image
 * browser. showImage decodes the file at the cache path for a uuid, the same path the download
 * writes to, so cache check, download and display agree. Finally updateSendState sets the progress
 * and fail icons.
 */
package com.cynefen.im.chatview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynefen.im.R;
import com.cynefen.im.model.ImageMessage;
import com.cynefen.im.callback.ResendListener;
import com.cynefen.im.callback.MessageConsumer;
import com.cynefen.im.helper.FileUtils;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.im.ui.IMImageBrowseActivity;
import com.cynefen.utils.image.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;

public class ImageMessageHolder extends BaseMessageViewHolder {

    private ImageView avatarIv;
    private View nicknameLayout;
    private TextView nicknameTv;
    private ImageView sexIv;
    private ImageView pictureIv;
    private ProgressBar sendingPb;
    private ImageView sendFailIv;

    public ImageMessageHolder(View itemView) {
        this(itemView, false);
    }

    /**
     * Full rows hide the nickname block and never show it again; compact rows keep it.
     */
    public ImageMessageHolder(View itemView, boolean compact) {
        super(itemView, compact);
        avatarIv = (ImageView) itemView.findViewById(R.id.chat_avatar_iv);
        nicknameLayout = itemView.findViewById(R.id.chat_nickname_sex_layout);
        nicknameTv = (TextView) itemView.findViewById(R.id.chat_nickname_tv);
        sexIv = (ImageView) itemView.findViewById(R.id.chat_sex_iv);
        pictureIv = (ImageView) itemView.findViewById(R.id.chat_picture_biv);
        sendingPb = (ProgressBar) itemView.findViewById(R.id.chat_sending_iv);
        sendFailIv = (ImageView) itemView.findViewById(R.id.chat_sendfail_iv);
        if (!compact) {
            nicknameLayout.setVisibility(View.GONE);
        }
    }

    public void bind(ImageMessage message) {
        super.bindMessage(message);

        ImageLoader.loadWithCacheStrategy(avatarIv.getContext(), message.getExtra(), avatarIv,
                R.drawable.icon_default_head, R.drawable.icon_default_head);
        nicknameTv.setText(MessageParser.ellipsize(message.getRemark(), 18));

        // 1 发送中, 2 发送成功, 3 发送失败
        switch (message.getSendState()) {
            // States 1 and 3 use the element's local path both for a scaled bitmap and for the
            // browser; with no image element the picture and its click handler stay as the row
            // last had them.
            case 1:
            case 3:
                TIMImageElem imageElem = message.getImageElem();
                if (null != imageElem) {
                    pictureIv.setImageBitmap(MessageParser.loadScaledBitmap(imageElem.getPath()));
                    setImageClickListener(imageElem.getPath());
                }

                break;
            case 2:
                // Every image in the list is checked: a thumb sets the picture, and a large image
                // sets the click target to its URL, so here the browser gets a URL rather than a
                // file path.
                for (final TIMImage image : message.getImages()) {
                    if (image.getType() == TIMImageType.Thumb) {
                        final String uuid = image.getUuid();
                        if (FileUtils.isFileCached(pictureIv.getContext(), uuid)) {
                            showImage(uuid);
                        } else {
                            // A download error is ignored and the picture stays as it was. On
                            // success the file written at the same cache path is decoded if the
                            // row still shows this message.
                            final ImageMessage boundMessage = message;
                            image.getImage(FileUtils.getFilePath(pictureIv.getContext(), uuid), new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                }

                                @Override
                                public void onSuccess() {
                                    if (boundMessage == ImageMessageHolder.this.message) {
                                        showImage(uuid);
                                    }
                                }
                            });
                        }
                    }

                    if (image.getType() == TIMImageType.Large) {
                        setImageClickListener(image.getUrl());
                    }
                }

                break;
            default:
                break;
        }

        // Send indicators refresh after the picture is chosen, in both modes.
        updateSendState();
    }

    @Override
    public void updateSendState() {
        // Compact rows treat every state except 3 as not failed: the fail icon hides and the
        // progress bar shows only for 1, so state 2 or an unknown value clears both.
        if (compact) {
            if (message.getSendState() == 3) {
                sendingPb.setVisibility(View.GONE);
                sendFailIv.setVisibility(View.VISIBLE);
            } else {
                sendFailIv.setVisibility(View.GONE);
                sendingPb.setVisibility(message.getSendState() == 1 ? View.VISIBLE : View.GONE);
            }
        } else {
            // Full rows map 1, 2 and 3 explicitly and leave the icons unchanged for any other
            // value.
            switch (message.getSendState()) {
                case 1:
                    sendFailIv.setVisibility(View.GONE);
                    sendingPb.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    sendingPb.setVisibility(View.GONE);
                    sendFailIv.setVisibility(View.GONE);
                    break;
                case 3:
                    sendingPb.setVisibility(View.GONE);
                    sendFailIv.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A file that BitmapFactory can't decode gives null, which clears the picture.
     */
    private void showImage(String hash) {
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getFilePath(pictureIv.getContext(), hash));
        pictureIv.setImageBitmap(bitmap);
    }

    /**
     * The value is passed on unchanged as the path extra, whether it is a local path or a URL; a
     * later call replaces the previous listener.
     */
    private void setImageClickListener(final String hash) {
        pictureIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), IMImageBrowseActivity.class);
                intent.putExtra("path", hash);
                v.getContext().startActivity(intent);
            }
        });
    }

    /**
     * The icons refresh right after onResend, and only when a listener was given.
     */
    public void setOnResendListener(final ResendListener listener) {
        sendFailIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResend(message);
                    updateSendState();
                }
            }
        });
    }

    /**
     * Avatar and nickname clicks hand over the message bound at click time.
     */
    public void setOnItemClickListener(final MessageConsumer listener) {
        avatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accept(message);
                }
            }
        });
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.accept(message);
                }
            }
        });
    }
}
