package com.cynefen.shortvideo.event;

/**
 * Posted when the user taps "stop" on the upload progress view.
 */
public class StopUploadEvent {
}
