/*
 * Empty class with no fields or methods and no base type.
 */
package com.syrimex.flow.model;

public class Tag {
}
