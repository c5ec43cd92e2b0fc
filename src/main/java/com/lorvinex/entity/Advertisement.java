/*
 * Declares an empty class with no fields or methods.
 */
package com.lorvinex.entity;

public class Advertisement {
}
