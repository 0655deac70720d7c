package com.cynefen.msgcenter.model;

/**
 * The new-version notice (type 100), shown like a warning. Deleting it turns such notices off on
 * this device (preference "key_need_msg") instead of deleting the message.
 */
public class DiamondMsg extends WarningMsg {
}
