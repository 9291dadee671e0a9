/*
 * Declares a class with no members or behavior.
 */
package com.syrimex.flow.rest;

public class UrlMapping {

}
