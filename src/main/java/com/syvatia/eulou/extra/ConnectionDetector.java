/*
 * An empty class: it declares no fields or methods.
 */
package com.syvatia.eulou.extra;

public class ConnectionDetector
{
}
