/*
 * Model type with no fields or methods of its own.
 */
package com.cynefen.news.netsdk.model.entity;

public class EmptyModel
{
}
