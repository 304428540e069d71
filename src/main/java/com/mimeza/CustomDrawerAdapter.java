/*
 * Declares an empty class with no members or behavior of its own.
 */
package com.mimeza;

public class CustomDrawerAdapter
{
}
