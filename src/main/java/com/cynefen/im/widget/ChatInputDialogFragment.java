/*
 * Provides the chat input layer as a full-screen, transparent dialog: a text box with emoji
 * insertion, a send button, and a panel with camera and gallery buttons. On send, the text is
 * checked against a blocked-word list and a length limit, then split into text and face elements
 * of one TIMMessage that goes to the ChatActions callback. Camera and gallery results come back
 * through onActivityResult and are size-checked before the image path is handed to the same
 * callback. onStart registers keyboard and panel listeners that report the input area's height to
 * an optional InputHeightListener, and onDestroyView reports 0 when the view goes away.
 */
package com.cynefen.im.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.cynefen.im.R;
import com.cynefen.im.adapter.EmotionPagerAdapter;
import com.cynefen.im.model.Emoticon;
import com.cynefen.im.callback.ChatActions;
import com.cynefen.im.callback.ItemCallback;
import com.cynefen.im.helper.DirtyWordsDbHelper;
import com.cynefen.im.helper.EmojiHelper;
import com.cynefen.im.helper.FaceUtil;
import com.cynefen.im.helper.FileUtils;
import com.cynefen.im.helper.MessageParser;
import com.cynefen.utils.StringUtils;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Callers must set the ChatActions callback before the user can press send or the camera button,
 * because onClick, sendImage and the gallery branch call it without a null check.
 */
