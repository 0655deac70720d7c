/*
 * Manages temporary video and cover-image files. The paths of the latest recorded video and of the
 * video being edited are kept in shared preferences under two keys. The delete methods read those
 * paths, remove the files, notify the media scanner and clear the keys. deleteLastVideo and
 * deleteCoverDir run their work on AsyncTask background threads, so callers return before the
 * files are gone.
 */
package org.lasque.tusdkvideodemo.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.cynefen.utils.storage.PreferenceHelper;
import com.cynefen.utils.AndroidUtils;

import java.io.File;

import org.lasque.tusdkvideodemo.VideoSDK;

/** 
 * @ClassName VideoUtils
 * @Description 视频工具类.
 */
public class VideoUtils {  

    /** 最近一次录制的视频文件SP Key. */
    private static final String TT_RECORD_VIDEO_PATH = "TT_RECORD_VIDEO_PATH";
    /** 正在编辑视频文件SP Key. */
    private static final String TT_EDIT_VIDEO_PATH = "TT_EDIT_VIDEO_PATH";
     
    /** 
     * 删除所有临时文件
     */
    public static void deleteTempFiles() {
    	deleteLastVideo();
    	deleteCoverDir();
    }
    
    /** 
     * 删除视频录制界面和编辑界面的视频文件
     */
	public static void deleteLastVideo() {  
    	// Both deletions run in sequence on one background task; the method returns at once, so
    	// the files may still exist right after the call.
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
    		protected Void doInBackground(Void... params) {
    			deleteRecordFile();
    			deleteEditFile();
    			return null;
    		};
    	};
		task.execute();
    } 
    
    /** 
     * 删除最近一次录制的视频文件
     */
    public static void deleteRecordFile() {
    	// 删除录制的视频文件.
        String recordPath = PreferenceHelper.getString(VideoSDK.context, TT_RECORD_VIDEO_PATH, null);  
        // A missing or empty stored path skips deletion, but the key is still cleared afterwards.
        if (!TextUtils.isEmpty(recordPath)) {
        	deleteVideoFile(recordPath);
        } 
        // 置空录制文件路径.
        saveRecordVideoPath(null);
    }
    
    /** 
     * 删除编辑界面的视频文件
     */
    public static void deleteEditFile() {
    	// 删除临时编辑的视频文件.
        String editPath = PreferenceHelper.getString(VideoSDK.context, TT_EDIT_VIDEO_PATH, null);
        // Same pattern as the record path: delete if a path is stored, then reset the key either
        // way.
        if (!TextUtils.isEmpty(editPath)) {
        	deleteVideoFile(editPath);
        } 
        // 置空编辑文件路径.
        saveEditVideoPath(null);
    }
    
    /** 
     * 删除封面图临时文件夹
     */
    public static void deleteCoverDir() {
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
    		protected Void doInBackground(Void... params) {
    			// The folder is fixed as "cover" under the external storage root; only plain files
    			// directly inside it are deleted, while subfolders and the folder itself stay.
    			String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cover/"; 
    			File dir = new File(dirPath); 
    			try { 
    				// listFiles gives null when the folder doesn't exist or can't be read; any
    				// error from here on is caught and only printed.
    				File[] files = dir.listFiles();
    				if(!AndroidUtils.isArrayEmpty(files)) {
    					for (int i = 0; i < files.length; i++) { 
    						File file = files[i];
    						if(file.isFile()) {
    							file.delete();
    						}
    					}
    				}
    			} catch (Throwable e) {
    				e.printStackTrace();
    			}
    			return null;
    		};
    	};
		task.execute();
    }
    
    /** 
     * 删除视频文件
     * @param path
     *            视频文件地址
     */
    public static void deleteVideoFile(String path) {
        File option = new File(path);  
        // Nothing is deleted or broadcast for a path that doesn't exist.
        if (option == null || !option.exists()) {
            return;
        }  
        option.delete();  
        // The scan broadcast for the removed file lets the media store update its entry.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(option));
        VideoSDK.context.sendBroadcast(intent);
    }
     
    /** 
     * 保存视频文件缓存路径  
     * @param path
     */
    public static void saveRecordVideoPath(String path)
    { 
   	 	// The delete methods pass null here after cleanup to reset the stored record path.
   	 	PreferenceHelper.putString(VideoSDK.context, TT_RECORD_VIDEO_PATH, path); 
    }  

    /** 
     * 保存视频文件缓存路径  
     * @param path
     */
    public static void saveEditVideoPath(String path)
    { 
    	// Counterpart for the edited file; deleteEditFile passes null here whether or not a file
    	// was found.
    	PreferenceHelper.putString(VideoSDK.context, TT_EDIT_VIDEO_PATH, path); 
    } 
}
