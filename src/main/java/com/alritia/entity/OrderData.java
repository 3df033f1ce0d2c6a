/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.alritia.entity;

public class OrderData {
}
