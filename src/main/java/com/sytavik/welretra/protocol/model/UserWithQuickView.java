/*
 * Base user extended with a list of post snapshots.
 */
package com.sytavik.welretra.protocol.model;

import java.util.List;

public class UserWithQuickView extends BaseUser {
	public List<PostSnapshotInfo> postlist;
}
