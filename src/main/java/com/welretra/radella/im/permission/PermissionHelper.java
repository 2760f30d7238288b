package com.welretra.radella.im.permission;

/**
 * The IM permission helper under the package that the media pages import: every member is
 * com.welretra.radella.im.util.PermissionHelper's own, inherited.
 */
public class PermissionHelper extends com.welretra.radella.im.util.PermissionHelper {
}
