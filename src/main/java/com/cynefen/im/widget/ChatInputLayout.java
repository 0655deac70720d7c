/*
 * A chat input bar view that takes typed text with inline emoticons, hold-to-talk voice, camera
 * photos, gallery images or recorded video, and hands each result to a ChatActions listener. One
 * currentMode value decides whether the keyboard, voice panel, "more" panel or emoticon panel is
 * showing. switchMode always undoes the old mode through exitCurrentMode before it sets up the new
 * one. The host activity should call setupKeyboard or setupKeyboardSwitch, set both listeners
 * before user input arrives, and forward its onActivityResult here so media results are checked
 * and passed on. On send, text is screened against a sensitive-word list loaded at construction,
 * length-checked, then split into the text and face elements of a TIMMessage.
 */
package com.cynefen.im.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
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
import com.cynefen.im.helper.VoiceRecorder;
import com.cynefen.im.ui.IMImagePreviewActivity;
import com.cynefen.im.ui.TCVideoRecordActivity;
import com.cynefen.utils.StringUtils;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

/**
 * A single onClick handles every button, telling them apart by view id.
 */
public class ChatInputLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "ChatInput";

    /**
     * The photo, image, preview and video codes are matched in onActivityResult; REQUEST_PHOTO is
     * also passed as the request code by every permission check below.
     */
    private static final int REQUEST_PHOTO = 100;
    private static final int REQUEST_IMAGE = 200;
    private static final int REQUEST_SPARE = 300;
    private static final int REQUEST_PREVIEW = 400;
    private static final int REQUEST_VIDEO = 500;

    private VoiceGestureListener voiceGestureListener;
    private ChatActions imListener;
    private LinearLayout textPanel;
    private ImageView addButton;
    private ImageView voiceButton;
    private ImageView sendButton;
    private ImageView keyboardButton;
    private TextView voicePanel;
    private EmoticonsEditText inputEditText;
    private ImageView emotionButton;
    private LinearLayout morePanel;
    private LinearLayout emoticonPanel;
    private ViewPager emoticonPager;
    private LinearLayout photoButton;
    private LinearLayout imageButton;
    private LinearLayout videoButton;
    private KPSwitchPanelLinearLayout panelRoot;
    /**
     * Starts as NONE so that the first switchMode call to any real mode is never skipped by the
     * same-mode early return.
     */
    private InputMode currentMode = InputMode.NONE;
    /**
     * Holds the camera's target file between the tap in onClick and the REQUEST_PHOTO result,
     * because that result is read from this URI rather than from the returned intent.
     */
    private Uri photoUri;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; an image file longer than this is rejected with a
     * toast.
     */
    private final long maxFileBytes = 10 * 1024 * 1024;
    private final int liveInputLimit = 100;
    /**
     * The cap applied at send time to getInputLength, not to the raw character count; setLiveInput
     * switches it between 100 and 500.
     */
    private int inputLimit = 500;
    private VoiceRecorder voiceRecorder;
    /**
     * Reset on ACTION_DOWN, flipped by ACTION_MOVE as the finger enters or leaves the cancel zone,
     * and read on ACTION_UP to decide whether to send.
     */
    private boolean isCancelling;
    private Context context;
    /**
     * Loaded once in the constructor and scanned by isSensitive on every send.
     */
    private List<String> sensitiveWords;
    /**
     * Mirrors whether the edit text is non-empty and drives the swap between the add and send
     * buttons.
     */
    private boolean hasText;
    private boolean voiceEnabled;

    /**
     * Order matters: bindViews uses findViewById, so it must follow the inflate, and initEmoticons
     * needs emoticonPager, which bindViews assigns.
     */
    public ChatInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        voiceRecorder = new VoiceRecorder(context);
        DirtyWordsDbHelper dirtyWordsDbHelper = new DirtyWordsDbHelper(context);
        sensitiveWords = dirtyWordsDbHelper.loadDirtyWords();

        LayoutInflater.from(context).inflate(R.layout.chat_input_layout, this);
        bindViews();
        initEmoticons();
    }

    private void bindViews() {
        textPanel = (LinearLayout) findViewById(R.id.text_panel);
        addButton = (ImageView) findViewById(R.id.btn_add);
        sendButton = (ImageView) findViewById(R.id.btn_send);
        voiceButton = (ImageView) findViewById(R.id.btn_voice);
        emotionButton = (ImageView) findViewById(R.id.btn_emotion);
        morePanel = (LinearLayout) findViewById(R.id.more_panel);
        emoticonPanel = (LinearLayout) findViewById(R.id.emoticon_panel);
        emoticonPager = (ViewPager) findViewById(R.id.emotion_vp);
        panelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        inputEditText = (EmoticonsEditText) findViewById(R.id.input);
        photoButton = (LinearLayout) findViewById(R.id.btn_photo);
        imageButton = (LinearLayout) findViewById(R.id.btn_image);
        videoButton = (LinearLayout) findViewById(R.id.btn_video);
        keyboardButton = (ImageView) findViewById(R.id.btn_keyboard);
        voicePanel = (TextView) findViewById(R.id.voice_panel);

        // 设置点击监听
        voiceButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        inputEditText.setEmojiHelper(new EmojiHelper());
        // Taken from the text present before the watcher is attached; updateSendButton is not
        // called here, so button visibility stays as the layout sets it until the first text
        // change.
        hasText = inputEditText.getText().length() != 0;
        // Focusing the edit text moves to TEXT mode, which closes whichever panel or voice view
        // was open.
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    switchMode(InputMode.TEXT);
                }
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Becomes false after a send, because setText(null) empties the field, so the add
                // button comes back.
                hasText = (s != null && s.length() > 0);
                updateSendButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Returning true consumes the touch, so the panel keeps receiving MOVE and UP events after
        // the initial DOWN.
        voicePanel.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onVoiceTouch(v, event);
                return true;
            }
        });
    }

    public KPSwitchPanelLinearLayout getPanelRoot() {
        return panelRoot;
    }

    /**
     * 创建的活动页面调用这个设置底部panel布局的点击事件
     */
    public void setupKeyboardSwitch(Activity activity, KeyboardUtil.OnKeyboardShowingListener callback) {
        // attach ties panelRoot's height to the soft keyboard; the conflict util pairs morePanel
        // with addButton and emoticonPanel with emotionButton, and its callback sets the edit
        // text's focus according to the flag the library passes.
        KeyboardUtil.attach(activity, panelRoot, callback);
        KPSwitchConflictUtil.attach(panelRoot, inputEditText, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToTextInput) {
                if (switchToTextInput) {
                    inputEditText.clearFocus();
                } else {
                    inputEditText.requestFocus();
                }
            }
        }, new KPSwitchConflictUtil.SubPanelAndTrigger(morePanel, addButton),
                new KPSwitchConflictUtil.SubPanelAndTrigger(emoticonPanel, emotionButton));
    }

    /**
     * 创建的活动页面调用这个设置底部panel布局的点击事件
     */
    public void setupKeyboard(Activity activity) {
        // Same setup with no keyboard-showing callback.
        setupKeyboardSwitch(activity, null);
    }

    // 公开API：显示聊天
    public void showTextInput() {
        // The mode is forced to NONE after leaving it, so the switch to TEXT still runs when the
        // bar was already in TEXT mode instead of hitting switchMode's early return.
        exitCurrentMode();
        currentMode = InputMode.NONE;
        setInputMode(InputMode.TEXT);
        setVisibility(VISIBLE);
    }

    // 公开API：隐藏输入面板
    public void hideInputPanels() {
        // Hides both sub-panels and the keyboard, then the whole bar; clearing the mode lets the
        // next switchMode to any mode proceed.
        currentMode = InputMode.NONE;
        KPSwitchConflictUtil.hidePanelAndKeyboard(emoticonPanel);
        KPSwitchConflictUtil.hidePanelAndKeyboard(morePanel);
        setVisibility(GONE);
    }

    // 公开API：切换直播聊天模式
    public void setLiveInput(boolean isLiveInput) {
        // Live mode caps input at 100 and hides the voice and video buttons; the other branch
        // restores the 500 cap and both buttons.
        if (isLiveInput) {
            inputLimit = liveInputLimit;
            voiceButton.setVisibility(GONE);
            videoButton.setVisibility(GONE);
        } else {
            inputLimit = 500;
            voiceButton.setVisibility(VISIBLE);
            videoButton.setVisibility(VISIBLE);
        }
    }

    // 初始化表情布局
    private void initEmoticons() {
        // Pages follow the iteration order of FaceUtil.faces values; an offscreen limit equal to
        // the page count keeps every page alive instead of rebuilding pages on swipe.
        List<Emoticon> emoticonList = new ArrayList<>(FaceUtil.faces.values());
        EmotionPagerAdapter adapter = new EmotionPagerAdapter(getContext(), emoticonList);
        emoticonPager.setAdapter(adapter);
        emoticonPager.setOffscreenPageLimit(adapter.getCount());
        adapter.setListener(new ItemCallback() {
            @Override
            public void onItem(Emoticon item) {
                // A tapped emoticon's text tag is inserted at the cursor position, so it lands
                // mid-text when the cursor is not at the end.
                int index = inputEditText.getSelectionStart();
                Editable mEditable = inputEditText.getText();
                mEditable.insert(index, item.getText());
            }
        });
    }

    // 将Editable转换为TIMMessage
    private TIMMessage buildMessage(Editable editable) {
        // Walks the image spans in start order, turning each gap before a span into a text element
        // and each span into a face element. Example: text of length 8 with one known face span
        // over 2..5 gives text 0..2, face, text 5..8. A span whose text is not a key in
        // FaceUtil.faces adds no element, and nextIndex still moves past it.
        int nextIndex = 0;
        ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
        List<ImageSpan> spanList = sortSpansByStart(editable, spans);

        TIMMessage message = new TIMMessage();
        for (ImageSpan span : spanList) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (nextIndex < start) {
                TIMTextElem elem = new TIMTextElem();
                elem.setText(editable.subSequence(nextIndex, start).toString());
                message.addElement(elem);
            }
            String emotionEmoji = editable.subSequence(start, end).toString();
            if (FaceUtil.faces.containsKey(emotionEmoji)) {
                TIMFaceElem elem = new TIMFaceElem();
                Emoticon emoticon = FaceUtil.faces.get(emotionEmoji);
                elem.setIndex(emoticon.getIndex());
                // The face element carries the emoticon's index plus its text tag encoded as UTF-8
                // bytes.
                elem.setData(emoticon.getText().getBytes(Charset.forName("UTF-8")));
                message.addElement(elem);
            }
            nextIndex = end;
        }

        // Handles trailing text after the last span, or the whole text when there are no spans.
        if (nextIndex < editable.length()) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(editable.subSequence(nextIndex, editable.length()).toString());
            message.addElement(elem);
        }

        return message;
    }

    // 排序表情
    private List<ImageSpan> sortSpansByStart(final Editable s, ImageSpan[] spans) {
        // Arrays.asList is backed by the spans array, so the sort reorders that array in place.
        // The subtraction cannot overflow because both values are offsets within the text.
        List<ImageSpan> spanList = Arrays.<ImageSpan>asList(spans);
        Collections.sort(spanList, new Comparator<ImageSpan>() {
            @Override
            public int compare(ImageSpan lhs, ImageSpan rhs) {
                int first = s.getSpanStart(lhs);
                int second = s.getSpanStart(rhs);
                return first - second;
            }
        });
        return spanList;
    }

    // 切换模式
    private void switchMode(InputMode newMode) {
        // Makes repeated taps on the button of the current mode no-ops.
        if (newMode == currentMode) {
            return;
        }

        exitCurrentMode();

        // Set before requestFocus below: the focus listener then calls switchMode(TEXT), finds
        // TEXT already current and returns, instead of re-entering the switch.
        currentMode = newMode;
        switch (newMode) {
            case TEXT:
                // The keyboard is shown only if the edit text actually took focus.
                if (inputEditText.requestFocus()) {
                    KeyboardUtil.showKeyboard(inputEditText);
                }
                break;
            case VOICE:
                // Voice mode replaces the text row with the hold-to-talk panel, swaps the voice
                // button for the keyboard button and collapses panelRoot.
                voicePanel.setVisibility(VISIBLE);
                textPanel.setVisibility(GONE);
                voiceButton.setVisibility(GONE);
                keyboardButton.setVisibility(VISIBLE);
                panelRoot.setVisibility(GONE);
                break;
            case MORE:
                KPSwitchConflictUtil.showPanel(morePanel);
                break;
            case EMOTICON:
                KPSwitchConflictUtil.showPanel(emoticonPanel);
                break;
            default:
                break;
        }
    }

    // 离开模式
    private void exitCurrentMode() {
        // NONE and VIDEO have no case, so leaving them changes nothing on screen.
        switch (currentMode) {
            case MORE:
                KPSwitchConflictUtil.hidePanelAndKeyboard(morePanel);
                break;
            case TEXT:
                KeyboardUtil.hideKeyboard(inputEditText);
                inputEditText.clearFocus();
                break;
            case VOICE:
                voicePanel.setVisibility(GONE);
                textPanel.setVisibility(VISIBLE);
                voiceButton.setVisibility(VISIBLE);
                keyboardButton.setVisibility(GONE);
                break;
            case EMOTICON:
                KPSwitchConflictUtil.hidePanelAndKeyboard(emoticonPanel);
                break;
        }
    }

    // 语音输入事件
    private void onVoiceTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Requires voiceGestureListener to be set; the listener is told before recording
            // starts.
            case MotionEvent.ACTION_DOWN:
                isCancelling = false;
                voicePanel.setText(getResources().getString(R.string.chat_release_send));
                voicePanel.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_voice_pressed));
                voicePanel.setTextColor(ContextCompat.getColor(context, R.color.im_color_333333));
                voiceGestureListener.onRecordStart();
                voiceRecorder.startRecording();
                break;
            // Falls through into the ACTION_UP handling on purpose: the panel is reset and
            // recording stopped, but with isCancelling set nothing is sent.
            case MotionEvent.ACTION_CANCEL:
                isCancelling = true;
            case MotionEvent.ACTION_UP:
                voicePanel.setText(getResources().getString(R.string.chat_press_talk));
                voicePanel.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_voice_normal));
                voicePanel.setTextColor(ContextCompat.getColor(context, R.color.im_color_c6c6c6));
                voiceGestureListener.onRecordStop();

                voiceRecorder.stopRecording();
                // isCancelling holds the state left by the last ACTION_MOVE, or true after
                // ACTION_CANCEL.
                if (!isCancelling) {
                    // Only durations from 1 through 60, in the recorder's own units, reach
                    // onVoiceSent; shorter or longer recordings get a toast instead.
                    if (voiceRecorder.getDuration() < 1) {
                        Toast.makeText(context, getResources().getString(R.string.chat_audio_too_short), Toast.LENGTH_SHORT).show();
                    } else if (voiceRecorder.getDuration() > 60) {
                        Toast.makeText(context, getResources().getString(R.string.chat_audio_too_long), Toast.LENGTH_SHORT).show();
                    } else {
                        imListener.onVoiceSent(voiceRecorder.getDuration(), voiceRecorder.getFilePath());
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Compares the panel's top edge on screen with the finger's raw y. Example: top at
                // 1500 and finger at 1250 gives 250 > 200, so the gesture counts as cancelling.
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                float dy = event.getRawY();
                boolean isCancelling = location[1] - dy > 200;
                // The text, background and listener calls change only when the cancel state flips,
                // not on every move event.
                if (this.isCancelling != isCancelling) {
                    this.isCancelling = isCancelling;
                    if (this.isCancelling) {
                        voicePanel.setText(getResources().getString(R.string.chat_cancel_send));
                        voicePanel.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_voice_pressed));
                        voicePanel.setTextColor(ContextCompat.getColor(context, R.color.im_color_333333));
                        voiceGestureListener.onRecordCancelWarn();
                    } else {
                        voicePanel.setText(getResources().getString(R.string.chat_release_send));
                        voicePanel.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_voice_pressed));
                        voicePanel.setTextColor(ContextCompat.getColor(context, R.color.im_color_333333));
                        voiceGestureListener.onRecordStart();
                    }
                }
                break;
        }
    }

    public void setIMChatInputListener(ChatActions imChatInputListener) {
        this.imListener = imChatInputListener;
    }

    public void setVoiceGestureDetectorListener(VoiceGestureListener voiceGestureListener) {
        this.voiceGestureListener = voiceGestureListener;
    }

    /**
     * The host must forward its results here. A photo is read from the saved photoUri, a gallery
     * pick is resolved to a file path first, a preview result carries its own path and isOri flag,
     * and a video result passes the "videoPath" and "duration" extras (duration defaults to 0)
     * directly to onVideoSent.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoUri != null) {
                    sendImageFile(photoUri.getPath());
                }
            }
        } else if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    String imagePath = FileUtils.getPathFromUri(context, selectedImage);
                    sendImageFile(imagePath);
                }
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                // Same existence, decodability and size checks as sendImageFile, but the preview's
                // isOri flag is passed on instead of false.
                boolean isOri = data.getBooleanExtra("isOri", false);
                String path = data.getStringExtra("path");
                File f = new File(path);
                if (f.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode reads the image size without allocating pixels. A file
                    // counts as missing only when it is both zero bytes long and not decodable.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    if (f.length() == 0 && options.outWidth <= 0) {
                        Toast.makeText(context, context.getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                    } else if (f.length() > maxFileBytes) {
                        Toast.makeText(context, context.getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
                    } else {
                        imListener.onImageResult(path, isOri);
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        }else if(requestCode == REQUEST_VIDEO){
            if(resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("videoPath");
                long duration = data.getLongExtra("duration", 0);
                imListener.onVideoSent(duration, path);
            }
        }
    }

    // 发送图片
    private void sendImageFile(String path) {
        // An empty path, such as a gallery URI that resolved to nothing, is reported as a missing
        // file.
        if (StringUtils.isEmpty(path)) {
            Toast.makeText(getContext(), R.string.chat_file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        File f = new File(path);
        if (f.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (f.length() == 0 && options.outWidth <= 0) {
                Toast.makeText(context, context.getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
            } else if (f.length() > maxFileBytes) {
                Toast.makeText(context, context.getString(R.string.chat_file_too_large), Toast.LENGTH_SHORT).show();
            } else {
                // Images chosen from the camera or gallery are always sent with isOri set to
                // false.
                imListener.onImageResult(path, false);
            }
        } else {
            Toast.makeText(context, context.getString(R.string.chat_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    // 预览图片
    private void previewImage(String path) {
        // Opens the preview screen through the listener; its result returns under REQUEST_PREVIEW
        // and is handled in onActivityResult.
        if (path == null) return;

        Intent intent = new Intent(context, IMImagePreviewActivity.class);
        intent.putExtra("path", path);
        imListener.startActivityForResult2(intent, REQUEST_PREVIEW);
    }

    // 更新发送按钮
    private void updateSendButton() {
        // The send and add buttons share one slot, so exactly one of them is visible.
        if (hasText) {
            addButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        } else {
            addButton.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Activity act = (Activity) getContext();
        int id = v.getId();

        // Each check below is a separate if, but a view has a single id, so at most one branch
        // runs per click.
        if(id == R.id.btn_send) {
            Editable editable = inputEditText.getText();
            // The sensitive and length checks run on the editable's plain string; after a message
            // is handed off, the field is cleared, which through the text watcher brings back the
            // add button.
            if(StringUtils.isNotEmpty(editable.toString())) {
                // Looks for each word in the text, ignoring case. The sensitive check runs before
                // the length check.
                if(isSensitive(editable.toString())) {
                    Toast.makeText(getContext(), R.string.im_input_not_dirty, Toast.LENGTH_SHORT).show();
                }else if (inputLimit < getInputLength()){
                    Toast.makeText(getContext(), act.getString(R.string.im_chat_input_too_length, String.valueOf(inputLimit)), Toast.LENGTH_SHORT).show();
                } else {
                    TIMMessage messageTip = buildMessage(editable);
                    imListener.onMessageResult(messageTip, editable.toString());
                    inputEditText.setText(null);
                }
            }else {
                Toast.makeText(getContext(), act.getString(R.string.im_input_not_empty), Toast.LENGTH_SHORT).show();
            }
        }
        if(id == R.id.btn_photo && act != null) {
            // When the permission is missing, it is requested and this tap does nothing; the user
            // has to tap again after granting it.
            if(checkCameraPermission(act)) {
                File outFile = FileUtils.createFile(FileUtils.FileType.IMG);
                if (outFile != null) {
                    // The URI is stored before the camera opens, so the REQUEST_PHOTO result can
                    // find the file.
                    photoUri = Uri.fromFile(outFile);
                    imListener.openUri(photoUri, REQUEST_PHOTO);
                }
            }
        }
        if(id == R.id.btn_image && act != null) {
            if(checkStoragePermission(act)) {
                // Passes the gallery request code to the listener; the pick is expected back under
                // REQUEST_IMAGE.
                imListener.setMode(REQUEST_IMAGE);
            }
        }
        if(id == R.id.btn_voice && act != null) {
            if(checkRecordPermission(act)) {
                switchMode(InputMode.VOICE);
            }
        }
        if(id == R.id.btn_keyboard) {
            switchMode(InputMode.TEXT);
        }
        if(id == R.id.btn_add) {
            switchMode(InputMode.MORE);
        }
        if(id == R.id.btn_emotion) {
            switchMode(InputMode.EMOTICON);
        }
        // Video needs a FragmentActivity context and API 21 or later. The recorder is started on
        // the activity itself, so the host must forward REQUEST_VIDEO to onActivityResult.
        if(id == R.id.btn_video && getContext() instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity)getContext();
            if(checkVideoPermissions(fragmentActivity)) {
                if(isLollipopOrLater()) {
                    Intent intent = new Intent(fragmentActivity, TCVideoRecordActivity.class);
                    fragmentActivity.startActivityForResult(intent, REQUEST_VIDEO);
                }else {
                    Toast.makeText(act, R.string.im_system_too_old,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 判断是否包含敏感词汇
    private boolean isSensitive(String value) {
        // Case-insensitive substring match, so a word also matches inside longer words; for
        // example "ab" matches "xABy". Empty entries are skipped, and an empty list never matches.
        for (String word : sensitiveWords) {
            if (StringUtils.isEmpty(word)) continue;
            if (value.toLowerCase().contains(word.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    // 获取输入框文字内容
    public Editable getText() {
        return inputEditText.getText();
    }

    //设置input中的文字内容
    public void setText(String value) {
        inputEditText.setText(value);
    }

    // 使用API跳到指定的输入模式
    public void setInputMode(InputMode inputMode) {
        switchMode(inputMode);
    }

    /**
     * onRecordStart fires on ACTION_DOWN and again when the finger moves back out of the cancel
     * zone, onRecordCancelWarn fires on entering it, and onRecordStop fires on UP or CANCEL.
     */
    public interface VoiceGestureListener {
        void onRecordStart();

        void onRecordStop();

        void onRecordCancelWarn();
    }

    /**
     * API 21 and up; the video recorder is opened only there.
     */
    private boolean isLollipopOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    // 检查录视频权限
    private boolean checkVideoPermissions(Activity activity) {
        // Collects the missing camera and microphone permissions and requests them together; false
        // tells the caller to wait for a later tap.
        if(isMarshmallowOrLater()) {
            List<String> permission = new ArrayList<>();
            if(activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.CAMERA);
            }
            if(activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permission.add(Manifest.permission.RECORD_AUDIO);
            }
            if(permission.size() != 0) {
                activity.requestPermissions(permission.toArray(new String[permission.size()]), REQUEST_PHOTO);
                return false;
            }else {
                if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PHOTO);
                    return false;
                }
            }
        }
        return true;
    }

    // 检查摄像头权限
    private boolean checkCameraPermission(Activity activity) {
        // Below API 23, permissions are granted at install time, so this check, and each one like
        // it below, returns true.
        if(isMarshmallowOrLater()) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PHOTO);
                return false;
            }
        }
        return true;
    }

    // 检查麦克风权限
    private boolean checkRecordPermission(Activity activity) {
        if(isMarshmallowOrLater()) {
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_PHOTO);
                return false;
            }
        }
        return true;
    }

    // 检查存储权限
    private boolean checkStoragePermission(Activity activity) {
        if(isMarshmallowOrLater()) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PHOTO);
                return false;
            }
        }
        return true;
    }

    /**
     * API 23 and up, where permissions are granted at runtime.
     */
    private boolean isMarshmallowOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * 获取输入文字的有效长度 <br/>
     * 匹配到的表情标签按3个长度计算
     * @return int 改进后的长度
     */
    private int getInputLength() {
        // Counts each known emoticon tag as 3 characters instead of its raw length. Example: 10
        // characters holding one known 6-character tag give 10 - 6 + 3 = 7. Tags found by the
        // matcher but absent from FaceUtil.faces keep their raw length.
        Editable inputEditable = inputEditText.getText();
        int originalLength = inputEditable.length();
        Matcher matcher = EmojiHelper.matchEmojiTags(inputEditable);
        while (matcher.find()) {
            String emojiTag = matcher.group();
            if (FaceUtil.faces.containsKey(emojiTag.toString())) {
                int tagLength = emojiTag.length();
                int emojiLength = 3;
                originalLength = originalLength - tagLength + emojiLength;
            }
        }
        return originalLength;
    }

    /**
     * VIDEO has no branch in switchMode or exitCurrentMode, so switching to it only changes
     * currentMode.
     */
    public enum InputMode {
        TEXT, VOICE, EMOTICON, MORE, VIDEO, NONE,
    }
}
