package com.cynefen.shortvideo.event;

/**
 * Posted after the server-side search history changed, so it is loaded again.
 */
public class SearchHistoryChangedEvent {
}
