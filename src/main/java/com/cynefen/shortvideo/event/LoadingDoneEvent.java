package com.cynefen.shortvideo.event;

/**
 * Posted when the first page of the home feed has arrived, so the loading screen can go.
 */
public class LoadingDoneEvent {
}
