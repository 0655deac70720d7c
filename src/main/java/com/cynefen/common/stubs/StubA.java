package com.cynefen.common.stubs;

/**
 * Declares no members, so it carries only its type and default constructor.
 */
public class StubA {

} // class StubA
