/*
 * Empty class with no fields; an instance carries only its type.
 */
package com.cynefen.shortvideo.event;

public class AutoPlayEvent {
}
