package com.cynefen.common.errors;

/**
 * Extends Throwable directly, so catch (Exception e) blocks do not catch it.
 */
public class ThrowableStub extends Throwable {

} // class ThrowableStub
