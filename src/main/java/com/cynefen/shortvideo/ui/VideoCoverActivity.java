/*
 * Lets the user pick a cover frame from a recorded video and passes the saved frame on to
 * VideoPostActivity. loadFrames reads the duration with MediaMetadataRetriever and, in a
 * background job, samples frames at even intervals into frames. Every second frame is added on the
 * main thread to a right-to-left thumbnail strip. Taps on the strip, or moves reported by
 * FloatView, shift the border, and onMove turns its position into selectedIndex and shows that
 * frame large. OK writes the selected frame to outputPath and starts the post screen; back deletes
 * the video file. The frames lock and the destroyed flag keep the worker from adding bitmaps after
 * onDestroy has recycled them.
 */
package com.cynefen.shortvideo.ui;

import app.news.BaseActivity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynefen.common.data.Callback;
import com.cynefen.common.data.Job;
import com.cynefen.common.data.RxUtils;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.widget.FloatView;
import com.cynefen.shortvideo.widget.VideoCoverView;
import com.cynefen.utils.FileUtils;
import com.cynefen.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoCoverActivity extends BaseActivity implements FloatView.OnFloatMoveListener {
    private MediaMetadataRetriever retriever;
    //添加图片封面的布局
    private LinearLayout imageLayout;
    //底部整体布局
    private RelativeLayout coverLayout;
    //移动框
    private FloatView borderView;
    //放大图显示
    private ImageView bigImage;
    //每帧
    private List<Bitmap> frames = Collections.synchronizedList(new ArrayList<Bitmap>());
    //页面已销毁,由frames锁保护
    private boolean destroyed;
    //返回
    private ImageView backIcon;
    //完成
    private TextView okView;
    //帧数
    private int frameCount;
    //选中的数据下标
    private int selectedIndex;
    //输出图片地址
    private String outputPath;
    //视频地址
    private String videoPath;
    //屏幕宽度
    private int screenWidth;
    //上次移动位置
    private int lastX;

    private DisplayMetrics metrics;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_video_cover;
    }

    @Override
    protected void initView() {
        backIcon = findViewById(R.id.back_ico);
        bigImage = findViewById(R.id.big_image);
        coverLayout = findViewById(R.id.video_cover_rly);
        imageLayout = findViewById(R.id.image_ly);
        borderView = findViewById(R.id.border_bg);
        okView = findViewById(R.id.ok_tv);
        imageLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        retriever = new MediaMetadataRetriever();

        metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // The border's tracked position starts at the right edge, where the right-to-left strip
        // places its first frame.
        lastX = screenWidth;

        // The file name carries the current time in milliseconds, so each opening of the screen
        // writes a new file in the DCIM folder.
        outputPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "thumbImage"
                + System.currentTimeMillis() + ".png";

        onAddClick();
        loadFrames();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void onAddClick() {
        borderView.setOnImageHelp(this);
        backIcon.setOnClickListener(v -> {
            deleteVideoFile();
            finish();
        });

        okView.setOnClickListener(v -> {
            // Nothing happens until at least one frame is loaded. The post screen opens only if
            // saveBitmap left a file at outputPath, since a failed write deletes it.
            if (frames.isEmpty()) {
                return;
            }
            saveBitmap(frames.get(selectedIndex), outputPath);
            if (!new File(outputPath).exists()) {
                return;
            }

            VideoPostActivity.start(this, videoPath, outputPath);

            finish();
        });

        coverLayout.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN is handled, so a tap jumps the border instead of dragging it. For
            // example, with screenWidth 1080, lastX 1080 and the border at 900-1050, a tap at x
            // 500 gives d = -580 and moves the border to 320-470. A result past either edge is
            // pinned to that edge, keeping the border's width.
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                //偏移量
                int d = (int) event.getRawX() - lastX;
                //最终位置
                int left_f = borderView.getLeft() + d;
                int right_f = borderView.getRight() + d;
                int top_f = borderView.getTop();
                int bottom_f = borderView.getBottom();

                //是否碰到左右边界
                if(left_f < 0){
                    //碰到左边界
                    left_f = 0;
                    right_f = left_f + borderView.getWidth();
                }
                if(right_f > screenWidth){
                    //碰到右边界
                    right_f = screenWidth;
                    left_f = right_f - borderView.getWidth();
                }
                borderView.layout(left_f, top_f, right_f, bottom_f);
                //上一次移动后的位置
                lastX = (int) event.getRawX();

                borderView.postInvalidate();
                //记录正在移动边框的位置
                borderView.setLastX(lastX);
                onMove(lastX);
            }
            // Returning true consumes every event, so the layout keeps receiving the rest of the
            // gesture.
            return true;
        });
    }

    @Override
    public void onMove(int lastX) {
        this.lastX = lastX;
        //根据边框位置计算选中的帧
        int etc = (borderView.getRight() + (borderView.getWidth() / 2)) / (borderView.getWidth() / 2);
        if (frames != null && frames.size() > 0) {
            if(frames.size() > etc){
                if (etc == 0) {
                    selectedIndex  = frames.size() - 1;
                } else {
                    selectedIndex =  frames.size() - etc;
                }
                if(frames.size() > selectedIndex){
                    bigImage.setImageBitmap(frames.get(selectedIndex));
                }
            }
        }
    }

    //添加图片
    private void loadFrames() {
        Log.e("aa",System.currentTimeMillis() + "" );
        if (getIntent().hasExtra("video_path")) {
            videoPath = getIntent().getStringExtra("video_path");
            try {
                retriever.setDataSource(videoPath);
                String temp = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                final int duration = Integer.parseInt(temp);
                // Sampling follows the strip: the number of 54 dp thumbnails that fill the screen,
                // plus one, is counted, and twice that many frames are taken. For example, a 10000
                // ms video on a 1080 px screen at 162 px per thumbnail gives 7 slots and an
                // interval of 10000 / 14 = 714 ms.
                int imageLayoutNum = screenWidth / ViewUtils.dpToPx(this, 54) + 1;
                final int interval = duration / (2 * imageLayoutNum);

                RxUtils.subscribeInBackground(new Job() {
                    @Override
                    public void execute() {
                        frameCount = 0;
                        imageLayout.removeAllViews();

                        //逐帧获取原始图像,每道一定帧添加一个图片进去
                        for (int i = 0; i < duration * 1000; i += interval * 1000) {
                            frameCount++;
                            Bitmap bitmap = retriever.getFrameAtTime(i, MediaMetadataRetriever.OPTION_CLOSEST);
                            //添加到集合中
                            synchronized (frames) {
                                // If onDestroy has already recycled the list, the fresh bitmap is
                                // recycled too and sampling stops, so nothing is added after
                                // cleanup.
                                if (destroyed) {
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    break;
                                }
                                frames.add(bitmap);
                            }

                            if(frameCount % 2 == 0){
                                VideoCoverView vc = new VideoCoverView(VideoCoverActivity.this);
                                vc.setImageView(bitmap);
                                // The view is attached on the main thread and is given the same
                                // bitmap object that was added to frames.
                                RxUtils.subscribeOnMain(new Callback() {
                                    @Override
                                    public void onResult() {
                                        imageLayout.addView(vc);
                                    }
                                });
                            }
                        }
                        // The retriever is released once sampling ends or stops early, since no
                        // more frames are requested after that.
                        try { retriever.release(); } catch (java.io.IOException ignored) { }
                        // The preview starts on the second frame, so at least two frames are
                        // needed.
                        if(frames.size() > 1){
                            RxUtils.subscribeOnMain(new Callback() {
                                @Override
                                public void onResult() {
                                    //放大图显示第二帧
                                    bigImage.setImageBitmap(frames.get(1));
                                }
                            });
                        }

                    }
                });

            } catch (Exception e) {
                // Any failure while opening the video or reading its duration, such as a missing
                // duration value that parseInt rejects, releases the retriever and closes the
                // screen.
                e.printStackTrace();
                try { retriever.release(); } catch (java.io.IOException ignored) { }
                finish();
            }
        }
    }

    /**
     *  保存图片到指定路径
     * @param mBitmap bitmap
     * @param outPath 保存路径
     */
    public void saveBitmap(Bitmap mBitmap, String outPath) {
        File filePic = new File(outPath);
        try {
            FileOutputStream fos = new FileOutputStream(filePic);
            // Writes JPEG at full quality. If compressing or writing throws, the partial file is
            // deleted, so the OK handler's existence check fails.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            filePic.delete();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void deleteVideoFile(){
        // The deletion runs in a background job, so finishing does not wait on the file system.
        RxUtils.subscribeInBackground(new Job() {
            @Override
            public void execute() {
                FileUtils.deleteFile(videoPath);
            }
        });
    }

    @Override
    public void onBackPressed() {
        deleteVideoFile();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The flag is set under the frames lock before recycling. The worker has either added its
        // bitmap before this pass, and it is recycled here, or it sees the flag and recycles its
        // own.
        synchronized (frames) {
            destroyed = true;
            if(frames != null && frames.size() > 0){
                for(int i = 0; i < frames.size(); i++){
                    if(frames.get(i) != null){
                        frames.get(i).recycle();
                    }
                }
                imageLayout.removeAllViews();
            }
        }
        super.onDestroy();
    }
}