public class ChatInputDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Request codes are passed to inputCallback and matched again in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    private static final int REQUEST_CODE_PHOTO  = 100;
    private static final int REQUEST_CODE_IMAGE  = 200;

    /**
     * Fixed tag so that showDialog always adds this fragment under the same name.
     */
    private final String        dialogTag   = "input_tag";

    private View                rootView;
    private View                inputMenuLayout;        // 输入菜单
    private EmoticonsEditText   editInput;              // 输入框
    private View                emotionButton;          // 表情菜单按钮
    private View                addButton;              // 加号菜单按钮
    private View                sendButton;             // 发送按钮
    private KPSwitchPanelLinearLayout panelRoot;
    private View                morePanel;
    private View                emoticonPanel;
    private View                imageButton;            // 相册按钮
    private View                photoButton;            // 拍照按钮
    private ViewPager           emotionPager;

    private ChatActions         inputCallback;          // 菜单回调
    private InputHeightListener heightListener;
    private List<String>        dirtyWords;             // 屏蔽词汇库
    private List<Emoticon>      emoticons;              // 表情库
    /**
     * Set when the camera button is pressed and read back in onActivityResult, since a camera
     * result carries only the result code and the file location must be remembered here.
     */
    private Uri                 photoUri;

    /**
     * Last height sent to heightListener; repeat values are not reported again.
     */
    private int                 lastPanelHeight;
    /**
     * Limit compared with computeInputLength, where each recognized emoji tag counts as 3
     * characters.
     */
    private int                 maxInputLength = 500;

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes; sendImage rejects larger files.
     */
    private final long MAX_FILE_SIZE = 1024 * 1024 * 10;
    /**
     * One code serves both the camera and the storage permission requests.
     */
    private final int PERMISSION_REQUEST_CODE = 123;

    /**
     * Starting at -1 rather than 0 means the first height the panel listener computes, even 0,
     * differs and is reported.
     */
    public ChatInputDialogFragment() {
        lastPanelHeight = -1;
    }

    @Override
    public void onAttach(Context context) {
        MessageParser.updateLocale(context);
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Window features must be requested before the dialog gets its content, which the
        // superclass call sets, so this line has to come first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Any touch that reaches the decor view runs the library call on editInput and closes
            // the dialog; returning false leaves the event unconsumed.
            window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    cn.dreamtobe.kpswitch.b.c_2.b(editInput);
                    getDialog().dismiss();

                    return false;
                }
            });
        }

        // With cancelling turned off, the back key is handled by the key listener below, which
        // dismisses instead of cancelling.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Acts only on the first key-up of the back key, so one press dismisses once and
                // auto-repeats are ignored.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    getDialog().dismiss();
                }
                return false;
            }
        });
    }

    // onCreate -> onCreateView
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The null checks keep the blocked-word list and emoticon list from being loaded again if
        // this instance already holds them.
        super.onCreate(savedInstanceState);

        if (dirtyWords == null) {
            DirtyWordsDbHelper helper = new DirtyWordsDbHelper(getContext());
            dirtyWords = helper.loadDirtyWords();
        }

        if (emoticons == null) {
            // Emoticons take the iteration order of FaceUtil.faces values, which sets their order
            // in the pager.
            Collection<Emoticon> collection = FaceUtil.faces.values();
            emoticons = new ArrayList<>(collection);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_input_layout, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        inputMenuLayout = rootView.findViewById(R.id.input_menu_layout);
        editInput = (EmoticonsEditText) rootView.findViewById(R.id.edit_input);
        emotionButton = rootView.findViewById(R.id.btn_emotion);
        addButton = rootView.findViewById(R.id.btn_add);
        sendButton = rootView.findViewById(R.id.btn_send);
        panelRoot = (KPSwitchPanelLinearLayout) rootView.findViewById(R.id.panel_root);
        morePanel = rootView.findViewById(R.id.more_panel);
        emoticonPanel = rootView.findViewById(R.id.emoticon_panel);
        imageButton = rootView.findViewById(R.id.btn_image);
        photoButton = rootView.findViewById(R.id.btn_photo);
        emotionPager = (ViewPager) rootView.findViewById(R.id.emotion_vp);

        sendButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);

        editInput.setEmojiHelper(new EmojiHelper());
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the plus button for the send button; clearing the text
                // swaps them back.
                if (s != null && s.length() > 0) {
                    addButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initEmoticonPager();
    }

    private void initEmoticonPager() {
        EmotionPagerAdapter adapter = new EmotionPagerAdapter(getContext(), emoticons);
        emotionPager.setAdapter(adapter);
        // Setting the offscreen limit to the page count keeps every emoticon page alive instead of
        // rebuilding pages on swipe.
        emotionPager.setOffscreenPageLimit(adapter.getCount());
        adapter.setListener(new ItemCallback() {
            @Override
            public void onItem(Emoticon item) {
                // A tapped emoticon inserts its text form at the cursor; the EmojiHelper set on
                // the input is what turns that text into a picture.
                int cursor = editInput.getSelectionStart();
                editInput.getText().insert(cursor, item.getText());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_send) {
            Editable editable = editInput.getText();
            // Send runs three checks in order: non-empty, no blocked word, within maxInputLength.
            // It stops with a toast at the first failure.
            if (StringUtils.isNotEmpty(editable.toString())) {
                if (containsDirtyWord(editable.toString())) {
                    Toast.makeText(getContext(), R.string.im_input_not_dirty, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (maxInputLength < computeInputLength()) {
                    Toast.makeText(getContext(), getString(R.string.im_chat_input_too_length, String.valueOf(maxInputLength)), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The message and the raw text both go to the callback, and only then is the box
                // cleared, which also brings the plus button back.
                TIMMessage message = buildMessage(editable);
                inputCallback.onMessageResult(message, editable.toString());
                editInput.setText(null);
            } else {
                Toast.makeText(getContext(), getString(R.string.im_input_not_empty), Toast.LENGTH_SHORT).show();
            }
        }

        // 拍照
        if (id == R.id.btn_photo && checkCameraPermission(ChatInputDialogFragment.this)) {
            // A camera tap when permission is missing only starts the request, and the user must
            // tap again. If FileUtils cannot create a file, nothing happens.
            File file = FileUtils.createFile(FileUtils.FileType.IMG);
            if (file != null) {
                photoUri = Uri.fromFile(file);
                inputCallback.openUri(photoUri, REQUEST_CODE_PHOTO);
            }
        }

          // 打开图库
          if (id == R.id.btn_image && checkStoragePermission(ChatInputDialogFragment.this)) {
              // Gallery picking is handed to the callback through setMode with the image request
              // code, and that code is matched in onActivityResult.
              inputCallback.setMode(REQUEST_CODE_IMAGE);
          }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera results use the remembered photoUri; gallery results resolve the returned Uri to
        // a file path through FileUtils.
        if (requestCode == REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoUri != null)
                    sendImage(photoUri.getPath());
            }
        } else if (requestCode == REQUEST_CODE_IMAGE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String path = FileUtils.getPathFromUri(getContext(), data.getData());
                sendImage(path);
            }
        }
    }

    private void sendImage(String path) {
        if (StringUtils.isEmpty(path)) {
            Toast.makeText(getContext(), R.string.chat_file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(path);
        if (file.exists()) {
            // With inJustDecodeBounds set, decodeFile reads only the image size into options
            // without loading pixels, and outWidth stays at or below 0 when the file cannot be
            // decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The missing-file toast is shown only when the file is empty and also cannot be
            // decoded; otherwise the size is checked against MAX_FILE_SIZE, and files within it go
            // to onImageResult.
            if (file.length() == 0 && options.outWidth <= 0) {
                Toast.makeText(getContext(), R.string.chat_file_not_exist, Toast.LENGTH_SHORT).show();
            } else if (file.length() > MAX_FILE_SIZE) {
                Toast.makeText(getContext(), R.string.chat_file_too_large, Toast.LENGTH_SHORT).show();
            } else {
                inputCallback.onImageResult(path, false);
            }
        } else {
            Toast.makeText(getContext(), R.string.chat_file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 包含屏蔽字符时返回 true
     *
     * @param content 待检验字符
     * @return true  包含屏蔽字符
     */
    private boolean containsDirtyWord(String content) {
        // The match ignores case and looks for substrings, so a blocked word found inside a longer
        // word also blocks the send. Empty entries are skipped because every string contains the
        // empty string.
        for (String dirtyWord : dirtyWords) {
            if (StringUtils.isEmpty(dirtyWord)) {
                continue;
            }

            if (content.toLowerCase().contains(dirtyWord.toLowerCase())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 计算[emoji]与正常字符的总长度
     */
    private int computeInputLength() {
        // Starts from the raw character count and, for each emoji tag that is a FaceUtil key,
        // removes the tag's length and adds 3. For example, 2 letters plus one recognized
        // 7-character tag give 9 - 7 + 3 = 5. Tags that are not keys count at full length.
        Editable editable = editInput.getText();
        int initLen = editable.length();

        Matcher matcher = EmojiHelper.matchEmojiTags(editable);
        while (matcher.find()) {
            String group = matcher.group();
            // 只统计存在的表情
             if (FaceUtil.faces.containsKey(group)) {
                 int len = group.length(); //[emoji]为统计字符数
                 initLen -= len;
                 initLen += 3;
             }
        }
        return initLen;
    }

    /**
     * 构建消息体
     *
     * @param editable 编辑框内容
     * @return TIM消息体
     */
    private TIMMessage buildMessage(Editable editable) {
        // Walks the ImageSpans from left to right. Text between spans becomes TIMTextElem, and a
        // span whose text is a FaceUtil key becomes a TIMFaceElem carrying the face index and its
        // UTF-8 text. For example, "ab" + face + "c" gives text, face, text.
        int textLength = editable.length();
        // 表情转换 | [emoji]
        ImageSpan[] spans = editable.getSpans(0, textLength, ImageSpan.class);

        TIMMessage message = new TIMMessage();
        List<ImageSpan> imageSpans = sortSpans(editable, spans);
        int lastIndex = 0;

        for (ImageSpan span : imageSpans) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);

            // A text element is made only for a non-empty gap, so two faces next to each other
            // produce no empty text element.
            if (lastIndex < start) {
                TIMTextElem textElem = new TIMTextElem();
                CharSequence seq = editable.subSequence(lastIndex, start);

                textElem.setText(seq.toString());
                message.addElement(textElem);
            }

            // 表情 | [emoji]
            CharSequence seq = editable.subSequence(start, end);
            String symbol = seq.toString(); // [emoji]
            // A span whose text is not a face key adds no element, but lastIndex still moves past
            // it, so its characters appear in neither element kind.
            if (FaceUtil.faces.containsKey(symbol)) {
                TIMFaceElem faceElem = new TIMFaceElem();
                Emoticon item = FaceUtil.faces.get(symbol);

                faceElem.setIndex(item.getIndex());
                faceElem.setData(item.getText().getBytes(Charset.forName("UTF-8")));

                message.addElement(faceElem);
            }

            lastIndex = end;
        }

        // Adds any text after the last span. With no spans at all, the whole input becomes a
        // single text element.
        if (lastIndex < editable.length()) {
            TIMTextElem textElem = new TIMTextElem();
            CharSequence seq = editable.subSequence(lastIndex, editable.length());

            textElem.setText(seq.toString());
            message.addElement(textElem);
        }

        return message;
    }

    /**
     * 排序表情(从左至右)
     *
     * @param editable 编辑框内容
     * @param spans    表情数组
     * @return 有序表情队列
     */
    private List<ImageSpan> sortSpans(final Editable editable, ImageSpan[] spans) {
        // The list is backed by the spans array, so sorting reorders that array in place.
        // Subtracting start offsets cannot overflow because span offsets are non-negative.
        List<ImageSpan> imageSpans = Arrays.asList(spans);

        Collections.sort(imageSpans, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan o1, ImageSpan o2) {
                // 对 ImageSpan 根据 Span 的位置进行排序
                return compareSpans(o1, o2);
            }

            public int compareSpans(ImageSpan span, ImageSpan span2) {
                return editable.getSpanStart(span) - editable.getSpanStart(span2);
            }
        });

        return imageSpans;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener closes the dialog when it reports not visible while panelRoot is GONE, and
        // reports height 0 in that case. Otherwise the height is the library value plus the input
        // menu's height.
        cn.dreamtobe.kpswitch.b.c_2.a(getDialog().getWindow(), panelRoot, new cn.dreamtobe.kpswitch.b.c_2.b_2() {
            @Override
            public void a(boolean visible) {
                int panelHeight = 0;
                if (!visible && panelRoot.getVisibility() == View.GONE) {
                    dismiss();
                } else {
                    panelHeight = cn.dreamtobe.kpswitch.b.c_2.a(getContext()) + inputMenuLayout.getHeight();
                }
                //   发起回调
                if (heightListener != null && lastPanelHeight != panelHeight) {
                    // The listener hears only real changes, and lastPanelHeight is updated even
                    // when no listener is set.
                    heightListener.onHeightChanged(panelHeight);
                }
                lastPanelHeight = panelHeight;
            }
        });

        // Focus leaves editInput while the library reports showing and comes back otherwise.
        // emoticonPanel is passed with emotionButton, and morePanel with addButton, as pairs.
        cn.dreamtobe.kpswitch.b.a_2.a(getDialog().getWindow(), panelRoot, editInput, new cn.dreamtobe.kpswitch.b.a_2.b_2() {
            @Override
            public void a(boolean showing) {
                if (showing) {
                    editInput.clearFocus();
                } else {
                    editInput.requestFocus();
                }
            }
        }, new cn.dreamtobe.kpswitch.b.a_2.a_3(emoticonPanel, emotionButton),
            new cn.dreamtobe.kpswitch.b.a_2.a_3(morePanel, addButton));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Reports height 0 when the view is torn down, so the host can restore its layout, and
        // sets lastPanelHeight to match.
        if (heightListener != null) {
            lastPanelHeight = 0;
            heightListener.onHeightChanged(lastPanelHeight);
        }
    }

    public void showDialog(FragmentManager manager) {
        // Running pending transactions first makes isAdded see an earlier show that is still
        // queued, so quick repeated calls do not add the fragment twice.
        manager.executePendingTransactions();

        if (!isAdded()) {
            show(manager, dialogTag);
        }
    }

    public void setInputCallback(ChatActions callback) {
        this.inputCallback = callback;
    }

    public void setHeightListener(InputHeightListener listener) {
        heightListener = listener;
    }

    /**
     * Returns true without asking on API levels below 23 or with no context. Otherwise, when
     * permission is missing, it starts the request and returns false; the storage check below
     * follows the same pattern.
     */
    private boolean checkCameraPermission(Fragment fragment) {
        Context context = fragment.getContext();
        if (context != null && isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    private boolean checkStoragePermission(Fragment fragment) {
        Context context = fragment.getContext();
        if (context != null && isMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return false;
            }
        }

        return true;
    }

    /**
     * API 23 is where runtime permission requests start, so below it the checks above always pass.
     */
    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Receives the input area height from the onStart listener, and 0 when the view is destroyed.
     */
    public interface InputHeightListener {
        void onHeightChanged(int height);
    }
}
