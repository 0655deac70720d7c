/*
 * Message2 subtype that adds no fields or behaviour of its own.
 */
package com.cynefen.im.model;

public class EmptyMessage extends Message2 {
}
