package com.cynefen.shortvideo.event;

/**
 * Posted when the device loses its network connection.
 */
public class NetworkUnavailableEvent {
}
