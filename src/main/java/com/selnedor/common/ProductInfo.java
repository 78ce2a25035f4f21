/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnedor.common;

public class ProductInfo
{
}
