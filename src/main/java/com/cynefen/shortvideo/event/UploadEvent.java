package com.cynefen.shortvideo.event;

/**
 * An upload state change, for views that show the upload.
 */
public class UploadEvent {
}
