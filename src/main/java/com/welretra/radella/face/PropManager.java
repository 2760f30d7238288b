/*
 * Splits a flat prop list into per-group lists keyed by group id, keeping only the first prop with
 * a given id inside each group. loadProps then derives one PropGroup per non-empty group from that
 * group's first prop and finally notifies the optional listener, so the listener always sees both
 * maps rebuilt. Every load clears both maps first, so each call replaces the earlier state. It
 * also builds a local "none" entry that isNoneProp recognises by name.
 */
package com.welretra.radella.face;

import com.sytavik.welretra.protocol.model.PropInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropManager {

    /**
     * Group id to the props of that group, in input order.
     */
    private HashMap<Integer, ArrayList<PropInfo>> propsByGroup = new HashMap<>();

    /**
     * Rebuilt from propsByGroup by buildGroups, so it holds the same group ids.
     */
    private HashMap<Integer, PropGroup> groups = new HashMap<>();

    private OnUpdateListener listener;

    public void loadProps(List<PropInfo> props) {
        groupByGroupId(props);
        buildGroups();
        if (listener != null) {
            listener.onUpdated();
        }
    }

    public PropGroup[] getGroups() {
        PropGroup[] empty = new PropGroup[0];
        if (groups == null || groups.isEmpty()) {
            return empty;
        }
        // Array order follows HashMap iteration, not group id or input order.
        return groups.values().toArray(empty);
    }


    public List<PropInfo> getPropsByGroup(int groupId) {
        // ArrayList.clone gives a shallow copy, so callers can add entries such as the delete-all
        // prop without changing the stored list.
        return (List<PropInfo>) propsByGroup.get(groupId).clone();
    }

    public PropInfo createDeleteAllProp() {
        final PropInfo deleteAll = new PropInfo();
        deleteAll.isLocal = true;
        // A local entry whose propname "none" is what isNoneProp checks; the id and image name are
        // not used for that test.
        deleteAll.id = -99;
        deleteAll.imgurl = "face_ic_delete_all";
        deleteAll.propname = "none";
        return deleteAll;
    }

    public static boolean isNoneProp(PropInfo propInfo) {
        return propInfo.propname.equals("none");
    }

    private void groupByGroupId(List<PropInfo> props) {
        propsByGroup.clear();
        for (PropInfo prop : props) {
            ArrayList<PropInfo> propList = propsByGroup.get(prop.groupid);
            if (propList == null) {
                propList = new ArrayList<>();
                propsByGroup.put(prop.groupid, propList);
            }
            // Linear scan of the group's list; the first prop with an id wins. Example: ids 5, 7,
            // 5 in group 1 give [5, 7].
            boolean contains = false;
            for (PropInfo p : propList) {
                if (prop.id == p.id) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                propList.add(prop);
            }
        }

    }

    private void buildGroups() {
        groups.clear();
        if (propsByGroup == null || propsByGroup.isEmpty()) {
            return;
        }
        List<PropInfo> props;
        List<Integer> clearedGroup = new ArrayList<>();
        // Empty groups are gathered and removed after the loop, because removing from the map
        // while iterating its keySet would throw ConcurrentModificationException.
        for (int id : propsByGroup.keySet()) {
            props = propsByGroup.get(id);
            if (props == null || props.isEmpty()) {
                clearedGroup.add(id);
            } else {
                for (PropInfo prop : props) {
                    PropGroup group = new PropGroup();
                    group.groupId = prop.groupid;
                    group.groupName = prop.groupname;
                    groups.put(id, group);
                    // Only the first prop is read, so the group's name comes from the first prop
                    // seen in that group.
                    break;
                }
            }
        }

        if (!clearedGroup.isEmpty()) {
            for (int cleared : clearedGroup) {
                propsByGroup.remove(cleared);
            }
        }
    }

    public interface OnUpdateListener{
        void onUpdated();
    }

    public void setListener(OnUpdateListener listener) {
        this.listener = listener;
    }
}
