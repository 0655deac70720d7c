package com.cynefen.shortvideo.event;

/**
 * Asks the upload service to start uploading the recorded video.
 */
public class OpenUploadEvent {
}
