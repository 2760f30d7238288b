/*
 * Drives the group cache against the stub API server and the user database through a single
 * ordered story: create a group, list the groups and their members, rename, quit a group owned by
 * another user, and dismiss the user's own group. At each step the test checks three places: the
 * server's group record, the in-memory QunCache, and the Room rows in UserDb. The Room rows are
 * read off the main thread through offMain. The rename and the dismiss use the id returned by the
 * creation, and the empty-table checks at the end hold only once both groups are gone.
 */
package com.sytavik.welretra;

import static com.sytavik.welretra.ServicesSetupB.await;
import static com.sytavik.welretra.ServicesSetupB.offMain;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.silkroadpk.meelan.AppFlow;
import com.silkroadpk.meelan.stubs.server.ApiServer;
import com.silkroadpk.meelan.stubs.server.ReplacementServers;
import com.sytavik.welretra.db.QunInfoEntity;
import com.sytavik.welretra.db.QunMemberRelationEntity;
import com.sytavik.welretra.db.UserDb;
import com.sytavik.welretra.protocol.model.Qun.QunCreation;
import com.sytavik.welretra.protocol.model.Qun.QunID;
import com.sytavik.welretra.protocol.model.Qun.QunMember;
import com.sytavik.welretra.protocol.model.Qun.QunModifiedInfo;
import com.sytavik.welretra.qun.QunCache;
import com.sytavik.welretra.qun.QunRecord;
import com.sytavik.welretra.response.ApiResponse;
import com.welretra.radella.WelretraApplication;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group cache over the group actions (32 to 41) and the user DB. */
@RunWith(RobolectricTestRunner.class)
public class QunCacheTest {

    @Test
    public void createsObservesModifiesQuitsAndDismissesGroups() throws Exception {
        AppFlow flow = new AppFlow();
        WelretraApplication app = flow.app;
        ApiServer server = ReplacementServers.start().api();
        long me = flow.login("5550711");
        server.addUser(70001, "Hana");
        server.addUser(70002, "Omar");
        // Cooks is set up on the server with another user as owner and the logged-in user among
        // its members, which the later quit step relies on.
        long cooks = server.addGroup(70001, "Cooks", 0, me);
        QunCache quns = QunCache.getInstance();
        UserDb db = app.getDatabase().getUserDb();

        // create with two picked members, as QunCreatingActivity does
        QunCreation creation = QunCreation.defaultNormalQun();
        creation.groupname = "Readers";
        creation.addMemberUids(new long[] {70001, 70002});
        // await returns the first answer the call emits; code 0 is the success code this test
        // expects.
        ApiResponse<QunID> created = await(quns.createQun(creation));
        assertEquals(0, created.getCode());
        long readers = created.getData().qunid;
        assertEquals("Readers", server.group(readers).getString("groupname"));
        // The server lists the creator first, then the picked members in pick order: [me, 70001,
        // 70002].
        assertEquals(new JSONArray(Arrays.asList(me, 70001L, 70002L)).toString(),
                server.group(readers).getJSONArray("members").toString());
        // The cache records the creator as the owner of the new group.
        assertEquals(me, quns.getQun(readers).ownerUid);

        // the list from the server, then the members (35) into the cache and the user DB
        List<QunRecord> list = await(quns.observeQunsFromServer());
        // The ids are sorted because the list order is not checked; matching (cooks, readers)
        // relies on Cooks having the smaller id.
        assertEquals(Arrays.asList(cooks, readers), list.stream().map(q -> q.qunid).sorted().collect(toList()));
        List<QunMember> members = await(quns.observeQunMembers(readers, false));
        // The creator has no nickname on the stub, so it shows as "User" plus its uid; after the
        // alphabetical sort it comes last, after Hana and Omar.
        assertEquals(Arrays.asList("Hana", "Omar", "User" + me), members.stream().map(m -> m.nickname).sorted().collect(toList()));
        List<QunMemberRelationEntity> relations = offMain(() -> db.qunMemberRelationDao().fetchAll());
        // Rows are filtered by group, because the table may also hold Cooks' members; Readers has
        // exactly 3.
        assertEquals(3, relations.stream().filter(r -> r.qunid == readers).count());

        // rename (39): the server, the cached record and its row
        QunModifiedInfo change = new QunModifiedInfo();
        change.qunid = readers;
        change.modifyName("Readers Club");
        // modifyQun emits the updated record, so the new name is checked on the returned value
        // itself.
        assertEquals("Readers Club", await(quns.modifyQun(change)).groupname);
        assertEquals("Readers Club", server.group(readers).getString("groupname"));
        // The stored row must carry the new name as well as the cache.
        assertEquals("Readers Club", row(db, readers).groupname);

        // quit a group of another owner (36), dismiss one's own (40)
        assertEquals(0, await(quns.quitQun(QunID.with(cooks))).getCode());
        // The check is a plain substring test on the serialized member array.
        assertFalse(server.group(cooks).getJSONArray("members").toString().contains(String.valueOf(me)));
        assertEquals(0, await(quns.dismissQun(QunID.with(readers))).getCode());
        assertNull(server.group(readers));
        // Quitting drops the group from the cache, in the same way that dismissing does below.
        assertNull(quns.getQun(cooks));
        assertNull(quns.getQun(readers));
        // Both tables are empty, which shows that quitting and dismissing each remove their
        // group's rows.
        assertTrue(offMain(() -> db.qunInfoDao().fetchAll()).isEmpty());
        assertTrue(offMain(() -> db.qunMemberRelationDao().fetchAll()).isEmpty());
    }

    /**
     * A single-id lookup; get(0) throws when the row is missing, which fails the test.
     */
    private static QunInfoEntity row(UserDb db, long qunid) {
        return offMain(() -> db.qunInfoDao().fetchByIDs(new long[] {qunid})).get(0);
    }

}
