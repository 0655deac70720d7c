package com.cynefen.news.netsdk.model2;

/**
 * Base of the API's models.
 */
public class BaseModel {
}
