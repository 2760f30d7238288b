/*
 * Empty class with no fields, constructors or methods declared.
 */
package com.welretra.radella.im.notify;

public class NotifyPlaceholder {
}
