/*
 * Marker type that adds nothing to the shared base model.
 */
package com.syrimex.flow.model;

public class Message extends BaseModel {
}
